package ly.img.android.pesdk.kotlin_extension

import android.os.Parcelable

/**
 * [Parcelable] with a default [describeContents] of 0.
 */
interface KParcelable : Parcelable {
    /**
     * Zero declares that the parceled contents hold no file descriptors.
     */
    override fun describeContents() = 0
}
