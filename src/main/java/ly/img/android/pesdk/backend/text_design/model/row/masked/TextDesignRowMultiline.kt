/*
 * Fits the first line of words into the row frame between the horizontal image insets. It scales
 * one shared, lazily created `TextLayout` instead of wrapping text at a font size.
 * `measureLayoutElement` loads an element's text and paint into that layout and returns its scaled
 * width, height and scale. `getElementFrame` uses this to place the element by alignment or
 * centering, and `buildElements` may grow the row height to fit it. Every call to
 * `getElementFrame` reloads the shared layout, so `draw` calls it for each element just before
 * drawing. That keeps the layout holding that element's text.
 */
package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text.TextLayout
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.max
import kotlin.math.min

open class TextDesignRowMultiline(
        words: Words, maxWidth: Float, attributes: TextDesignAttributes,
        image: ImageSource?,
        imageInsets: MultiRect,
        imageBounds: Rect? = null, color: Int,
        private var centerBias: Float = 0f,
        private var autoHeight: Boolean = false,
        private var fontScale: Float = 0.95f,
        private var maxHeight: Float = 0f,
        private var centered: Boolean = false

) : TextDesignRowMasked(words, maxWidth, attributes, image, imageInsets, imageBounds, color) {
    /**
     * One layout instance is reused for measuring and drawing every element. Word wrap is off and
     * auto width is on, so a line is laid out at its natural width unless `fitToRatio` reshapes
     * it.
     */
    private val textInBoundsDrawer by lazy {
        TextLayout().apply {
            setWordWrap(false)
            setAutoWidth(true)
        }
    }

    override fun buildElements(): MutableList<TextDesignElement> {
        val line = words[0]
        val textElement =
                TextDesignElement(line, textFrame,
                        attributes.font)
        textElement.frame.copyFrom(getElementFrame(textElement, 1000f))

        // For example, a 10 top inset, an 80-high element and a 10 bottom inset give a height of
        // 100. A `maxHeight` of 120 then raises it to 120.
        if (autoHeight || size.height <= 1) {
            size.setHeight(imageInsets.top + textElement.frame.height + imageInsets.bottom)
        }
        size.setHeight(max(size.height, maxHeight))
        return mutableListOf(textElement)
    }

    override fun draw(canvas: Canvas) {
        elements.forEach { layoutElement ->
            val textRect = getElementFrame(layoutElement, 1000f)
            val textBounds = textInBoundsDrawer
            val fillBounds = MultiRect.obtain()
            textBounds.fillBounds(fillBounds)
            // The smaller ratio keeps the aspect ratio. For example, a 400×100 rect and 800×150
            // fill bounds give `min(0.5, 0.667)`, a scale of 0.5.
            val scale = min(
                    textRect.width / fillBounds.width,
                    textRect.height / fillBounds.height
            )
            canvas.save()
            canvas.translate(textRect.left, textRect.top)
            canvas.scale(scale, scale)
            // This runs after scaling, so the fill-bounds offset is in layout units.
            canvas.translate(fillBounds.left, fillBounds.top)
            textInBoundsDrawer.draw(canvas)
            canvas.restore()
            fillBounds.recycle()
        }
    }

    override fun getElementFrame(element: TextDesignElement, fontSize: Float): MultiRect {
        val mRect = MultiRect.obtainCopy(frame)
        mRect.setLeftClamped(mRect.left + imageInsets.left)
        mRect.setRightClamped(mRect.right - imageInsets.right)


        val elementSize = measureLayoutElement(element)

        // Only `autoHeight` counts the insets in the height that gets centered.
        val fillHeight = if (autoHeight) {
            imageInsets.top + elementSize[1] + imageInsets.bottom
        } else {
            elementSize[1]
        }

        if (centered) {
            // The top positions below come from `frame.height`, not from `frame.top`.
            mRect.setTopClamped((frame.height - fillHeight) / 2 + imageInsets.top)
        } else {
            when (attributes.alignment) {
                Paint.Align.LEFT -> {
                    mRect.setTopClamped(frame.height - fillHeight - imageInsets.top)
                }
                Paint.Align.CENTER -> {
                    // For example, a frame height of 200, a `fillHeight` of 80 and a `centerBias`
                    // of 0.1 give a top of 60 + 8 = 68. The element is also centered horizontally
                    // between the insets.
                    mRect.setTopClamped((frame.height - fillHeight) / 2 + fillHeight * centerBias)
                    mRect.setLeftClamped(mRect.left + (mRect.width - elementSize[0]) / 2)
                }
                Paint.Align.RIGHT -> {
                    mRect.setTopClamped(imageInsets.top)
                    mRect.setLeftClamped(mRect.right - elementSize[0])
                }
                else -> throw RuntimeException("Unsupported alignment mode")
            }
        }

        // The final size always comes from the measurement, whatever position was chosen above.
        mRect.setWidth(elementSize[0])
        mRect.setHeight(elementSize[1])

        return mRect
    }


    protected fun measureLayoutElement(layoutElement: TextDesignElement): FloatArray {
        val textRect = MultiRect.obtainCopy(frame)
        textRect.setTopClamped(textRect.top + imageInsets.top)
        textRect.setLeftClamped(textRect.left + imageInsets.left)
        textRect.setRightClamped(textRect.right - imageInsets.right)
        textRect.setBottomClamped(textRect.bottom - imageInsets.bottom)


        val textPaint = createTextPaint(layoutElement.font)
        // This overwrites the shared layout's text and paint. Later draws render whatever element
        // was measured last.
        textInBoundsDrawer.setTextAndPaint(layoutElement.text, true, textPaint)

        // Reshaping to the inset rect's ratio applies only when that rect has real height and
        // `autoHeight` is off.
        if (textRect.height > 1 && !autoHeight) {
            textInBoundsDrawer.fitToRatio(textRect.effectiveRatio.toFloat())
        }

        val textBounds = textInBoundsDrawer
        val fillBounds = MultiRect.obtain()
        textBounds.fillBounds(fillBounds)
        // The scale fits the text to the inset width, reduced by `fontScale`. For example, a
        // 500-wide rect, 1000×300 fill bounds and 0.95 give a scale of 0.475 and a result of [475,
        // 142.5, 0.475].
        val scale = fontScale * (textRect.width / fillBounds.width)
        textRect.recycle()
        val result = floatArrayOf(
                fillBounds.width * scale,
                fillBounds.height * scale,
                scale)
        fillBounds.recycle()
        return result
    }

    fun createTextPaint(font: FontAsset): TextPaint {
        val drawableFont = DrawableFont(font)
        val paint = TextPaint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.typeface = drawableFont.getTypeface()
        paint.textAlign = Paint.Align.LEFT
        paint.textAlign = attributes.alignment
        // 1000 is the reference size. The final size is reached only by the scale factors applied
        // in measuring and drawing.
        paint.textSize = 1000f
        paint.color = attributes.textColor
        return paint
    }

}
