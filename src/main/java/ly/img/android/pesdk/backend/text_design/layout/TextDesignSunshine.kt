/*
 * Lays out upper-cased text line by line and picks each line's font by its length. At most one
 * line per layout becomes a TextDesignRowImage with a pair of side images, and by default a
 * sticker row wraps the lines above and below. The random choices come from three pseudo-random
 * helpers that get the design's listeners attached. createLayout clears imageRowUsed and
 * prepareLines records lineCount, and createLine reads both, so those two must run before the
 * lines are created. Subclasses switch features through allowsImageRows, allowsEdgeImages,
 * createDecorativeImages and setRowScale.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.helpers.random.ListenerUtils
import ly.img.android.pesdk.helpers.random.PseudoRandomBoolean
import ly.img.android.pesdk.helpers.random.PseudoRandomIndex
import ly.img.android.pesdk.helpers.random.PseudoRandomList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.TextDesignBlock
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowImage
import ly.img.android.pesdk.backend.text_design.model.row.image.TextDesignRowSticker
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A text design stamp way of render text
 */
open class TextDesignSunshine : TextDesign {
    /**
     * This is drawn once for every line in createLine, because it is the first operand of the ||
     * there; a true result keeps that line a plain row.
     */
    private val randomImageRowChance: PseudoRandomBoolean =
        PseudoRandomBoolean().also {
            ListenerUtils.attachListeners(it, listeners)
        }

    private val pseudoRandomRowType: PseudoRandomList<ImageSource> =
        PseudoRandomList {
            DECORATIVE_IMAGES
        }.also {
            ListenerUtils.attachListeners(it, listeners)
        }

    /**
     * Yields 0 or 1 to pick between the two side-image pairs in createDecorativeImages.
     */
    private val pseudoRandomLineDecorativeType: PseudoRandomIndex =
        PseudoRandomIndex {
            0..1
        }.also {
            ListenerUtils.attachListeners(it, listeners)
        }

    /**
     * Number of lines in the text being laid out, used to detect the first and last line; only
     * prepareLines updates it.
     */
    private var lineCount = 0
    private var imageRowUsed = false
    private var rowScale = DEFAULT_ROW_SCALE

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
        scale = 1.0f / 30.0f
        padding.run {
            top = 0f
            left = 0f
            bottom = 0f
            right = 0f
        }
        rowScale = DEFAULT_ROW_SCALE
    }

    constructor(parcel: Parcel) : super(parcel) {
        scale = 1.0f / 30.0f
        padding.run {
            top = 0f
            left = 0f
            bottom = 0f
            right = 0f
        }
        rowScale = DEFAULT_ROW_SCALE
    }

    override fun getFontForLine(lineIndex: Int, words: Words): FontAsset {
        val numberOfCharacters = words.countNumberOfCharacters()
        // Lines of 0 to 3 characters use SHORT_WORD_FONTS. Lines of exactly 4 use only
        // FOUR_CHARACTER_FONTS. Longer lines may use any font, as may short lines when the
        // design has none of the matching fonts.
        val possibleFonts = when (numberOfCharacters) {
            in 0..3 -> fonts.toMutableList().filter {
                SHORT_WORD_FONTS.contains(it.identifier)
            }
            4 -> fonts.toMutableList().filter {
                FOUR_CHARACTER_FONTS.contains(it.identifier)
            }
            else -> fonts.toMutableList()
        }
        // An empty filter result falls back to every font, for example when a four-character line
        // meets a design without montserrat_light.
        val usableFonts = if (possibleFonts.isEmpty()) fonts.toMutableList() else possibleFonts
        return usableFonts[lineIndex % usableFonts.size]
    }

    /**
     * Both constructors assign DEFAULT_ROW_SCALE, so a subclass calls this from its own
     * constructor body, which runs after them.
     */
    protected fun setRowScale(scale: Float) {
        rowScale = scale
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).toUpperCase()
    }

    override fun prepareLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        lineCount = inputLines.size
        return inputLines
    }

    override fun createLayout(text: String, maxWidth: Float): TextDesignBlock {
        imageRowUsed = false
        return super.createLayout(text, maxWidth)
    }

    override fun createLine(
        words: Words,
        lineIndex: Int,
        maxWidth: Float,
        attributes: TextDesignAttributes
    ): TextDesignLayout {
        // normalizeText has already upper-cased the text, so wolesbro lines get a lower-case copy
        // back, while permanent marker lines are upper-cased again.
        val words1 = when (attributes.font.identifier) {
            "imgly_font_wolesbro" -> words.copyInLowerCase()
            "imgly_font_permanent_marker" -> words.copyInUpperCase()
            else -> words
        }

        // With the default allowsEdgeImages of false this is always false; when a subclass returns
        // true, the first and last lines stay plain rows.
        val isEdge = allowsEdgeImages() && (lineIndex == 0 || lineIndex == lineCount - 1)

        // At most one line per layout gets decorative images
        return if (randomImageRowChance.next()
            || imageRowUsed
            || isEdge
        ) {
            TextDesignSingleRow(words1, maxWidth, attributes)
        } else {
            // This branch is reached only when the random draw is false, no earlier line took
            // images and the line is not an edge line. Setting the flag blocks every later line
            // until createLayout resets it.
            imageRowUsed = true
            // Array destructuring takes elements 0 and 1 of the returned pair.
            val (first, second) = createDecorativeImages()
            TextDesignRowImage(words1, maxWidth, attributes, first, second)
        }
    }

    protected open fun createDecorativeImages(): Array<ImageSource> {
        // The index provider ranges over 0..1, so the throwing branch runs only if next() leaves
        // that range.
        return when (pseudoRandomLineDecorativeType.next()) {
            0 -> {
                arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_03),
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_04)
                )
            }
            1 -> {
                arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_07),
                    ImageSource.create(R.drawable.imgly_text_design_asset_decorative_08)
                )
            }

            else -> throw RuntimeException("RandomOutOfRange")
        }
    }

    override fun layoutLines(lines: ArrayList<Words>, maxWidth: Float): MutableList<TextDesignLayout> {
        return super.layoutLines(lines, maxWidth).apply {
            if (!allowsImageRows()) {
                // return@apply leaves only the lambda, so the lines from super are still returned,
                // just without sticker rows.
                return@apply
            }

            // These are two separate draws from the four DECORATIVE_IMAGES, one for the row before
            // the text and one for the row after, so n text lines become n + 2 rows.
            val firstRowType = pseudoRandomRowType.next()
            val lastRowType = pseudoRandomRowType.next()

            add(0,
                TextDesignRowSticker(maxWidth, rowScale * maxWidth, firstRowType).apply {
                    updateElements()
                })
            add(
                TextDesignRowSticker(maxWidth, rowScale * maxWidth, lastRowType).apply {
                    updateElements()
                }
            )
        }
    }

    protected open fun allowsImageRows(): Boolean {
        return true
    }

    protected open fun allowsEdgeImages(): Boolean {
        return false
    }

    companion object {
        @JvmField
        var IDENTIFIER = "imgly_text_design_sunshine"
        private var DEFAULT_ROW_SCALE = 1.0f / 16.0f
        private val DEFAULT_FONTS = listOf(
            "imgly_font_permanent_marker",
            "imgly_font_wolesbro",
            "imgly_font_wolesbro",
            "imgly_font_montserrat_light"
        )
        private val FOUR_CHARACTER_FONTS = listOf("imgly_font_montserrat_light")
        private val SHORT_WORD_FONTS = listOf(
            "imgly_font_montserrat_light",
            "imgly_font_wolesbro"
        )

        private val DECORATIVE_IMAGES: List<ImageSource> = listOf(
            TextDesignRowSticker.decorative01,
            TextDesignRowSticker.decorative02,
            TextDesignRowSticker.decorative05,
            TextDesignRowSticker.decorative06
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignSunshine> {
            override fun createFromParcel(source: Parcel): TextDesignSunshine {
                return TextDesignSunshine(source)
            }

            override fun newArray(size: Int): Array<TextDesignSunshine?> {
                return arrayOfNulls(size)
            }
        }
    }
}
