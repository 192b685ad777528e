/*
 * Draws an abstract layer on a canvas through a layout matrix built from its position, size,
 * rotation and an optional Transformation, and gives screen-space geometry for hit testing. The
 * position setters store raw coordinates and mark a cached transformed point as dirty. The x and y
 * getters, layoutMatrix and draw all read that cache. Sizes come from the larger of the content
 * and base sizes, mapped by the transform, raised to at least the width and height scales, then
 * shifted by scaleFactors. draw applies layoutMatrix, chooses an inverting color filter when the
 * paint color is close in luminance to the invert target, and calls the subclass onDraw.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.core.graphics.ColorUtils
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.kotlin_extension.max
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.abs

abstract class BaseLayer {

    /**
     * Shared with subclasses. draw replaces its colorFilter on every call, so a filter set
     * elsewhere is overwritten.
     */
    protected val paint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }
    var baseHeight: Float = 0f
    var baseWidth: Float = 0f
    private var contentHeight: Float = 0f
    private var contentWidth: Float = 0f
    protected val density = PESDK.getAppResource().displayMetrics.density

    private val inverseScreenMatrixBuffer = Transformation.permanent()
    private var inverted: Boolean = false

    private var heightScale: Float = 0f
    private var widthScale: Float = 0f
    private var isVisible: Boolean = true

    /**
     * Holds untransformed coordinates as set through x, y or setPosition. The getters return the
     * mapped point instead.
     */
    protected open val position: FloatArray = floatArrayOf(0f, 0f)
    /**
     * Fractions of width and height subtracted from the position as an anchor. With 0.5 each, a
     * 100 by 40 layer at (200, 100) is drawn from (150, 80), so it is centred on the point.
     */
    protected val scaleFactors = floatArrayOf(0.0f, 0.0f)

    private val scaledSizeArray = floatArrayOf(0f, 0f)
    private val scaledOffsetArray = floatArrayOf(0f, 0f)

    private val layoutMatrixBuffer = Transformation.permanent()
    private val tempMatrix = Transformation.permanent()
    private val screenMatrixBuffer = Transformation.permanent()
    private var targetColor: Int = 0

    private var transformCopy: Transformation? = null
    open var rotation: Float = 0f

    // True while the transformed position has to be recomputed
    private var matrixDirty = true
    private val pointArray = FloatArray(2)

    protected open val scaledWidth: Float get() = max(contentWidth, baseWidth)

    open fun setContentSize(width: Float, height: Float) {
        setContentWidth(width)
        setContentHeight(height)
    }

    /**
     * Read once from the paint at construction, so later changes to paint.color are not seen here
     * unless a subclass overrides it.
     */
    protected open val paintColor: Int = paint.color

    fun setWidthScale(widthScale: Float) {
        this.widthScale = widthScale
    }

    open fun setPosition(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    /**
     * Reading gives the transformed coordinate, so setting x to 10 under a transform that doubles
     * returns 20.
     */
    open var x: Float
        get() = transformedPosition[0]
        set(x) {
            this.position[0] = x
            invalidateTransform()
        }

    open var y: Float
        get() = transformedPosition[1]
        set(y) {
            this.position[1] = y
            invalidateTransform()
        }

    open val transformedRotation get() = transformScalar(rotation)

    /**
     * Uses the transformed x and y. The rotation happens about that point after the anchor offset,
     * so the layer turns around its anchored position.
     */
    protected val layoutMatrix: Transformation
        get() = layoutMatrixBuffer.apply {
            reset()
            postTranslate(x - scaledOffset[0], y - scaledOffset[1])
            postRotate(transformedRotation, x, y)
        }

    fun setHeightScale(heightScale: Float) {
        this.heightScale = heightScale
    }

    /**
     * Replacing the transform recycles the previous copy and marks the cached position dirty, so
     * the next read remaps it.
     */
    open var transform: Transformation? = null
        set(transform) {
            field = transform
            if (transformCopy != null) {
                transformCopy?.recycle()
            }
            transformCopy = transform?.copy()
            invalidateTransform()
        }

    protected open fun setContentWidth(contentWidth: Float) {
        this.contentWidth = contentWidth
    }

    protected open fun setContentHeight(contentHeight: Float) {
        this.contentHeight = contentHeight
    }

    fun setVisible(visible: Boolean) {
        this.isVisible = visible
    }

    open fun enableInvert(color: Int) {
        setInverted(true)
        this.targetColor = color
    }

    open fun disableInvert() {
        setInverted(false)
    }

    protected open fun setInverted(inverted: Boolean) {
        this.inverted = inverted
    }

    open val height: Float get() = max(scaleRadius(scaledHeight), heightScale)

    protected val scaledOffset: FloatArray
        get() = scaledOffsetArray.apply {
            this[0] = width * scaleFactors[0]
            this[1] = height * scaleFactors[1]
        }

    /**
     * Recomputes only when dirty and otherwise returns the same buffer, so callers must not keep
     * or modify the array between reads.
     */
    protected open val transformedPosition: FloatArray
        get() = pointBuffer.apply {
            if (matrixDirty) {
                matrixDirty = false
                this[0] = position[0]
                this[1] = position[1]
                transform?.mapPoints(this)
            }
        }

    protected fun scaleRadius(radius: Float): Float {
        return transform?.mapRadius(radius) ?: radius
    }

    protected open val scaledHeight get() = max(contentHeight, baseHeight)

    protected val scaledSize: FloatArray
        get() = scaledSizeArray.apply {
            this[0] = scaledWidth * scaleFactors[0]
            this[1] = scaledHeight * scaleFactors[1]
        }

    protected fun transformScalar(scalar: Float): Float {
        return transform?.mapScalar(scalar) ?: scalar
    }

    /**
     * White paint (luminance 1.0) with a white target gives a difference of 0 and turns inversion
     * on. With a black target the difference is 1 and it stays off. A paint color of 0 never
     * inverts.
     */
    protected open fun isInvertActive(): Boolean {
        return inverted && paintColor != 0 && abs(ColorUtils.calculateLuminance(paintColor) - ColorUtils.calculateLuminance(targetColor)) < 0.3
    }

    open val width
        get() = max(scaleRadius(scaledWidth), widthScale)

    /**
     * Writes the inverse of screenMatrix into a reused buffer. TouchableLayer uses it to map
     * measured touch distances.
     */
    protected val inverseScreenMatrix: Transformation
        get() = inverseScreenMatrixBuffer.apply { screenMatrix.invert(this) }

    open val bounds: MultiRect
        get() {
            return MultiRect.obtain(0f, 0f, width, height).also {
                screenMatrix.mapRect(it)
            }
        }

    protected open val pointBuffer get() = pointArray

    /**
     * Unlike layoutMatrix, this is built from the raw position, the untransformed scaledSize and
     * the raw rotation.
     */
    protected val screenMatrix: Transformation
        get() = screenMatrixBuffer.apply {
            reset()
            postTranslate(position[0] - scaledSize[0], position[1] - scaledSize[1])
            postRotate(rotation, position[0], position[1])
        }

    open fun onTransformChanged() {}

    /**
     * Generate TransformedVector from the BaseLayer
     */
    fun createTouchVector(): TransformedVector {
        // The vector comes from a pool, so the caller returns it with recycle once done.
        return TransformedVector.POOL.obtain().apply {
            updateTransformationAtInts(layoutMatrix, 1, 1)
        }
    }

    /**
     * Skipped when invisible. save and restore keep the concatenated matrix and clip state from
     * leaking into layers drawn later.
     */
    fun draw(canvas: Canvas) {
        if (isVisible) {
            canvas.save()
            canvas.concat(layoutMatrix)
            paint.colorFilter = if (!isInvertActive()) null else INVERT_FILTER
            onDraw(canvas)
            canvas.restore()
        }
    }

    /**
     * The x, y and transform setters call this, so subclasses can react in onTransformChanged.
     */
    private fun invalidateTransform() {
        matrixDirty = true
        onTransformChanged()
    }

    abstract fun onDraw(canvas: Canvas)

    companion object {
        // Maps each of red, green and blue to 255 minus the channel, so 200 becomes 55, while
        // alpha is unchanged.
        @JvmField
        protected val INVERT_FILTER: ColorMatrixColorFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
                -1.toFloat(), 0f, 0f, 0f, 255f,
                0f, -1.toFloat(), 0f, 0f, 255f,
                0f, 0f, -1.toFloat(), 0f, 255f,
                0f, 0f, 0f, 1f, 0f
        )))
    }
}
