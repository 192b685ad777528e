/*
 * Draws a text row on top of a tinted image, with the text inset from the row frame by
 * `imageInsets`. Three flags change how the image and text combine. `masked` and `inverted` turn
 * on the mask effect, and `autoTextColor` picks black or white text when there is no mask. Without
 * a mask the image is drawn in `drawForeground`. With a mask it is drawn in `drawBackground` using
 * the `SRC_OUT` Porter-Duff mode, and `getElementFrame` shifts the text up by the top inset.
 */
package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignRowLayouts.RowLayout.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setPaintColor

open class TextDesignRowMasked(
        words: Words, maxWidth: Float, attributes: TextDesignAttributes,
        private val image: ImageSource?,
        imageInsets: MultiRect,
        private val imageBounds: Rect?, private var color: Int) : TextDesignSingleRow(words, maxWidth, attributes) {

    private var inverted: Boolean = false
    private var autoTextColor: Boolean = true
    private var masked: Boolean = true

    init {
        // The constructor insets are copied into the inherited `imageInsets` instance, because
        // `textFrame` and `getElementFrame` read that one.
        super.imageInsets.copyFrom(imageInsets)
    }

    fun setColor(color: Int) {
        this.color = color
    }

    fun setMasked(masked: Boolean) {
        this.masked = masked
    }

    fun setInverted(inverted: Boolean) {
        this.inverted = inverted
    }

    fun setAutoTextColor(autoTextColor: Boolean) {
        this.autoTextColor = autoTextColor
    }

    fun hasMaskEffect(): Boolean {
        return masked || inverted
    }

    override val textFrame: MultiRect
        get() {
            // This returns a new rect equal to the frame shrunk by all four insets. For example, a
            // 400×100 frame with 20-pixel insets gives a 360×60 text area.
            val rect = MultiRect.obtainCopy(frame)
            rect.setTopClamped(rect.top + imageInsets.top)
            rect.setLeftClamped(rect.left + imageInsets.left)
            rect.setRightClamped(rect.right - imageInsets.right)
            rect.setBottomClamped(rect.bottom - imageInsets.bottom)

            return rect
        }

    override fun drawForeground(canvas: Canvas) {
        if (autoTextColor && !hasMaskEffect()) {
            // Alpha is ignored and only pure white counts: `0xFFFFFFFF` sums to 765 and gives
            // black text, while yellow `0xFFFFFF00` sums to 510 and gives white. This mutates the
            // shared attributes before the text is drawn.
            if (Color.red(color) + Color.green(color) + Color.blue(color) == 3 * 255) {
                attributes.setTextColor(Color.BLACK)
            } else {
                attributes.setTextColor(Color.WHITE)
            }
        }
        // Without a mask effect the image is drawn in the foreground, tinted with `color`. An
        // optional `imageBounds` is passed to `drawImage`.
        if (!hasMaskEffect() && !inverted) {
            image?.also {
                val frame = this.frame
                val imagePaint = Paint()
                imagePaint.isAntiAlias = true
                imagePaint.isFilterBitmap = true
                imagePaint.setPaintColor(color)
                canvas.drawImage(image, frame, imagePaint, ImageDrawMode.FIT, imageBounds)
            }
        }
    }


    override fun getElementFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        val mRect = MultiRect.obtainCopy(super.getElementFrame(element, fontSize))

        if (hasMaskEffect()) {
            // With a mask effect the text moves up by the top inset, away from the inset text
            // area.
            mRect.offset(0f, -imageInsets.top)
        }

        return mRect
    }

    override fun drawBackground(canvas: Canvas) {
        super.drawBackground(canvas)

        if (hasMaskEffect() || inverted) {
            image?.also {
                val frame = this.frame
                val imagePaint = Paint()
                imagePaint.isAntiAlias = true
                imagePaint.isFilterBitmap = true
                imagePaint.setPaintColor(color)
                // Under `SRC_OUT` the image survives only where the canvas drawn so far is
                // transparent, and the result replaces whatever pixels were there.
                imagePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                canvas.drawImage(image, frame, imagePaint, ImageDrawMode.FIT, imageBounds)
            }
        }

    }
}
