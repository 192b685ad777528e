/*
 * Base for text-design layouts that turn words into positioned text elements and paint them. A
 * subclass implements buildElements, which returns the elements and fills in size.height, while
 * size.width stays at maxWidth. The elements property caches that result, and updateElements
 * forces a rebuild. draw walks the cached elements and paints each one with a fresh TextPaint into
 * the frame from getElementFrame. drawBackground and drawForeground do nothing unless overridden.
 */
package ly.img.android.pesdk.backend.text_design.model.layout.common

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.draw.drawTextInFrame
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

abstract class TextDesignLayout(
    val words: Words,
    private val maxWidth: Float,
    attributes: TextDesignAttributes
) {
    var scale = 0f
    var attributes: TextDesignAttributes = attributes
        private set


    protected abstract fun buildElements(): List<TextDesignElement>

    /**
     * Height starts at zero and is only meaningful after buildElements has run.
     */
    var size: SizeValue = SizeValue(maxWidth, 0f)
        private set

    private var cachedElements: List<TextDesignElement> = listOf()

    // Built lazily on first access and rebuilt while still empty
    protected val elements
        get() = if (cachedElements.isEmpty()) {
            buildElements().also { cachedElements = it }
        } else {
            cachedElements
        }

    /**
     * Spans from the origin to the current size, so it changes whenever a build updates
     * size.height.
     */
    protected open val bounds: MultiRect
        get() = MultiRect.obtainFromFloats(0f, 0f, size.width, size.height)

    /**
     * Returns a new rect on each access, so callers may resize or offset it without touching
     * bounds.
     */
    protected open val textFrame: MultiRect
        get() = MultiRect.obtainCopy(bounds)

    fun updateElements() {
        cachedElements = buildElements()
    }

    /**
     * The default ignores scale and returns a copy, so the caller can change the frame without
     * altering the element.
     */
    open fun getElementFrame(element: TextDesignElement, scale: Float): MultiRect {
        return MultiRect.obtainCopy(element.frame)
    }

    open fun draw(canvas: Canvas) {
        // The save and restore pair keeps any canvas changes made while drawing one element from
        // leaking into the next.
        elements.forEach { e ->
            canvas.save()
            val text = e.text
            val font = DrawableFont(e.font)

            val p = TextPaint()
            p.typeface = font.typeface
            p.isAntiAlias = true
            p.isFilterBitmap = true
            p.textAlign = Paint.Align.LEFT

            p.textAlign = attributes.alignment
            // 1000 is the same reference size passed to getElementFrame below and used for font
            // measurement in subclasses.
            p.textSize = 1000f
            p.color = attributes.textColor
            drawTextInFrame(
                canvas,
                text,
                p,
                getElementFrame(
                    e,
                    1000f
                ),
                e.fixOffset
            )
            canvas.restore()
        }
    }

    open fun drawBackground(canvas: Canvas) {
    }

    open fun drawForeground(canvas: Canvas) {
    }
}
