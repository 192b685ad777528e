/*
 * Specializes the masked speech bubble design with its own identifier and fonts, a fixed set of
 * three watercolor masks for every line, centered alignment and isRandomFlag returning true.
 * Parcel restoration goes through CREATOR to the parcel constructor, which passes straight to the
 * parent.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A text design stamp way of render text
 */
open class TextDesignWatercolor : TextDesignMaskedSpeechBubble {

    /**
     * Default constructor of the text design method
     *
     * @see ly.img.android.pesdk.backend.model.config.FontAsset
     */
    @JvmOverloads
    constructor(identifier: String = IDENTIFIER, fonts: List<String> = DEFAULT_FONTS) : super(
        identifier,
        fonts
    )

    /**
     * This constructor adds no state of its own, so it reads nothing beyond the parent's parcel
     * data.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * The words are ignored, so every line is offered the same three masks.
     */
    override fun getRowTypes(words: Words): List<TextDesignMasked.RowType> = MASKS

    override fun getAlign(): Paint.Align = Paint.Align.CENTER

    override fun isRandomFlag() = true

    companion object {
        @JvmField
        var IDENTIFIER = "imgly_text_design_watercolor"
        private val DEFAULT_FONTS = listOf(
            "imgly_font_permanent_marker",
            "imgly_font_wolesbro",
            "imgly_font_wolesbro"
        )
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignWatercolor> {
            override fun createFromParcel(source: Parcel): TextDesignWatercolor {
                return TextDesignWatercolor(source)
            }

            override fun newArray(size: Int): Array<TextDesignWatercolor?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * This list is built once when the companion object is initialized, so all instances share
         * it and its RowType objects.
         */
        private val MASKS: List<TextDesignMasked.RowType> = listOf(
            TextDesignMasked.RowType.RowTypePresets.firstWatercolorMask(),
            TextDesignMasked.RowType.RowTypePresets.secondWatercolorMask(),
            TextDesignMasked.RowType.RowTypePresets.thirdWatercolorMask()
        )
    }
}
