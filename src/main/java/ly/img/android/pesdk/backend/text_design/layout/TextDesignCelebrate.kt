package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import ly.img.android.pesdk.backend.text_design.model.TextDesignBlock
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.max

/**
 * This is the celebrate typeface. It alternates its fonts line by line.
 */
open class TextDesignCelebrate : TextDesignBlocks {

    override fun createLayout(text: String, scale: Float): TextDesignBlock {
        @Suppress("MagicNumber")
        this.scale = 32f / 960f
        return super.createLayout(text, scale)
    }

    /**
     * About 70 % of the base line count, raised to at least 1. For example, 5 → 3.5 → 3, and 1 →
     * 0.7 → 0 → 1.
     */
    override fun calculateLineCount(words: Words) = super.calculateLineCount(words).times(0.7f).toInt().max(1)
    /**
     * Alternates the fonts line by line.
     */
    override fun getFontForLine(lineIndex: Int, words: Words): FontAsset {
        // Fonts cycle by line index; with the two default fonts, even lines use handycheera and
        // odd lines use rasa. An empty fonts list makes % throw ArithmeticException.
        return fonts[lineIndex % fonts.size]
    }

    /**
     * One word is counted per 5 characters, at least 1. For example, 12 characters → 2, and 3
     * characters → 1.
     */
    override fun countWords(words: Words) = (words.countNumberOfCharacters() / 5).max(1)

    override fun createLine(
        words: Words,
        lineIndex: Int,
        scale: Float,
        attributes: TextDesignAttributes
    ): TextDesignLayout {
        // Every line is a plain single row, so the banderoles passed in are never drawn on this
        // path.
        return createRowAdjusted(words, scale, attributes)
    }

    @Suppress("MagicNumber")
    private fun createRowAdjusted(
        words: Words,
        scale: Float,
        attributes: TextDesignAttributes
    ): TextDesignLayout {
        // These two fonts get a lowercase copy of the words, undoing the uppercase from
        // normalizeText. All other fonts keep the uppercase words.
        val copy = when (attributes.font.id) {
            "imgly_font_handycheera_regular" -> {
                words.copyInLowerCase()
            }
            "imgly_font_amberlight" -> {
                words.copyInLowerCase()
            }
            else -> words
        }
        return TextDesignSingleRow(copy, scale, attributes)
    }

    /**
     * Has no effect.
     */
    fun setAnimated(animated: Boolean) {

    }

    /**
     * The default constructor to use this type.
     */
    constructor() : this(defaultIdentifier4, defaultFonts4, defaultBanderoles4)

    /**
     * The constructor to use this type.
     *
     * @param identifier The identifier of this type.
     * @param fonts The identifiers of the fonts this type uses.
     * @param banderoles The banderoles this type uses.
     */
    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<TextDesignBanderole>
    ) : super(identifier, fonts, banderoles) {
        padding.set(0f, 0f, 0f, 0f)
    }

    /**
     * The default constructor for parcelable. Needed for parceling this type.
     *
     * @param parcel Handled over parcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        padding.set(0f, 0f, 0f, 0f)
    }

    /**
     * Parcelable stuff
     */
    companion object {
        /**
         * The default identifier of this type.
         */
        @JvmField
        var defaultIdentifier4 = "imgly_text_design_celebrate"

        private val defaultFonts4 = listOf(
            "imgly_font_handycheera_regular", "imgly_font_rasa_regular"
        )

        protected val defaultBanderoles4 = listOf(
            TextDesignBanderole.CELEBRATE_01,
            TextDesignBanderole.CELEBRATE_02
        )

        /**
         * Needed for Android Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignCelebrate> = object : Parcelable.Creator<TextDesignCelebrate> {
            override fun createFromParcel(source: Parcel): TextDesignCelebrate? = TextDesignCelebrate(source)
            override fun newArray(size: Int): Array<TextDesignCelebrate?> = arrayOfNulls(size)
        }

    }


}
