/*
 * Holds the state of one text layer: position, rotation, text size, width, mirroring, colours and
 * its text sticker config, all kept as ImglySettings-backed values. Mutators write these values
 * and then call onChanged with event names such as POSITION, BOUNDING_BOX and PLACEMENT_INVALID,
 * so listeners can react. updateTransform is the combined entry point: it clamps the font size
 * into the companion bounds and rescales the width to match. Instances are rebuilt from a Parcel
 * through CREATOR, and createGlLayer binds a TextGlLayer to the shared stateHandler.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * Settings class for a text layer.
 *
 * @see [TextStickerConfig]
 */
open class TextLayerSettings : SpriteLayerSettings {

    /**
     * The config must be stored here, because getStickerConfig throws when no config is set.
     */
    constructor(stickerConfig: TextStickerConfig) : super() {
        setStickerConfig(stickerConfig)
    }

    /**
     * CREATOR uses this to restore a layer from a Parcel.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The stored value is clamped on every read, and the bounds are mutable companion values. With
     * the default bounds, a stored 2.0 reads as 1.5.
     */
    val textSize: Double
        get() = MathUtils.clamp(stickerTextSizeValue, textSizeMin, textSizeMax)

    /**
     * This is -1.0 until updateTransform or setStickerWidth writes a width.
     */
    val stickerWidth: Double
        get() = stickerWidthValue

    open val stickerX: Double
        get() = stickerXValue

    open val stickerY: Double
        get() = stickerYValue

    fun hasInitialPosition(): Boolean = hasInitialPosition

    override val isLocked: Boolean
        get() = false

    override val spriteLimit: Int?
        get() = 12

    override val scale: Float
        get() = 1f

    override val toolId: String
        get() = "imgly_tool_text_options"

    open val isHorizontalMirrored: Boolean
        get() = horizontalMirrored

    /**
     * Throws a NullPointerException while stickerConfigValue is null.
     */
    fun getStickerConfig(): TextStickerConfig = stickerConfigValue!!

    fun setStickerConfig(value: TextStickerConfig) {
        stickerConfigValue = value
    }

    open fun getStickerRotation(): Float = stickerRotationValue

    override val hasChangedProperty: Boolean
        get() = true

    protected override fun createGlLayer(): TextGlLayer = TextGlLayer(stateHandler!!, this)

    private var stickerRotationValue: Float by ImglySettings.Value(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    private var stickerXValue: Double by ImglySettings.Value(.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    private var stickerYValue: Double by ImglySettings.Value(.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    private var stickerTextSizeValue: Double by ImglySettings.Value(0.05, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    private var stickerWidthValue: Double by ImglySettings.Value(-1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    private var horizontalMirrored: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    /**
     * This is the only value here that carries the TextLayerSettings.CONFIG event name. It is
     * reverted by cloning rather than as a primitive.
     */
    private var stickerConfigValue: TextStickerConfig? by
            ImglySettings.Value<TextStickerConfig?>(null, TextStickerConfig::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf("TextLayerSettings.CONFIG"))

    private var colorMatrixValue: ColorMatrix? by ImglySettings.Value<ColorMatrix?>(null, null, RevertStrategy.PRIMITIVE, true, arrayOf())

    /**
     * Returns the color matrix of this layer, creating an identity matrix first if none is set.
     */
    open fun getOrCreateColorMatrix(): ColorMatrix {
        // The identity matrix is stored, so later calls return the same instance and edits made to
        // it persist.
        if (colorMatrixValue == null) {
            colorMatrixValue = ColorMatrix()
        }
        return colorMatrixValue!!
    }

    private var tintColorValue: Int by ImglySettings.Value(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    private var inkColorValue: Int by ImglySettings.Value(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    /**
     * Only updateTransform sets this to true. Nothing here resets it.
     */
    private var hasInitialPosition: Boolean by ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    protected final override fun hasTextFeature(): Boolean = hasFeature(Feature.TEXT)

    /**
     * Toggles the value of [isHorizontalMirrored].
     */
    override fun flipHorizontal(): TextLayerSettings {
        horizontalMirrored = !isHorizontalMirrored
        onChanged("TextLayerSettings.FLIP_HORIZONTAL")
        onChanged("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /**
     * Rotates the layer by 180 degrees and toggles the horizontal mirrored state,
     * which together result in a vertical flip.
     */
    override fun flipVertical(): TextLayerSettings {
        // For example, 270 becomes 90. A negative rotation can stay negative, because Kotlin's %
        // keeps the sign of the dividend.
        this.stickerRotationValue = (stickerRotationValue + 180) % 360
        horizontalMirrored = !isHorizontalMirrored
        onChanged("TextLayerSettings.FLIP_VERTICAL")
        onChanged("TextLayerSettings.PLACEMENT_INVALID")

        return this
    }

    /**
     * Sets the rotation of the layer.
     */
    override fun applyRotation(rotationFlex: Float): TextLayerSettings {
        stickerRotationValue = rotationFlex
        onChanged("TextLayerSettings.POSITION")
        onChanged("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }


    fun updateTransform(x: Double, y: Double, rotationFlex: Float, fontSize: Double, widthFlex: Double): TextLayerSettings {
        // After this call, hasInitialPosition() reports that the layer has been placed at least
        // once.
        hasInitialPosition = true

        this.stickerXValue = x
        this.stickerYValue = y
        this.stickerRotationValue = rotationFlex

        // The check uses the raw requested size, so TEXT_SIZE fires only when that size differs
        // from the stored one. For example, fontSize 2.0 and widthFlex 0.4 store size 1.5 and
        // width 0.4 × 1.5/2.0 = 0.3.
        if (stickerTextSizeValue != fontSize) {
            this.stickerTextSizeValue = MathUtils.clamp(fontSize, textSizeMin, textSizeMax)
            onChanged("TextLayerSettings.TEXT_SIZE")
        }

        // Scale the width with the ratio between the stored and the requested text size
        this.stickerWidthValue = widthFlex * (this.stickerTextSizeValue / fontSize)
        onChanged("TextLayerSettings.POSITION")
        onChanged("TextLayerSettings.BOUNDING_BOX")
        onChanged("TextLayerSettings.PLACEMENT_INVALID")

        return this
    }


    /**
     * The width is written as given, with no rescaling and no POSITION event.
     */
    fun setStickerWidth(width: Double) {
        stickerWidthValue = width
        onChanged("TextLayerSettings.BOUNDING_BOX")
        onChanged("TextLayerSettings.PLACEMENT_INVALID")
    }

    /**
     * setStickerConfig fires no event, so callers call this after changing the config.
     */
    fun notifyConfigChanged() {
        onChanged("TextLayerSettings.CONFIG")
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {

            // Delegates to the protected Parcel constructor.
            override fun createFromParcel(source: Parcel) = TextLayerSettings(source)
            override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
        }

        /**
         * The absolute min [textSize] value
         */
        @JvmField
        var textSizeMin = 0.05
        /**
         * The absolute max [textSize] value
         */
        @JvmField
        var textSizeMax = 1.5
    }
}
