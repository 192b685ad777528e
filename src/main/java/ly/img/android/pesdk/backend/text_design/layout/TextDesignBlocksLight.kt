/*
 * Varies the block text design by dropping banderoles and framing the text with decorative form
 * rows. createMaskedRow always returns a plain single row, so the inherited createLine produces
 * only triple rows or single rows. layoutLines takes the rows the base class builds and wraps them
 * with one form row before and one after.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignBlocksLight : TextDesignBlocks {
    /**
     * Ignores type and the mask state, so the banderoles passed to the base class are never drawn.
     */
    override fun createMaskedRow(
        words: Words,
        type: TextMaskType,
        scale: Float,
        attributes: TextDesignAttributes
    ): TextDesignLayout = TextDesignSingleRow(words, scale, attributes)

    companion object {
        @JvmField
        var defaultIdentifier3 = "imgly_text_design_blocks_light"

        private val defaultFonts3 = listOf(
            "imgly_font_sue_ellen_francisco"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocksLight> = object : Parcelable.Creator<TextDesignBlocksLight> {
            override fun createFromParcel(source: Parcel): TextDesignBlocksLight? = TextDesignBlocksLight(source)
            override fun newArray(size: Int): Array<TextDesignBlocksLight?> = arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(defaultIdentifier3, defaultFonts3)

    // Adds a line form above and below the text rows.
    override fun layoutLines(lines: ArrayList<Words>, scale: Float): MutableList<TextDesignLayout> {
        // The base list is mutable, and the inserts below depend on that.
        val layouts = super.layoutLines(lines, scale)
        val topLine = TextDesignRowForm(scale, scale * 0.032f, formType = TextDesignRowForm.FormType.longLine)
        topLine.updateElements()
        val bottomLine = TextDesignRowForm(scale, scale * 0.08f, formType = TextDesignRowForm.FormType.longAndShortLine)
        bottomLine.updateElements()

        // Inserting at index 0 puts the top form first, and the plain add appends the bottom form.
        // Three text lines therefore give five layouts, with the forms at indexes 0 and 4.
        layouts.add(0, topLine)
        layouts.add(bottomLine)
        return layouts
    }
}
