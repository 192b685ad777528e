/*
 * Lays out three words as a block. Two words are stacked in one column, and the third sits beside
 * that column, separated by an edge gap. Orientation picks which joined word goes where and which
 * side the single word takes. Words are measured at the 1000 reference size, split by
 * TextDesignMath, rescaled to fit, then turned into three frames. The layout height is set from
 * those results.
 */
package ly.img.android.pesdk.backend.text_design.model.row.block

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignMath
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignRowTriple(
    words: Words,
    maxWidth: Float,
    attributes: TextDesignAttributes,
    private val orientation: Orientation
) : TextDesignLayout(words, maxWidth, attributes) {

    override fun buildElements(): List<TextDesignElement> {
        // No words yields no elements and leaves size.height unchanged.
        if (words.size <= 0) return arrayListOf()
        val joined = words.joined(3)
        val collected = when (orientation) {
            Orientation.left -> arrayOf(joined[0], joined[1], joined[2])
            // For right, joined[0] becomes the side element and the other two form the stacked
            // column.
            Orientation.right -> arrayOf(joined[1], joined[2], joined[0])
        }
        val font = DrawableFont(attributes.font)
        val measuredWords = Array(collected.size) {
            font.measure(
                collected[it],
                1000f
            )
        }
        val fontDimen =
            TextDesignMath.splitVertical(
                1000f - gapRatio * 1000f,
                measuredWords[0].width, measuredWords[0].isReady(),
                measuredWords[1].width, measuredWords[1].isReady()
            )

        val blockFont =
            TextDesignMath.splitHorizontal(
                size.width - size.width * edgeRatio,
                fontDimen[0], 1000f,
                measuredWords[2].width, measuredWords[2].isReady()
            )

        // Rescales all four column values by one factor so the column's first value matches
        // blockFont[0]. For example, 500 against 250 halves each of them.
        val scaleHeightToWidth = blockFont[0] / fontDimen[0]
        fontDimen.indices.forEach {
            fontDimen[it] *= scaleHeightToWidth
        }

        var left1 = 0f
        var left2 = 0f
        var left3 = 0f

        // For left, the column sits at x 0 and the side word follows it after the edge gap. For
        // right, the side word sits at 0 and the column follows blockFont[2] plus the gap.
        when (orientation) {
            Orientation.left -> {
                left1 = 0f
                left2 = left1
                left3 = blockFont[0] + left1 + size.width * edgeRatio
            }
            Orientation.right -> {
                left1 = 0f
                left2 = blockFont[2] + left1 + size.width * edgeRatio
                left3 = left1
            }
        }

        val frames = arrayOf(
            MultiRect.obtain().also { r ->
                r.setLeftClamped(left2)
                r.setTopClamped(0f)
                r.setRightClamped(r.left + fontDimen[0])
                r.setBottomClamped(r.top + fontDimen[1])
            },
            MultiRect.obtain().also { r ->
                r.setLeftClamped(left2)
                // The second stacked word starts below the first word's height plus a gap
                // proportional to blockFont[1].
                r.setTopClamped(fontDimen[1] + blockFont[1] * gapRatio)
                r.setRightClamped(r.left + fontDimen[2])
                r.setBottomClamped(r.top + fontDimen[3])
            },
            MultiRect.obtain().also { r ->
                r.setLeftClamped(left3)
                r.setTopClamped(0f)
                r.setRightClamped(r.left + blockFont[2])
                r.setBottomClamped(r.top + blockFont[3])
            }
        )

        // Height is blockFont[1] scaled by (1 + gapRatio).
        size.height = blockFont[1] + blockFont[1] * gapRatio

        return (0 until 3).map {
            TextDesignElement(collected[it], frames[it], attributes.font, fixOffset = true)
        }
    }


    enum class Orientation {
        right, left
    }

    companion object {
        /**
         * These ratios are mutable companion fields, so changing them affects every instance on
         * its next build.
         */
        @JvmField
        var edgeRatio = 0.02f

        /**
         * Defines the spacing between the elements of the text in percent
         */
        @JvmField
        var gapRatio = 0.05f
    }

}
