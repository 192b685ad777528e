/*
 * Holds the service shared by all SystemInformationClient instances; reading it before any client
 * exists throws.
 */
@file:JvmName("SystemInformationClientKt")

package com.gallavio.systeminformation.sapi

lateinit var systemInformationService: SystemInformationSapi
