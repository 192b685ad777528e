/*
 * Common contract: each loader emits its item lists through an Observable.
 */
package com.gallavio.media.loader

import com.gallavio.media.model.Item

import io.reactivex.Observable

interface ItemsLoader {
    fun loadItems(): Observable<List<Item>>
}
