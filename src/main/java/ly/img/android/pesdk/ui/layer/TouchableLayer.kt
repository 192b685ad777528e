package ly.img.android.pesdk.ui.layer

import ly.img.android.pesdk.utils.TransformedVector

/**
 * **********************************************************************************************
 * Base class for all Layers on the screen
 * TouchableLayer offers the possibility to interact whit touch Events
 * By default TouchableLayer is defined like a circle.
 *
 * The Layer is only selectable if the touch position is within the touchRadius
 * Overwriting the measureDistance()-Method is the way to create a new shape for the Layer
 *
 * ************************************************************************************************
 */
abstract class TouchableLayer : BaseLayer() {
    /**
     * Touch starts disabled, so a layer ignores touches until isTouchEnable is set to true.
     */
    private var touchable: Boolean = false
    /**
     * -1 means no pointer is assigned to this layer.
     */
    private var pointerId: Int = -1

    companion object {
        // this radius will by multiplied with the density on every devices so it should not changed here
        @JvmField
        var touchRadius = 20f
    }

    abstract fun measureDistance(vectorPos: TransformedVector): Float

    /**
     * A disabled layer reports Float.MAX_VALUE, so it never wins a nearest-layer search and never
     * falls inside any touch radius.
     */
    open fun getDistance(vectorPos: TransformedVector): Float =
            if (isTouchEnable) inverseScreenMatrix.mapRadius(measureDistance(vectorPos)) else Float.MAX_VALUE

    /**
     * Default implementation for touch withing the layer
     * The drawing order and the distance decides witch Layer will become the touched Layer
     *
     * @param vectorPos the touch position
     */
    open fun isWithinTouchRadius(vectorPos: TransformedVector): Boolean =
            density * TouchableLayer.touchRadius >= getDistance(vectorPos)

    var isTouchEnable: Boolean
        get() = touchable
        set(value) {
            touchable = value
        }

    var activePointerId: Int
        get() = pointerId
        set(value) {
            pointerId = value
        }

    /**
     * Both checks are needed because subclasses may override isWithinTouchRadius without looking
     * at isTouchEnable.
     */
    open fun isTouchedAt(vectorPos: TransformedVector): Boolean =
            isTouchEnable && isWithinTouchRadius(vectorPos)

}
