/*
 * Flattens a provider into nullable fields; a non-null id always rebuilds a local one.
 */
package com.gallavio.firsthighlight

data class MergedProvider(
    val id: Long?,
    val guid: Long?,
    val url: String?
) {
    fun toProvider(): Provider = if (id != null) {
        Provider.Local(id)
    } else {
        Provider.Remote(guid!!, url!!)
    }
}
