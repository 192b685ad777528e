/*
 * Extends SaveSettings and passes an optional parcel straight through, so one constructor serves
 * both creating fresh settings (null) and restoring them through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

/**
 * Save settings of the photo editor.
 */

class PhotoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {



    object Defaults {
        @JvmField
        val defaultPolicy = SaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings?> = object : Parcelable.Creator<PhotoEditorSaveSettings?> {

            override fun createFromParcel(source: Parcel) = PhotoEditorSaveSettings(source)

            override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }
}
