/*
 * Holds video export parameters as SettingDelegate properties that all use RevertStrategy.NONE
 * and, unlike the trim and overlay settings, pass no key string. The optional parcel constructor
 * serves both fresh creation and restoring from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Holds the export settings for videos.
 */
class VideoEditorSaveSettings : ImglySettings {
    //region Settings
    var bitRate by SettingDelegate(-1, Int::class.javaObjectType,
            RevertStrategy.NONE,
            true)

    /**
     * defaultExportSize lives in the companion object, which is initialized before any instance,
     * so this delegate always starts from ImageSize.DEFAULT.
     */
    var exportSize by SettingDelegate(defaultExportSize, ImageSize::class.java,
            RevertStrategy.NONE,
            true)

    /**
     * A MIME type string; video/avc is the H.264 video type.
     */
    var exportFormat by SettingDelegate("video/avc", String::class.java,
            RevertStrategy.NONE,
            true)

    /**
     * Key-frame spacing in seconds; with the default 2 at 30 frames per second, one I-frame falls
     * every 60 frames.
     */
    var iFrameIntervalInSeconds by SettingDelegate(2, Int::class.javaObjectType,
            RevertStrategy.NONE,
            true)

    var allowFastTrim by SettingDelegate(false, Boolean::class.javaObjectType,
            RevertStrategy.NONE,
            true)

    /**
     * Declared val, so this property can be read but not reassigned; its default is -1.
     */
    val exportFrameRate by SettingDelegate(-1, Int::class.javaObjectType,
            RevertStrategy.NONE,
            true)

    /**
     * Resolved on first access rather than at construction.
     */
    private val saveSettings by lazy { getState(SaveSettings::class.java) }

    @JvmOverloads
    constructor(parcel:Parcel? = null): super(parcel)


    companion object {
        @JvmField
        val defaultExportSize: ImageSize = ImageSize.DEFAULT

        @JvmField
        val CREATOR: Parcelable.Creator<VideoEditorSaveSettings?> = object : Parcelable.Creator<VideoEditorSaveSettings?> {

            override fun createFromParcel(source: Parcel) = VideoEditorSaveSettings(source)

            override fun newArray(size: Int): Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }
}
