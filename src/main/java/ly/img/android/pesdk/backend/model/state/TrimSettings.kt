/*
 * Stores a video's trim range as two nanosecond settings, each a SettingDelegate with a primitive
 * revert strategy and its own key, and reports availability through the TRIM feature flag. The
 * optional parcel constructor serves both fresh creation and restoring from a Parcel through
 * CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Holds all the important settings for the trimming of a video.
 */
open class TrimSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    //region Settings
    var startTimeInNanoseconds by SettingDelegate(0L, Long::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true, "TrimSettings.START_TIME")

    /**
     * Defaults to -1, a negative value no position in a video can take, while the start defaults
     * to 0; code reading the end should check for -1 before treating it as a time.
     */
    var endTimeInNanoseconds by SettingDelegate(-1L, Long::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true, "TrimSettings.END_TIME")
    //endregion

    //region Getter

    override fun getIsFeatureAvailable() = isFeatureEnabled(Feature.TRIM)
    //endregion


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings?> = object : Parcelable.Creator<TrimSettings?> {

            // Passes the parcel to the @JvmOverloads constructor, which hands it to ImglySettings
            // to restore the stored values.
            override fun createFromParcel(source: Parcel) = TrimSettings(source)

            override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
        }
    }
}
