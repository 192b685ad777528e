/*
 * Declares one step that maps an untyped action to an Observable of untyped results.
 */
package com.gallavio.transfer

import io.reactivex.Observable

interface TransferActionProcessor {
    fun processAction(intent: Any): Observable<Any>
}
