/*
 * Keeps one point, a width and height pair and a rotation in two coordinate spaces, source and
 * destination, linked by a transformation and its inverse. Each quantity is stored twice, in a
 * pair of cache cells. A setter writes its own side, clears that side's flag and flags the
 * counterpart. A getter re-derives a flagged side from the counterpart's stored value on its first
 * read, so the side written last is the one that counts. Source values can also be given
 * normalized against a source context size: x by its width, y by its height and sizes by its
 * smaller side. updateTransformation installs a new mapping and flags whichever side was not
 * written last, and with isAtomic the accessors run under one reentrant lock.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.chunk.Chunk
import ly.img.android.pesdk.backend.model.chunk.ObjectPool
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * isAtomic is fixed at construction and picks between the locked and unlocked branch of each
 * accessor. The pool's factory builds instances with the default false.
 */
open class TransformedVector(val isAtomic: Boolean = false) : Chunk, Recyclable {

    /**
     * Required by the Chunk interface; reset does not touch it.
     */
    override var parent: Chunk? = null

    /**
     * Taken by the cache-refreshing getters and by the setters when isAtomic is set. Because it is
     * reentrant, the compound setters, which already hold it, can call the single-value setters
     * and getters that lock it again.
     */
    private val lock: ReentrantLock = ReentrantLock()

    /**
     * Source context size used to scale normalized values. Both start at 1.0, so normalized and
     * raw source values coincide until updateTransformation sets a size.
     */
    private var sourceContextWidth: Double = 1.0

    private var sourceContextHeight: Double = 1.0

    /**
     * transformation maps source to destination, and inverseTransformation maps back. Both objects
     * are kept for the instance's lifetime and changed in place; the inverse is recomputed on
     * every updateTransformation call.
     */
    private val transformation: Transformation = Transformation.permanent()
    private val inverseTransformation: Transformation = Transformation.permanent()

    /**
     * Source point cell. When flagged, it copies the destination's stored array, the field and not
     * the getter, into its own array and maps it through the inverse, refilling the same
     * two-element array instead of allocating. A direct write flags the destination point through
     * onSet.
     */
    private val sourcePositionRaw: CachedValue<TransformedVector, FloatArray> = CachedValue(
            floatArrayOf(0f, 0f),
            {
                destinationPositionRaw.value.copyInto(it)
                inverseTransformation.mapPoints(it)
                it
            },
            {
                destinationPositionRaw.valid = true
            }
    )
    /**
     * Mirror of the source point cell; it maps forward through transformation.
     */
    private val destinationPositionRaw: CachedValue<TransformedVector, FloatArray> = CachedValue(
            floatArrayOf(0f, 0f),
            {
                // sourcePositionRaw holds the last set values, so they can be used here
                sourcePositionRaw.value.copyInto(it)
                transformation.mapPoints(it)
                it
            },
            {
                sourcePositionRaw.valid = true
            }
    )


    /**
     * Smaller side of the source context, the scale for every normalized size. For example, a 1000
     * x 500 context gives 500, so a normalized radius of 0.1 becomes 50.
     */
    private val minContextSize: Double
        get() {
            return min(sourceContextWidth, sourceContextHeight)
        }

    /**
     * Converts a radius given as a fraction of the smaller context side into source units, then
     * keeps the aspect ratio through setSourceRadius.
     */
    fun setSourceRadiusNormalized(radius: Double) {
        setSourceRadius((radius * minContextSize).toFloat())
    }

    /**
     * Sets the larger source side to radius and scales the other to keep the current
     * width-to-height ratio. Width 40 and height 20 give ratio 2, so radius 10 yields width 10 and
     * height 5. Width 20 and height 40 give ratio 0.5, so radius 10 yields width 5 and height 10.
     * Reading sourceWidth and sourceHeight may first re-derive them from the destination.
     */
    fun setSourceRadius(radius: Float) {
        // Width 0 with a positive height gives a finite ratio of 0. That case takes the else
        // branch below and yields width 0 and height radius.
        val ratio = sourceWidth / sourceHeight
        if (ratio.isFinite()) {
            if (sourceWidth >= sourceHeight) {
                setSourceWidth(radius)
                setSourceHeight(radius / ratio)
            } else {
                setSourceWidth(radius * ratio)
                setSourceHeight(radius)
            }
        } else {
            // on infinite (Height is zero) or on undefined (width and height is zero) width equals radius
            setSourceWidth(radius)
            setSourceHeight(radius)
        }
    }

    /**
     * Same aspect-preserving rule as setSourceRadius, applied to the raw destination size with no
     * normalization.
     */
    fun setDestinationRadius(radius: Float) {
        val ratio = destinationWidth / destinationHeight
        if (ratio.isFinite()) {
            if (destinationWidth >= destinationHeight) {
                setDestinationWidth(radius)
                setDestinationHeight(radius / ratio)
            } else {
                setDestinationWidth(radius * ratio)
                setDestinationHeight(radius)
            }
        } else {
            // on infinite (Height is zero) or on undefined (width and height is zero) width equals radius
            setDestinationWidth(radius)
            setDestinationHeight(radius)
        }
    }


    /**
     * Two-sided cache cell for array values. value holds the data, and updateFromRaw recomputes it
     * from the counterpart cell; it receives the current array so the array can be refilled in
     * place. onSet flags the counterpart after a direct write.
     */
    protected inner class CachedValue<in R, T>(rawValue: T,
            val updateFromRaw: (T) -> T,
            val onSet: () -> Unit) {
        var value: T = rawValue
        // true while the value has to be recalculated from its counterpart
        var valid: Boolean = true
    }

    /**
     * Float version of CachedValue. Each instance overrides calculate to map its partner cell's
     * stored value through one of the two transformations.
     */
    protected abstract inner class CachedFloat(rawValue: Float, val onSet: () -> Unit) {
        var value: Float = rawValue
        // true while the value has to be recalculated from its counterpart
        var valid: Boolean = true

        abstract fun calculate(rawValue: Float): Float
    }

    /**
     * Rotation and size cells come in source and destination pairs. Each onSet flags its partner,
     * and each calculate reads the partner's stored value rather than its getter, so refreshing
     * one side never starts a refresh of the other.
     */
    private val sourceRotationRaw = object : CachedFloat(0f, {
        destinationRotationRaw.valid = true
    }) {
        override fun calculate(rawValue: Float): Float {
            return inverseTransformation.mapRotation(destinationRotationRaw.value)
        }
    }

    /**
     * Recomputes only while flagged. The flag is cleared, then the mapped destination rotation is
     * stored. Later reads reuse that value until a destination write, updateTransformation or
     * reset flags the cell again.
     */
    val sourceRotation: Float
        get() {
            if (isAtomic) {
                lock.lock()
                try {
                    if (sourceRotationRaw.valid) {
                        sourceRotationRaw.valid = false
                        sourceRotationRaw.value = sourceRotationRaw.calculate(sourceRotationRaw.value)
                    }
                } finally {
                    lock.unlock()
                }
            } else {
                if (sourceRotationRaw.valid) {
                    sourceRotationRaw.valid = false
                    sourceRotationRaw.value = sourceRotationRaw.calculate(sourceRotationRaw.value)
                }
            }
            return sourceRotationRaw.value
        }

    /**
     * Same lazy refresh as sourceRotation; the width comes from the stored destination width
     * through the inverse's mapRadius.
     */
    val sourceWidth: Float
        get() {
            if (isAtomic) {
                lock.lock()
                try {
                    if (sourceWidthRaw.valid) {
                        sourceWidthRaw.valid = false
                        sourceWidthRaw.value = sourceWidthRaw.calculate(sourceWidthRaw.value)
                    }
                } finally {
                    lock.unlock()
                }
            } else {
                if (sourceWidthRaw.valid) {
                    sourceWidthRaw.valid = false
                    sourceWidthRaw.value = sourceWidthRaw.calculate(sourceWidthRaw.value)
                }
            }
            return sourceWidthRaw.value
        }


    /**
     * Same lazy refresh; the height is mapped on its own, through the same mapRadius call as the
     * width.
     */
    val sourceHeight: Float get() {
        if (isAtomic) {
            lock.lock()
            try {
                if (sourceHeightRaw.valid) {
                    sourceHeightRaw.valid = false
                    sourceHeightRaw.value = sourceHeightRaw.calculate(sourceHeightRaw.value)
                }
            } finally {
                lock.unlock()
            }
        } else {
            if (sourceHeightRaw.valid) {
                sourceHeightRaw.valid = false
                sourceHeightRaw.value = sourceHeightRaw.calculate(sourceHeightRaw.value)
            }
        }
        return sourceHeightRaw.value
    }

    private val sourceWidthRaw = object : CachedFloat(0f, {
        destinationWidthRaw.valid = true
    }) {
        override fun calculate(rawValue: Float): Float {
            return inverseTransformation.mapRadius(destinationWidthRaw.value)
        }
    }
    /**
     * Destination cells map their source partner forward through transformation, mirroring the
     * source cells above.
     */
    private val destinationRotationRaw = object : CachedFloat(0f, {
        sourceRotationRaw.valid = true
    }) {
        override fun calculate(rawValue: Float): Float {
            return transformation.mapRotation(sourceRotationRaw.value)
        }

    }
    private val destinationWidthRaw = object : CachedFloat(0f, {
        sourceWidthRaw.valid = true
    }) {
        override fun calculate(rawValue: Float): Float {
            return transformation.mapRadius(sourceWidthRaw.value)
        }

    }
    private val sourceHeightRaw = object : CachedFloat(0f, {
        destinationHeightRaw.valid = true
    }) {
        override fun calculate(rawValue: Float): Float {
            return inverseTransformation.mapRadius(destinationHeightRaw.value)
        }
    }
    private val destinationHeightRaw = object : CachedFloat(0f, {
        sourceHeightRaw.valid = true
    }) {
        override fun calculate(rawValue: Float): Float {
            return transformation.mapRadius(sourceHeightRaw.value)
        }
    }

    /**
     * Mirror of sourceRotation: a flagged destination rotation is mapped forward from the stored
     * source rotation.
     */
    val destinationRotation: Float
        get() {
            if (isAtomic) {
                lock.lock()

                try {
                    if (destinationRotationRaw.valid) {
                        destinationRotationRaw.valid = false
                        destinationRotationRaw.value = destinationRotationRaw.calculate(destinationRotationRaw.value)
                    }
                } finally {
                    lock.unlock()
                }
            } else {
                if (destinationRotationRaw.valid) {
                    destinationRotationRaw.valid = false
                    destinationRotationRaw.value = destinationRotationRaw.calculate(destinationRotationRaw.value)
                }
            }
            return destinationRotationRaw.value
        }

    /**
     * Mirror of sourceWidth, through the forward mapRadius.
     */
    val destinationWidth: Float
        get() {
            if (isAtomic) {
                lock.lock()
                try {
                    if (destinationWidthRaw.valid) {
                        destinationWidthRaw.valid = false
                        destinationWidthRaw.value = destinationWidthRaw.calculate(destinationWidthRaw.value)
                    }
                } finally {
                    lock.unlock()
                }
            } else {
                if (destinationWidthRaw.valid) {
                    destinationWidthRaw.valid = false
                    destinationWidthRaw.value = destinationWidthRaw.calculate(destinationWidthRaw.value)
                }
            }
            return destinationWidthRaw.value
        }

    /**
     * Mirror of sourceHeight, through the forward mapRadius.
     */
    val destinationHeight: Float
        get() {
            if (isAtomic) {
                lock.lock()
                try {
                    if (destinationHeightRaw.valid) {
                        destinationHeightRaw.valid = false
                        destinationHeightRaw.value = destinationHeightRaw.calculate(destinationHeightRaw.value)
                    }
                } finally {
                    lock.unlock()
                }
            } else {
                if (destinationHeightRaw.valid) {
                    destinationHeightRaw.valid = false
                    destinationHeightRaw.value = destinationHeightRaw.calculate(destinationHeightRaw.value)
                }
            }
            return destinationHeightRaw.value
        }

    val sourceY: Float
        get() {
            // y
            return sourcePosition[1]
        }

    val sourceX: Float
        get() {
            // x
            return sourcePosition[0]
        }

    /**
     * Larger of the two source sides. A non-finite side is skipped explicitly because
     * kotlin.math.max returns NaN when either argument is NaN. For example, width NaN and height 8
     * give 8.
     */
    val sourceRadius: Float
        get() {
            // r
            if (!sourceWidth.isFinite()) {
                return sourceHeight
            }
            if (!sourceHeight.isFinite()) {
                return sourceWidth
            }
            return max(sourceWidth, sourceHeight)
        }

    /**
     * Returns the internal array itself, refreshed if flagged. The position setters in this class
     * read it and then write into that same array.
     */
    private val sourcePosition: FloatArray
        get() {
            if (isAtomic) {
                lock.lock()
                try {
                    if (sourcePositionRaw.valid) {
                        sourcePositionRaw.valid = false
                        sourcePositionRaw.value = sourcePositionRaw.updateFromRaw(sourcePositionRaw.value)
                    }
                } finally {
                    lock.unlock()
                }
            } else {
                if (sourcePositionRaw.valid) {
                    sourcePositionRaw.valid = false
                    sourcePositionRaw.value = sourcePositionRaw.updateFromRaw(sourcePositionRaw.value)
                }
            }
            return sourcePositionRaw.value
        }

    val destinationX: Float
        get() {
            // x
            return destinationPosition[0]
        }
    val destinationY: Float
        get() {
            return destinationPosition[1]
        }

    /**
     * Same rule as sourceRadius, applied to the destination sides.
     */
    val destinationRadius: Float
        get() {
            // r
            if (!destinationWidth.isFinite()) {
                return destinationHeight
            }
            if (!destinationHeight.isFinite()) {
                return destinationWidth
            }
            return max(destinationWidth, destinationHeight)
        }

    /**
     * Mirror of sourcePosition; a flagged point is mapped forward from the stored source point.
     */
    private val destinationPosition: FloatArray
        get() {
            if (isAtomic) {
                lock.lock()
                try {
                    if (destinationPositionRaw.valid) {
                        destinationPositionRaw.valid = false
                        destinationPositionRaw.value = destinationPositionRaw.updateFromRaw(destinationPositionRaw.value)
                    }
                } finally {
                    lock.unlock()
                }
            } else {
                if (destinationPositionRaw.valid) {
                    destinationPositionRaw.valid = false
                    destinationPositionRaw.value = destinationPositionRaw.updateFromRaw(destinationPositionRaw.value)
                }
            }
            return destinationPositionRaw.value
        }

    /**
     * The normalized getters divide by the same scales the normalized setters multiply by: sizes
     * by the smaller context side, x by the context width, y by the context height.
     */
    val sourceHeightNormalized: Double
        get() {
            return sourceHeight / minContextSize
        }

    /**
     * For example, a source x of 250 in a 1000-wide context reads as 0.25.
     */
    val sourceXNormalized: Double
        get() {
            return sourcePosition[0] / sourceContextWidth
        }


    val sourceYNormalized: Double
        get() {
            return sourcePosition[1] / sourceContextHeight
        }

    val sourceRadiusNormalized: Double
        get() {
            return sourceRadius / minContextSize
        }

    val sourceWidthNormalized: Double
        get() {
            return sourceWidth / minContextSize
        }


    companion object : ObjectPool<TransformedVector>(1000, { TransformedVector() }) {
        @JvmStatic
        override fun obtain(): TransformedVector {
            return super.obtain()
        }
    }

    /**
     * Returns this instance to the companion pool.
     */
    override fun recycle() {
        Companion.recycle(this)
    }

    /**
     * Resets both transformations, restores a 1 x 1 context and flags every cell. Stored values,
     * isAtomic and parent are left as they are. The first read of any quantity then re-derives it
     * from its partner's stored value; for example, reading sourceWidth first maps the old
     * destination width through the reset inverse.
     */
    override fun reset() {
        inverseTransformation.reset()
        transformation.reset()
        sourceContextWidth = 1.0
        sourceContextHeight = 1.0
        sourceWidthRaw.valid = true
        sourceHeightRaw.valid = true
        sourcePositionRaw.valid = true
        sourceRotationRaw.valid = true
        destinationWidthRaw.valid = true
        destinationHeightRaw.valid = true
        destinationPositionRaw.valid = true
        destinationRotationRaw.valid = true
    }

    /**
     * Called by the JVM before collection; hands the instance to the pool's onFinalize.
     */
    protected fun finalize() {
        Companion.onFinalize(this)
    }

    /**
     * Builds the text through the public getters, so printing can refresh flagged cells as a side
     * effect.
     */
    override fun toString(): String {
        return "TransformedVector(" +
                "sourceContextWidth=$sourceContextWidth, " +
                "sourceContextHeight=$sourceContextHeight, " +
                "transformation=$transformation, " +
                "sourceRotationRaw=$sourceRotation, " +
                "destinationRotationRaw=$destinationRotation, " +
                "sourceRadiusRaw=$sourceRadius, " +
                "destinationRadiusRaw=$destinationRadius, " +
                "sourcePositionRaw=$sourcePosition, " +
                "destinationPositionRaw=$destinationPosition" +
                ")"
    }

    /**
     * Pattern shared by the single-value setters: store the value and clear the cell's own flag,
     * so its getter will not overwrite it. onSet then flags the counterpart for re-derivation.
     */
    fun setSourceWidth(widthX: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                sourceWidthRaw.value = widthX
                sourceWidthRaw.valid = false
                sourceWidthRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            sourceWidthRaw.value = widthX
            sourceWidthRaw.valid = false
            sourceWidthRaw.onSet()
        }
    }

    fun setSourceRotation(rotation: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                sourceRotationRaw.value = rotation
                sourceRotationRaw.valid = false
                sourceRotationRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            sourceRotationRaw.value = rotation
            sourceRotationRaw.valid = false
            sourceRotationRaw.onSet()
        }
    }

    fun setSourceHeight(heightY: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                sourceHeightRaw.value = heightY
                sourceHeightRaw.valid = false
                sourceHeightRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            sourceHeightRaw.value = heightY
            sourceHeightRaw.valid = false
            sourceHeightRaw.onSet()
        }
    }


    /**
     * Takes normalized source values and writes only source cells; destination values follow
     * lazily on their next read. A non-finite argument leaves that part unchanged. If only one of
     * width and height is finite, it is treated as a radius and the current aspect ratio is kept.
     * For example, in a 1000 x 500 context, width 0.2 with height NaN calls setSourceRadius(100),
     * and x 0.5 stores 500.
     */
    fun setSourceAndDestination(sourceX: Double, sourceY: Double,
            sourceWidth: Double, sourceHeight: Double,
            sourceRotation: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                // When both width and height are non-finite, none of these branches runs and the
                // size stays as it is.
                if (sourceWidth.isFinite() && sourceHeight.isFinite().not()) {
                    setSourceRadius((sourceWidth * minContextSize).toFloat())
                } else if (sourceWidth.isFinite().not() && sourceHeight.isFinite()) {
                    setSourceRadius((sourceHeight * minContextSize).toFloat())
                } else if (sourceWidth.isFinite() && sourceHeight.isFinite()) {
                    setSourceWidth((sourceWidth * minContextSize).toFloat())
                    setSourceHeight((sourceHeight * minContextSize).toFloat())
                }
                if (sourceRotation.isFinite()) {
                    setSourceRotation(sourceRotation)
                }
                if (sourceX.isFinite()) {
                    // Each axis is written on its own, so a non-finite Y keeps the current Y.
                    // Reading the getter first derives a flagged position from the destination.
                    sourcePosition
                    sourcePositionRaw.value[0] = (sourceX * sourceContextWidth).toFloat()
                    // Clearing the flag after the x write means the getter read in the y branch
                    // keeps this x instead of re-deriving the point.
                    sourcePositionRaw.valid = false
                    sourcePositionRaw.onSet()
                }
                if (sourceY.isFinite()) {
                    sourcePosition
                    sourcePositionRaw.value[1] = (sourceY * sourceContextHeight).toFloat()
                    sourcePositionRaw.valid = false
                    sourcePositionRaw.onSet()
                }
            } finally {
                lock.unlock()
            }
        } else {
            // Same steps as the locked branch, without the lock.
            if (sourceWidth.isFinite() && sourceHeight.isFinite().not()) {
                setSourceRadius((sourceWidth * minContextSize).toFloat())
            } else if (sourceWidth.isFinite().not() && sourceHeight.isFinite()) {
                setSourceRadius((sourceHeight * minContextSize).toFloat())
            } else if (sourceWidth.isFinite() && sourceHeight.isFinite()) {
                setSourceWidth((sourceWidth * minContextSize).toFloat())
                setSourceHeight((sourceHeight * minContextSize).toFloat())
            }
            if (sourceRotation.isFinite()) {
                setSourceRotation(sourceRotation)
            }
            if (sourceX.isFinite()) {
                // The read refreshes a flagged point first, so the axis that is not written keeps
                // its derived value.
                sourcePosition
                sourcePositionRaw.value[0] = (sourceX * sourceContextWidth).toFloat()
                sourcePositionRaw.valid = false
                sourcePositionRaw.onSet()
            }
            if (sourceY.isFinite()) {
                sourcePosition
                sourcePositionRaw.value[1] = (sourceY * sourceContextHeight).toFloat()
                sourcePositionRaw.valid = false
                sourcePositionRaw.onSet()
            }
        }
    }

    /**
     * Passing NaN as height selects the radius branch, so sourceRadius is a normalized radius that
     * keeps the aspect ratio. For example, 0.1 in a 1000 x 500 context sets the larger side to 50.
     */
    fun setSourceAndDestinationPartial(sourceX: Double, sourceY: Double,
            sourceRadius: Double,
            sourceRotation: Float) {
        setSourceAndDestination(sourceX, sourceY, sourceRadius, Double.NaN, sourceRotation)
    }

    /**
     * setSourceRect writes rotation and both axes with no finiteness check. For that reason the
     * defaults are the current values, read through the getters, rather than NaN. Width and height
     * go in as NaN, so the size is left unchanged.
     */
    fun setSource(
            sourceX: Float = this.sourceX,
            sourceY: Float = this.sourceY,
            rotation: Float = this.sourceRotation) {
        setSourceRect(sourceX, sourceY, Float.NaN, Float.NaN, rotation)
    }

    /**
     * Raw destination values. The NaN defaults make each omitted argument leave that part
     * unchanged. The radius goes in as width with NaN height, so it keeps the current aspect
     * ratio.
     */
    fun setDestination(
            destinationX: Float = Float.NaN,
            destinationY: Float = Float.NaN,
            destinationRadius: Float = Float.NaN,
            destinationRotation: Float = Float.NaN) {
        setDestinationRect(destinationX, destinationY, destinationRadius, Float.NaN, destinationRotation)
    }

    /**
     * Raw destination counterpart of setSourceAndDestination: non-finite parts are skipped, and a
     * lone finite side is treated as a radius.
     */
    fun setDestinationRect(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                if (width.isFinite() && height.isFinite().not()) {
                    setDestinationRadius(width)
                } else if (width.isFinite().not() && height.isFinite()) {
                    setDestinationRadius(height)
                } else if (width.isFinite() && height.isFinite()) {
                    setDestinationWidth(width)
                    setDestinationHeight(height)
                }
                if (rotation.isFinite()) {
                    setDestinationRotation(rotation)
                }
                // Records whether either axis was written, so the point is marked current and the
                // source point flagged only once, after both axes.
                var set = false
                if (x.isFinite()) {
                    // Reading the getter first derives a flagged position from the source.
                    destinationPosition
                    destinationPositionRaw.value[0] = x
                    set = true
                }
                if (y.isFinite()) {
                    destinationPosition
                    destinationPositionRaw.value[1] = y
                    set = true
                }
                if (set) {
                    destinationPositionRaw.valid = false
                    destinationPositionRaw.onSet()
                }
            } finally {
                lock.unlock()
            }
        } else {
            if (width.isFinite() && height.isFinite().not()) {
                setDestinationRadius(width)
            } else if (width.isFinite().not() && height.isFinite()) {
                setDestinationRadius(height)
            } else if (width.isFinite() && height.isFinite()) {
                setDestinationWidth(width)
                setDestinationHeight(height)
            }
            if (rotation.isFinite()) {
                setDestinationRotation(rotation)
            }
            var set = false
            if (x.isFinite()) {
                destinationPosition
                destinationPositionRaw.value[0] = x
                set = true
            }
            if (y.isFinite()) {
                destinationPosition
                destinationPositionRaw.value[1] = y
                set = true
            }
            if (set) {
                destinationPositionRaw.valid = false
                destinationPositionRaw.onSet()
            }
        }
    }


    /**
     * Only width and height follow the finite and radius rules here. Rotation, x and y are stored
     * as given, NaN included. The point is written directly without a getter read, since both axes
     * are replaced.
     */
    fun setSourceRect(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                if (width.isFinite() && height.isFinite().not()) {
                    setSourceRadius(width)
                } else if (width.isFinite().not() && height.isFinite()) {
                    setSourceRadius(height)
                } else if (width.isFinite() && height.isFinite()) {
                    setSourceWidth(width)
                    setSourceHeight(height)
                }
                setSourceRotation(rotation)
                sourcePositionRaw.value[0] = x
                sourcePositionRaw.value[1] = y
                sourcePositionRaw.valid = false
                sourcePositionRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            if (width.isFinite() && height.isFinite().not()) {
                setSourceRadius(width)
            } else if (width.isFinite().not() && height.isFinite()) {
                setSourceRadius(height)
            } else if (width.isFinite() && height.isFinite()) {
                setSourceWidth(width)
                setSourceHeight(height)
            }
            setSourceRotation(rotation)
            sourcePositionRaw.value[0] = x
            sourcePositionRaw.value[1] = y
            sourcePositionRaw.valid = false
            sourcePositionRaw.onSet()
        }
    }


    /**
     * Overwrites both axes, so no refresh is needed first; the source point is then flagged for
     * re-derivation.
     */
    fun setDestinationPosition(destinationX: Float, destinationY: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                destinationPositionRaw.value[0] = destinationX
                destinationPositionRaw.value[1] = destinationY
                destinationPositionRaw.valid = false
                destinationPositionRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            destinationPositionRaw.value[0] = destinationX
            destinationPositionRaw.value[1] = destinationY
            destinationPositionRaw.valid = false
            destinationPositionRaw.onSet()
        }
    }

    /**
     * Reads the current destination through the getters first, which maps it from the source if
     * flagged, then stores the shifted point. For example, (10, 20) with dX 5 and dY -4 becomes
     * (15, 16).
     */
    fun translateDestination(dX: Float, dY: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                val x = destinationX
                val y = destinationY
                destinationPositionRaw.value[0] = x + dX
                destinationPositionRaw.value[1] = y + dY
                destinationPositionRaw.valid = false
                destinationPositionRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            val x = destinationX
            val y = destinationY
            destinationPositionRaw.value[0] = x + dX
            destinationPositionRaw.value[1] = y + dY
            destinationPositionRaw.valid = false
            destinationPositionRaw.onSet()
        }
    }

    /**
     * Destination rotation, width and height setters follow the same store, clear and onSet
     * pattern as the source setters.
     */
    fun setDestinationRotation(rotation: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                destinationRotationRaw.value = rotation
                destinationRotationRaw.valid = false
                destinationRotationRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            destinationRotationRaw.value = rotation
            destinationRotationRaw.valid = false
            destinationRotationRaw.onSet()
        }
    }


    fun setDestinationWidth(width: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                destinationWidthRaw.value = width
                destinationWidthRaw.valid = false
                destinationWidthRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            destinationWidthRaw.value = width
            destinationWidthRaw.valid = false
            destinationWidthRaw.onSet()
        }
    }


    fun setDestinationHeight(height: Float) {
        if (isAtomic) {
            lock.lock()
            try {
                destinationHeightRaw.value = height
                destinationHeightRaw.valid = false
                destinationHeightRaw.onSet()
            } finally {
                lock.unlock()
            }
        } else {
            destinationHeightRaw.value = height
            destinationHeightRaw.valid = false
            destinationHeightRaw.onSet()
        }
    }

    /**
     * Installs a new source-to-destination mapping and source context size. Called with no
     * arguments, it gives a 1 x 1 context and a reset transformation.
     */
    fun updateTransformation(newTransformation: Transformation? = null, width: Double = 1.0, height: Double = 1.0) {
        if (isAtomic) {
            lock.lock()
            try {
                updateTransformationHelper(newTransformation, width, height)
            } finally {
                lock.unlock()
            }
        } else {
            updateTransformationHelper(newTransformation, width, height)
        }
    }

    /**
     * Int and Float overloads widen to Double and delegate.
     */
    fun updateTransformation(newTransformation: Transformation?, width: Int, height: Int) {
        updateTransformation(newTransformation, width * 1.0, height * 1.0)
    }

    fun updateTransformation(newTransformation: Transformation?, width: Float, height: Float) {
        updateTransformation(newTransformation, width * 1.0, height * 1.0)
    }

    /**
     * Runs under the caller's lock in atomic mode.
     */
    private fun updateTransformationHelper(newTransformation: Transformation?, width: Double, height: Double) {
        // Stored source values are not rescaled; only later normalized reads and writes use the
        // new size.
        sourceContextWidth = width
        sourceContextHeight = height
        if (newTransformation == null) {
            transformation.reset()
        } else {
            transformation.set(newTransformation)
        }
        // The inverse is recomputed from the transformation on every call, whether it was reset or
        // copied.
        transformation.invert(inverseTransformation)
        // Each destination flag becomes the opposite of its source flag, so the side written last
        // is kept and the other is re-derived through the new matrices. If the source width was
        // just set (flag false), the destination width is flagged and mapped forward on its next
        // read. If the source was flagged, the destination is marked current and the source is
        // mapped back through the new inverse. After reset, with both flagged, the destination is
        // kept.
        destinationWidthRaw.valid = sourceWidthRaw.valid.not()
        destinationHeightRaw.valid = sourceHeightRaw.valid.not()
        destinationPositionRaw.valid = sourcePositionRaw.valid.not()
        destinationRotationRaw.valid = sourceRotationRaw.valid.not()
    }

}
