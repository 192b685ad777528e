package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import ly.img.android.PESDK
import ly.img.android.R
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.kotlin_extension.max
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector

/**
 * This class is responsible for drawing a line.
 * Position, length and rotation of the line are set with [placeLine].
 *
 * @see ThicknessDirection.TOP
 * @see ThicknessDirection.CENTER
 * @see ThicknessDirection.BOTTOM
 */
class LineUIElement constructor(
    color: Int = ResourcesCompat.getColor(
        PESDK.getAppResource(),
        R.color.imgly_sprite_handle_line_color,
        PESDK.getAppContext().getTheme()
    ),
    thicknessInDp: Float = TransformUILayer.lineThicknessInDp
) : TouchableLayer() {

    private var lineColor: Int = color
    private val initialColor: Int = color

    init {
        // Both scaled sizes start at zero. placeLine later sets the vertical one to match the
        // thickness direction.
        scaledSize[0] = 0f
        scaledSize[1] = 0f
        // The height is the stroke thickness in pixels, so 2dp at density 3 gives 6px.
        this.contentHeight = this.density * thicknessInDp
        paint.color = this.lineColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = thicknessInDp * this.density
    }

    /**
     * Places the line between the given begin and end point.
     *
     * @param beginX The beginning x position of the line.
     * @param beginY The beginning y position of the line.
     * @param endX The end x position of the line.
     * @param endY The end y position of the line.
     * @param type Where the thickness of the line is placed relative to the given points.
     */
    fun placeLine(beginX: Float, beginY: Float, endX: Float, endY: Float, type: ThicknessDirection) {
        x = beginX
        // The y position and the vertical pivot are shifted together, so the requested points stay
        // on the chosen side of the stroke.
        y = beginY + when (type) {
            ThicknessDirection.TOP -> 0f
            ThicknessDirection.CENTER -> this.contentHeight / 2
            ThicknessDirection.BOTTOM -> this.contentHeight
        }
        this.scaledSize.apply {
            this[1] = when (type) {
                ThicknessDirection.TOP -> 0f
                ThicknessDirection.CENTER -> 0.5f
                ThicknessDirection.BOTTOM -> 1f
            }
        }

        // The width is the length of the segment, so (0,0) to (100,0) gives 100. The rotation then
        // turns the horizontal line onto the segment.
        this.contentWidth = MathUtils.distance(beginX, beginY, endX, endY)
        this.rotation = MathUtils.angle(beginX, beginY, endX, endY) + 180
    }

    override fun measureDistance(vectorPos: TransformedVector): Float {
        val vector = TransformedVector.POOL.obtain()
        vector.updateTransformation(this.screenMatrix)
        vector.setDestination(vectorPos.sourceX, vectorPos.sourceY)
        // Each end gets extra tolerance, so short lines still have a touch span of at least
        // touchRadius times density. With a 40px radius and a width of 10, x is 30 and the
        // accepted span is -30 to 40.
        val x = max(touchRadius * this.density - this.contentWidth, 0f)
        // Outside the span the line returns Float.MAX_VALUE, so it never wins the nearest-element
        // test.
        val dist: Float = if (vector.sourceX < -x || vector.sourceX > this.contentWidth + x) {
            Float.MAX_VALUE
        } else {
            // This is the distance outside the band from 0 to contentHeight. It is zero for any
            // point within the stroke thickness.
            max(Math.abs(this.contentHeight / 2 - vector.sourceY) - this.contentHeight / 2, 0f)
        }
        vector.recycle()
        return dist
    }

    override fun onDraw(canvas: Canvas) {
        // The colour is reapplied on every draw because paint is shared state of this element.
        paint.color = lineColor
        canvas.drawLine(0f, 0f, this.contentWidth, 0f, paint)
    }

    /**
     * Returns the color the line was created with.
     */
    override val paintColor: Int
        get() = initialColor

    /**
     * The width of a [LineUIElement].
     */
    override var contentWidth: Float
        get() = super.contentWidth
        set(value) {
            super.contentWidth = value
        }

    /**
     * Defines where the thickness of a [LineUIElement] lies relative to its placement points.
     * - TOP: The top
     * - CENTER
     * - BOTTOM: The bottom
     */
    enum class ThicknessDirection {
        /**
         * The top of the line.
         */
        TOP,

        /**
         * The center of the line.
         */
        CENTER,

        /**
         * The bottom of the line.
         */
        BOTTOM;
    }
}
