/*
 * Declares storage for the transfer control status, which can be read once or observed as a
 * stream.
 */
package com.gallavio.transfer

import io.reactivex.Observable

interface TransferControlRepositoryI {
    fun save(newStatus: TransferControlStatus)
    fun getCurrentStatus(): TransferControlStatus
    fun getStatus(): Observable<TransferControlStatus>
}
