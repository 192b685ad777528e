/*
 * A picture source: a media-store id, or a remote guid with its download URL.
 */
package com.gallavio.firsthighlight

sealed class Provider {
    data class Local(val id: Long) : Provider()
    data class Remote(val guid: Long, val url: String) : Provider()
}
