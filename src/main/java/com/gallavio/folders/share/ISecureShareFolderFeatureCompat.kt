/*
 * Reports whether secure folder sharing can be offered and whether it is switched on.
 */
package com.gallavio.folders.share

interface ISecureShareFolderFeatureCompat {
    fun isSecureShareFolderAvailable(): Boolean
    fun isSecureShareFolderActive(): Boolean
}
