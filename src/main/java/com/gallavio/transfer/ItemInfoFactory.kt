/*
 * Declares a factory that produces a placeholder item info of the bounded type.
 */
package com.gallavio.transfer

interface ItemInfoFactory<T: BasicItemInfo> {
    fun emptyItemInfo(): T
}
