/*
 * Lays out upper-cased text as plain single rows and frames the result with two decorative
 * TextDesignRowForm rows. One frame is inserted before the first text line and one is appended
 * after the last. Each frame's form type comes from pseudoRandomRowType, a cache over four rect
 * variants that gets the design's listeners attached. Both constructors apply the same scale and
 * padding, since a parcel-restored instance never runs the default constructor's body.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.helpers.random.ListenerUtils
import ly.img.android.pesdk.helpers.random.ProviderCache
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.shearing.TextDesignRowForm
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A text design stamp way of render text with double rows
 */
open class TextDesignRotated : TextDesign {

    private val pseudoRandomRowType: ProviderCache<TextDesignRowForm.FormType> =
        ProviderCache {
            arrayOf(
                TextDesignRowForm.FormType.rect,
                TextDesignRowForm.FormType.doubleRect,
                TextDesignRowForm.FormType.doubleRectFirstPunctuated,
                TextDesignRowForm.FormType.doubleRectSecondPunctuated
            )
        }.also { ListenerUtils.attachListeners(it, listeners) }

    /**
     * Default constructor of the text design method
     *
     * @see ly.img.android.pesdk.backend.model.config.FontAsset
     */
    @JvmOverloads
    constructor(identifier: String = IDENTIFIER, fonts: List<String> = DEFAULT_FONTS) : super(
        identifier,
        fonts
    ) {
        // The parcel constructor below repeats these values, so a change here must be made there
        // too, or restored designs will render differently from new ones.
        scale = 1.0f / 120.0f
        padding.run {
            top = 0.1f
            left = 0f
            bottom = 0f
            right = 0f
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        scale = 1.0f / 120.0f
        padding.run {
            top = 0.1f
            left = 0f
            bottom = 0f
            right = 0f
        }
    }

    override fun createLine(
        words: Words,
        lineIndex: Int,
        maxWidth: Float,
        attributes: TextDesignAttributes
    ): TextDesignLayout {
        return TextDesignSingleRow(words, maxWidth, attributes).also {
            // Every text row gets scale -0.1, and lineIndex is unused, so all lines are built the
            // same way.
            it.scale = -0.1f
        }
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).toUpperCase()
    }

    override fun layoutLines(lines: ArrayList<Words>, maxWidth: Float): MutableList<TextDesignLayout> {
        return super.layoutLines(lines, maxWidth).apply {
            val first = pseudoRandomRowType.get()
            val second = pseudoRandomRowType.get()
            // Index 0 puts this frame before all text lines, and the add below appends the second
            // frame after them, so two text lines yield four rows.
            add(0, TextDesignRowForm(maxWidth, 30f, -0.1f, first).apply { updateElements() })
            add(TextDesignRowForm(maxWidth, 30f, -0.1f, second).apply { updateElements() })
        }
    }

    companion object {
        @JvmField
        var IDENTIFIER = "imgly_text_design_rotated"
        private val DEFAULT_FONTS = listOf("imgly_font_campton_bold")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignRotated> {
            override fun createFromParcel(source: Parcel): TextDesignRotated {
                return TextDesignRotated(source)
            }

            override fun newArray(size: Int): Array<TextDesignRotated?> {
                return arrayOfNulls(size)
            }
        }
    }
}
