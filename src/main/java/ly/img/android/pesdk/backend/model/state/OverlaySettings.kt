package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.utils.MathUtils

/**
 * This class holds all the needed configurations to display an overlay over an image.
 */
open class OverlaySettings : LayerListSettings.LayerSettings {

    //region Settings
    var overlayAsset by SettingDelegate(OverlayAsset.DEFAULT, OverlayAsset::class.java,
            RevertStrategy.PRIMITIVE,
            true, "OverlaySettings.BACKDROP")

    var blendMode by SettingDelegate(BlendMode.NORMAL, BlendMode::class.java,
            RevertStrategy.PRIMITIVE,
            true, "OverlaySettings.BLEND_MODE")

    /**
     * Private so that callers can only change it through setIntensity and its clamp. It starts at
     * 0.5.
     */
    private var overlayIntensity by SettingDelegate(0.5f, Float::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true, "OverlaySettings.INTENSITY")

    //endregion

    public override fun getTitleResId(): Int? = EditorShowState.CANVAS_MODE_OVERLAY

    override fun getAssetName(): String? = null

    override fun getPriority() = 1F

    //region Write Properties

    /**
     * Sets the intensity of the overlay from 0 to 1.
     *
     * @param value the overlay intensity, clamped to 0..1
     */
    fun setIntensity(value: Float) {
        // Every write through this setter keeps the stored value in 0..1; for example 1.4 is
        // stored as 1 and -0.2 as 0.
        overlayIntensity = MathUtils.clamp(value, 0F, 1F)
    }

    //endregion write
    //region Read Properties
    /**
     * @return the intensity of the overlay from 0 to 1
     */
    val intensity: Float
        get() = overlayIntensity

    //endregion
    protected final override fun getIsFeatureAvailable() = isFeatureEnabled(Feature.OVERLAY)

    override fun onReset() {

    }

    override fun getEnabledByDefault(): Boolean {
        return true
    }

    /**
     * Each call builds a new layer that is given this settings instance and the shared
     * settingsHandler.
     */
    override fun createLayer(): OverlayGlLayer {
        return OverlayGlLayer(settingsHandler, this)
    }

    //region Parcelable
    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel) {}

    companion object {
        /**
         * Used by the Android Parcel system
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings?> = object : Parcelable.Creator<OverlaySettings?> {
            // Restores the object through the protected parcel constructor, which only hands the
            // parcel to the superclass.
            override fun createFromParcel(source: Parcel): OverlaySettings {
                return OverlaySettings(source)
            }

            override fun newArray(size: Int): Array<OverlaySettings?> {
                return arrayOfNulls(size)
            }
        }
    }
    //endregion
}
