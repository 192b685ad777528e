/*
 * Relays pushed HTTP error exceptions to subscribers through a hot subject.
 */
package com.gallavio.client.controller

import com.gallavio.sapi.exceptions.HttpErrorException

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class HttpErrorExceptionObserverImpl : HttpErrorExceptionObserver {

    /**
     * A PublishSubject keeps no history, so subscribers only see exceptions pushed after they
     * subscribe.
     */
    private val httpErrorExceptionSubject: Subject<HttpErrorException> = PublishSubject.create()

    override fun pushHttpErrorException(ex: HttpErrorException) {
        httpErrorExceptionSubject.onNext(ex)
    }

    override fun asObservable(): Observable<HttpErrorException> {
        // Repeated equal exceptions in a row are dropped.
        return httpErrorExceptionSubject.distinctUntilChanged()
    }
}
