package ly.img.android.pesdk.backend.text_design.model

import android.graphics.RectF

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignBlock(
  /** The text as simple string */
  text: String,
  /** The lines of the text */
  lines: ArrayList<Words>,
  /** The relative insets of the text */
  val relativeInsets: MultiRect,
  /** Scale of the space between two rows */
  var scale: Float,
  /** All the layouted rows */
  val rows: List<TextDesignLayout>,
  /** The background of the block */
  var background: TextDesignBackground?,
  /** Width of the block, also used to scale the insets and the row spacing */
  private val spacing: Float
) {

  fun measure(): SizeValue {
    // n rows have n - 1 gaps, each scale * spacing high. For example, 3 rows of height 10 with
    // scale 0.1 and spacing 100 give 30 + 2 * 10 = 50.
    val spacingCounts = rows.size - 1
    val elementHeight: Float = rows.fold(0f) { acc, row ->
      acc + row.size.height
    } + spacingCounts * scale * spacing

    val insetRect = RectF(
      relativeInsets.left * spacing,
      relativeInsets.top * spacing,
      relativeInsets.right * spacing,
      relativeInsets.bottom * spacing
    )
    // The width is spacing itself. Only the top and bottom insets add to the height.
    val sizeValue = SizeValue(
      width = spacing,
      height = elementHeight + (insetRect.top + insetRect.bottom)
    )
    return sizeValue
  }
}
