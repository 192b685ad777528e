/*
 * Declares a view model that exposes its output states as an Observable stream.
 */
package com.gallavio.transfer

import io.reactivex.Observable

interface ITransferViewModel<V: ViewModelOutput> {
    fun states(): Observable<V>
}
