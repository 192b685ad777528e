/*
 * Defines the header name that AddRequestIdInterceptor sets to a random UUID.
 */
@file:JvmName("AddRequestIdInterceptorKt")

package com.gallavio.sapi.network.interceptor

const val REQUEST_ID_HEADER: String = "x-request-id"
