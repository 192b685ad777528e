/*
 * Declares conversion of an item info into a stream of transfer item infos.
 */
package com.gallavio.transfer

import io.reactivex.Observable

interface TransferItemInfoFactory<T: BasicItemInfo, R: BasicTransferItemInfo> {

    fun create(itemInfo: T): Observable<R>

}
