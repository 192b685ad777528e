package ly.img.android.pesdk.ui.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector

/**
 * A thumb ui element that displays an arrow icon.
 *
 * @param alignment The alignment of the element
 * @param paddingThumpRes The id of the resource.
 */
class ArrowThumbUIElement(private val alignment: THUMB_ALIGNMENT, paddingThumpRes: Int) : TouchableLayer() {
    /** Enum of available alignments. */
    enum class THUMB_ALIGNMENT {
        /** Thumb will be aligned center to the given point. */
        CENTER,

        /** Thumb will be aligned above the given point. */
        BOTTOM
    }

    /**
     * The drawable is decoded once for each thumb when it is built, and its pixel size becomes the
     * element's size.
     */
    private val thumbBitmap: Bitmap = BitmapUtils.decodeResource(PESDK.getAppResource(), paddingThumpRes)

    /**
     * Returns the shared [uniqueId] of all arrow thumbs.
     */
    override val paintColor: Int
        get() = uniqueId

    init {
        // These pivots set which point of the thumb sits on its position. CENTER uses the middle.
        // BOTTOM uses the bottom centre, so the thumb ends up above the point.
        when (alignment) {
            THUMB_ALIGNMENT.CENTER -> this.scaleFactors.apply { this[0] = .5f; this[1] = .5f }
            THUMB_ALIGNMENT.BOTTOM -> this.scaleFactors.apply { this[0] = .5f; this[1] = 1f }
        }

        // The element takes the pixel size of the thumb drawable.
        setContentWidth(thumbBitmap.width.toFloat())
        setContentHeight(thumbBitmap.height.toFloat())
        setTouchEnabled(true)
    }

    override fun measureDistance(vectorPos: TransformedVector): Float {
        // The distance is measured from this element's origin to the touch point's source
        // coordinates under screenMatrix. The vector comes from a pool and is recycled before
        // returning, so it must not be kept.
        val vector = TransformedVector.POOL.obtain()
        vector.updateTransformation(this.screenMatrix)
        vector.setDestination(vectorPos.sourceX, vectorPos.sourceY)
        val dist = MathUtils.distance(0f, 0f, vector.sourceX, vector.sourceY)
        vector.recycle()
        return dist
    }

    override fun onDraw(canvas: Canvas) {
        // The bitmap is drawn at its own pixel size. The rect is pooled and recycled after the
        // draw.
        val rect = MultiRect.obtain(0, 0, thumbBitmap.width, thumbBitmap.height)
        canvas.drawBitmap(thumbBitmap, null, rect, paint)
        rect.recycle()
    }

    /**
     * Every arrow thumb reports this one value. It stays -1 until it is assigned.
     */
    companion object {
        /**
         * The id returned by [paintColor] of every arrow thumb.
         */
        var uniqueId = -1
    }
}
