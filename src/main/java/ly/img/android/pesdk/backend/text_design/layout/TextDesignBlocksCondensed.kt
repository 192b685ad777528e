/*
 * Varies the block text design: one font, picked pseudo-randomly, serves a whole layout, and
 * banderoles are dropped. Each createLayout call stores a font in fontAsset before the base layout
 * runs, and getFontForLine returns that font for every line. Because createMaskedRow always
 * returns a plain single row, the inherited createLine can only produce triple rows or single
 * rows.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBlock
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignBlocksCondensed : TextDesignBlocks {
    /**
     * Stays the system font until the first createLayout call. It is not written to the parcel, so
     * an unparceled instance is also back on the system font.
     */
    private var fontAsset: FontAsset = FontAsset.SYSTEM_FONT

    // One font is picked per layout and used for all of its lines.
    override fun createLayout(text: String, scale: Float): TextDesignBlock {
        // Set before delegating so the font is already in place when the base layout runs.
        fontAsset = pseudoFontRandom.next()
        return super.createLayout(text, scale)
    }

    override fun getFontForLine(lineIndex: Int, words: Words): FontAsset {
        return fontAsset
    }

    constructor() : this(defaultIdentifier2, defaultFonts2)

    /**
     * Ignores type and the mask state, so no banderole row is ever built and the inherited
     * banderoles go unused.
     */
    override fun createMaskedRow(
        words: Words,
        type: TextMaskType,
        scale: Float,
        attributes: TextDesignAttributes
    ): TextDesignLayout = TextDesignSingleRow(words, scale, attributes)

    companion object {
        @JvmField
        var defaultIdentifier2 = "imgly_text_design_blocks_condensed"

        private val defaultFonts2 = listOf(
            "imgly_font_ostrich_sans_heavy",
            "imgly_font_ostrich_sans_bold",
            "imgly_font_ostrich_sans_black"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocksCondensed> = object : Parcelable.Creator<TextDesignBlocksCondensed> {
            override fun createFromParcel(source: Parcel): TextDesignBlocksCondensed? = TextDesignBlocksCondensed(source)
            override fun newArray(size: Int): Array<TextDesignBlocksCondensed?> = arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)


}
