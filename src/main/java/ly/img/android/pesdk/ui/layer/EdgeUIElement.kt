package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.core.content.res.ResourcesCompat
import ly.img.android.IMGLY
import ly.img.android.R
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector

/**
 * This represents one corner of the corner frame.
 */
class EdgeUIElement(private val edgeType: EdgeUIElement.Type) : TouchableLayer() {
    private val edgePath = Path()
    /**
     * Writes are ignored. The angle is always the inherited rotation plus a fixed offset for each
     * corner, so BOTTOM_RIGHT at 30 reads as 210.
     */
    override var rotation: Float
        get() {
            return super.rotation + when (edgeType) {
                Type.TOP_LEFT -> 0
                Type.TOP_RIGHT -> 90
                Type.BOTTOM_RIGHT -> 180
                Type.BOTTOM_LEFT -> 270
            }
        }
        set(value) {}

    /**
     * The height of a [EdgeUIElement] in pixels, derived from [edgeHeightInDp]. It can not be set.
     */
    override var contentHeight: Float
        get() = edgeHeightInDp * density
        set(value) {
            // Any assignment throws. The size can only change through the companion dp values.
            throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
        }

    /**
     * The width of a [EdgeUIElement] in pixels, derived from [edgeWidthInDp]. It can not be set.
     */
    override var contentWidth: Float
        get() = edgeWidthInDp * density
        set(value) {
            // Any assignment throws, just like contentHeight.
            throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
        }

    init {
        this.setTouchEnabled(true)

        paint.color = edgeColor
        paint.style = Paint.Style.STROKE
        // The stroke width follows the frame line thickness, converted to pixels.
        paint.strokeWidth = density * TransformUILayer.lineThicknessInDp

        // An L shape with its corner at the origin. It is drawn as the top-left corner, and the
        // other corners reuse it through the rotation offsets. With 14dp arms at density 2, each
        // arm is 28px.
        edgePath.moveTo(0f, contentHeight)
        edgePath.lineTo(0f, 0f)
        edgePath.lineTo(contentWidth, 0f)
    }

    /**
     * Returns the current paint color.
     */
    override val paintColor: Int
        get() = paint.color

    /**
     * The distance is measured from the corner point, not from the drawn arms. The pooled vector
     * is recycled before returning.
     */
    override fun measureDistance(vectorPos: TransformedVector): Float {
        val vector = TransformedVector.POOL.obtain()
        vector.updateTransformation(this.screenMatrix)
        vector.setDestination(vectorPos.sourceX, vectorPos.sourceY)
        val dist = MathUtils.distance(0f, 0f, vector.sourceX, vector.sourceY)
        vector.recycle()
        return dist
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(edgePath, paint)
    }

    /**
     * Specifies which corner will be drawn.
     * - TOP_LEFT
     * - TOP_RIGHT
     * - BOTTOM_RIGHT
     * - BOTTOM_LEFT
     */
    enum class Type {
        /**
         * The corner at the top left side.
         */
        TOP_LEFT,

        /**
         * The corner at the top right side.
         */
        TOP_RIGHT,

        /**
         * The corner at the bottom left side.
         */
        BOTTOM_LEFT,

        /**
         * The coner at the bottom right side.
         */
        BOTTOM_RIGHT;
    }

    /**
     * These are shared by every edge. Changing them affects any edge whose size or colour is read
     * afterwards.
     */
    companion object {
        /**
         * The width of the [EdgeUIElement] in dp.
         */
        var edgeWidthInDp = 14f

        /**
         * The height of the [EdgeUIElement] in dp.
         */
        var edgeHeightInDp = 14f

        /**
         * The color of the [EdgeUIElement].
         */
        var edgeColor = ResourcesCompat.getColor(
            IMGLY.getAppResource(), R.color.imgly_sprite_handle_thumb_color, IMGLY.getAppContext().getTheme()
        )
    }
}
