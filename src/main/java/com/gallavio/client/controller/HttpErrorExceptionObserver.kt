/*
 * Declares a push-and-observe channel for HTTP error exceptions, with one shared default instance.
 */
package com.gallavio.client.controller

import com.gallavio.sapi.exceptions.HttpErrorException

import io.reactivex.Observable

interface HttpErrorExceptionObserver {
    fun pushHttpErrorException(ex: HttpErrorException)

    fun asObservable(): Observable<HttpErrorException>

    companion object Factory {
        // Every getDefaultInstance caller gets this same object.
        private val defaultInstance = HttpErrorExceptionObserverImpl()

        fun getDefaultInstance(): HttpErrorExceptionObserver = defaultInstance
    }
}
