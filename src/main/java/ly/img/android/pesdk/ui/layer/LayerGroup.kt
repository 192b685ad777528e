package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.min

/**
 * The abstract Base class for a set of [BaseLayer]s
 */
abstract class LayerGroup : TouchableLayer() {

    /**
     * Children are drawn in list order, so later entries paint over earlier ones.
     */
    val children = ArrayList<TouchableLayer>()

    init {
        // Children are anchored at their centre: half the width and half the height are subtracted
        // from the position.
        scaleFactors[0] = 0.5f
        scaleFactors[1] = 0.5f
    }

    override fun disableInvert() {
        super.disableInvert()
        // The invert state is pushed to every child so they match the group.
        children.forEach { it.disableInvert() }
    }

    /**
     * Adds this element to the given collection and returns it.
     *
     * @param b the collection to add this element to
     */
    fun <A, B : MutableCollection<A>> A.addChild(b: B): A {
        b.add(this)
        return this
    }

    /**
     * Adds all elements of this collection to the given collection and returns this collection.
     *
     * @param b the collection to add the elements to
     */
    fun <A : Collection<C>, B : MutableCollection<C>, C> A.alsoAddTo(b: B): A {
        b.addAll(this)
        return this
    }

    override fun measureDistance(vectorPos: TransformedVector): Float {
        getDistance(vectorPos)
        var minDist = Float.MAX_VALUE
        for (child in children) {
            minDist = min(minDist, child.getDistance(vectorPos))
        }
        return minDist
    }

    /**
     * The group counts as hit when any enabled child is hit, whatever the group's own distance.
     */
    override fun isWithinTouchRadius(vectorPos: TransformedVector): Boolean =
            children.any {
                it.isTouchedAt(vectorPos)
            }

    /**
     * This method is searching for the child with a minimum distance to the touch position
     *
     * @see LayerGroup.isWithinTouchRadius
     */
    fun findTouchedChild(vectorPos: TransformedVector): TouchableLayer? = children
            .asSequence()
            .minByOrNull { it.getDistance(vectorPos) }
            ?.takeIf { it -> it.isWithinTouchRadius(vectorPos) }


    override fun onTransformChanged() {
        super.onTransformChanged()
        // Bounds are recomputed after every position or transform change.
        updateBounds(width, height)
    }


    /**
     * Method to search for the childs under a absolute touch position
     *
     * @param x X position on the view
     * @param y Y position on the view
     * @see LayerGroup.isWithinTouchRadius
     */
    fun findChildAtXY(x: Float, y: Float): TouchableLayer? {
        // The vector is built from the group's layoutMatrix and recycled once the search ends,
        // while the returned child stays valid.
        val vec = createTouchVector()
        vec.setDestinationPosition(x, y)
        return findTouchedChild(vec).also { vec.recycle() }

    }


    override fun enableInvert(color: Int) {
        super.enableInvert(color)
        children.forEach { it.enableInvert(color) }
    }

    override fun setContentSize(width: Float, height: Float) {
        super.setContentSize(width, height)
        // This passes the resolved width and height, which already include the transform and the
        // minimum scales, not the raw arguments.
        updateBounds(this.width, this.height)
    }

    protected abstract fun updateBounds(width: Float, height: Float)

    fun findChildAt(screenPos: FloatArray): TouchableLayer? {
        return findChildAtXY(screenPos[0], screenPos[1])
    }

    override fun onDraw(canvas: Canvas) {
        children.forEach {
            it.draw(canvas)
        }
    }

    companion object {
        private var idCounter = 0

        fun generateId(): Int {
            // The counter is shared by all groups, and the first call returns 0.
            return idCounter++
        }
    }


}
