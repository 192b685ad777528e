package com.gallavio.firsthighlight

/**
 * Local keeps only id; Remote keeps guid and url, leaving others null.
 */
fun Provider.toMerged(): MergedProvider = when (this) {
    is Provider.Local -> MergedProvider(id, null, null)
    is Provider.Remote -> MergedProvider(null, guid, url)
}
