/*
 * Draws up to four images as strips along the top, left, right and bottom edges of the text design
 * area, each strip lying inside the margin given by the insets. draw turns the relative insets
 * into pixels, then for each non-null image resets one shared scratch rect to the full canvas and
 * moves a single edge inward, so the strip depth is that side's inset times its fill rate. Sides
 * are drawn in the order top, left, right, bottom, so where strips overlap at the corners the
 * later one paints on top. Four fixed presets are built once in the companion.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.utils.random.PseudoRandomChooser
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.applyAlpha
import ly.img.android.pesdk.kotlin_extension.drawImage

/**
 * Sides with a null image are skipped, so their fill rates have no effect, as with the top rate in
 * the second preset.
 */
class TextDesignEqualWidthBackground(
  private val topImage: ImageSource? = null,
  private val leftImage: ImageSource? = null,
  private val rightImage: ImageSource? = null,
  private val bottomImage: ImageSource? = null,
  private val topImageFillRate: Float = 1f,
  private val leftImageFillRate: Float = 1f,
  private val rightImageFillRate: Float = 1f,
  private val bottomImageFillRate: Float = 1f
) : TextDesignBackground {
  /**
   * Created on first use without synchronization and reused by every draw of this instance, so its
   * alpha is overwritten on each call.
   */
  private val paint by lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isFilterBitmap = true
      isAntiAlias = true
    }
  }

  companion object {

    /**
     * The first preset reuses one image for both the left and the right side, as the second and
     * fourth presets do.
     */
    private val PRESETS = arrayOf(
      TextDesignEqualWidthBackground(
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_1),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_3),
        0.8f, 0.6f, 0.6f, 0.8f
      ),
      TextDesignEqualWidthBackground(
        leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
        rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
        bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_2),
        topImageFillRate = 1f, leftImageFillRate = 0.6f, rightImageFillRate = 0.6f, bottomImageFillRate = 0.6f
      ),
      TextDesignEqualWidthBackground(
        topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_1),
        bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_2),
        topImageFillRate = 0.6f, leftImageFillRate = 1f, rightImageFillRate = 1f, bottomImageFillRate = 0.6f
      ),
      TextDesignEqualWidthBackground(
        topImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_1),
        bottomImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_2),
        leftImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
        rightImage = ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
        topImageFillRate = 0.1f, leftImageFillRate = 0.6f, rightImageFillRate = 0.6f, bottomImageFillRate = 0.6f
      )
    )

    /**
     * Returns the shared array itself, so writing into it changes the presets seen by every
     * caller.
     */
    fun getPresets(): Array<TextDesignEqualWidthBackground> = PRESETS
  }

  override fun draw(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect, alpha: Int, pseudoRandom: PseudoRandomChooser) {
    // All four relative insets are scaled by the width, not the height, so top and bottom are
    // fractions of the width too; e.g. width 500 and a relative top of 0.2 give a 100 px top
    // inset.
    val insets = MultiRect.obtainCopy(relativeInsets).apply { scale(size.width) }
    val canvasRect = MultiRect.obtainFromFloats(0f, 0f, size.width, size.height)

    paint.applyAlpha(alpha)
    val tmpRect = MultiRect.obtain()

    topImage?.let {
      tmpRect.copyFrom(canvasRect)
      // The top strip spans the full width; e.g. a top inset of 100 and a fill rate of 0.8 give a
      // strip from 0 to 80 px.
      tmpRect.bottom = canvasRect.top + insets.top * topImageFillRate

      canvas.drawImage(it, tmpRect, paint, ImageDrawMode.CENTER)
    }
    leftImage?.let {
      tmpRect.copyFrom(canvasRect)
      tmpRect.right = canvasRect.left + insets.left * leftImageFillRate

      canvas.drawImage(it, tmpRect, paint, ImageDrawMode.CENTER)
    }
    rightImage?.let {
      tmpRect.copyFrom(canvasRect)
      // Right and bottom strips are measured inward from the far edges; e.g. width 500, right
      // inset 50 and rate 0.6 give a left edge of 470.
      tmpRect.left = canvasRect.right - insets.right * rightImageFillRate

      canvas.drawImage(it, tmpRect, paint, ImageDrawMode.CENTER)
    }
    bottomImage?.let {
      tmpRect.copyFrom(canvasRect)
      tmpRect.top = canvasRect.bottom - insets.bottom * bottomImageFillRate

      canvas.drawImage(it, tmpRect, paint, ImageDrawMode.CENTER)
    }

    // The obtained rects are recycled once drawing is done and must not be used after this point.
    insets.recycle()
    tmpRect.recycle()
  }

}
