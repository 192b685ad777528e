/*
 * Renders one image sticker as a textured, color-filtered quad over the edited image and lets the
 * user move, rotate and scale it by touch, with snapping. The bitmap is decoded by an inner worker
 * task at a resolution picked from the sticker's on-screen pixel area. A key derived from that
 * area decides whether a reload is worth doing. Touch handling writes normalized position,
 * rotation and size into the layer settings. The render request reads them back through the same
 * sprite-vector and bounds helpers. Loading is serialized by the isLoading flag: a request that
 * arrives mid-load sets needsRedraw, and redrawTask starts one more load once the current one has
 * finished.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.ceil
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.LayerTransformHelper
import ly.img.android.pesdk.backend.model.state.manager.StateChangeListener
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.gl.programs.ColorMatrixFilterProgram
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.max
import ly.img.android.pesdk.kotlin_extension.min
import ly.img.android.pesdk.ui.layer.CornerFrameLayer
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.TransformedVector

open class StickerLayer(stateHandler: StateHandler, protected val settings: ImageStickerLayerSettings) : GlLayer(stateHandler), StateChangeListener {

    /**
     * Used as the worker runnable's name; it includes this object's identity hash code so that
     * different sticker layers usually get different names.
     */
    protected open val rendererName: String = "StickerRenderer" + System.identityHashCode(this)

    /**
     * Holds the sprite pose at the start of a gesture; setTransformation sets it on the checkpoint
     * event and every later move is computed from it.
     */
    protected val spriteVector = TransformedVector()

    ////////////////////////////////////////////// TOUCH EVENTS ////////////////////////////////////
    protected val touchVector = TransformedVector()

    /**
     * Key of the most recently started load; -1 means none, and it forces the next loadBitmapCache
     * call past the tolerance check.
     */
    private var lastBitmapKey: Long = -1

    /**
     * Pixel-count key the loader reads to size the texture; it is written only by loadBitmapCache
     * just before the loader runs.
     */
    protected var currentBitmapKey: Long = -1
        private set

    /**
     * Pixel count of the source image, or Long.MAX_VALUE for vector sources.
     */
    protected var maxSize = Long.MAX_VALUE
        set(value) {
            field = value
        }

    /**
     * View bounds set by setBounds; a zero width makes updateSpriteSettings do nothing and a
     * non-positive size makes calculatePixelCount return 0, so no load starts before layout.
     */
    protected val bounds = Rect()

    protected open val bitmapLoader: ThreadUtils.WorkerThreadRunnable = BitmapLoadTask()

    protected open val renderSettings: LayerTransformHelper = LayerTransformHelper(
            defaultScale, scaleStepY, scaleStepX, moveStep, rotateStep, snapScale, snapRotation, snapAngles)

    /**
     * Runs after each finished load: it places the sprite if it has no position yet, then starts
     * the single load that was deferred while the previous one was running.
     */
    protected val redrawTask: ThreadUtils.MainThreadTask = object : ThreadUtils.MainThreadTask() {
        override fun run() {
            updateSpriteSettings()
            if (needsRedraw) {
                needsRedraw = false
                requestBitmapLoad()
            }
        }
    }

    /**
     * Executed after every preview render so the texture resolution follows the current zoom; if
     * the layer is still not ready it cancels itself and asks for another redraw.
     */
    private val finishTask: ThreadUtils.MainThreadTask = object : ThreadUtils.MainThreadTask() {
        override fun run() {
            loadBitmapCacheAsync()
            if (!isReady) {
                ThreadUtils.cancel(this)
                requestRedraw()
            }
        }
    }

    protected val uiLayer: CornerFrameLayer = CornerFrameLayer()

    protected var isLoading: Boolean = false

    /**
     * If true this means that the touch position is a edge and needs to be translated to the middle in pixel
     */
    protected var isEdgeSelected = false

    /**
     * True once a bitmap has been drawn into the texture; processRequest cancels rendering while
     * it is false.
     */
    protected var isReady: Boolean = false

    /**
     * Written on the main thread and read by tasks that may run on other threads, hence volatile;
     * true means a load was asked for while another was in progress.
     */
    @Volatile
    protected var needsRedraw: Boolean = false

    /**
     * Screen point of the sprite center saved when an edge handle is grabbed, reapplied as the
     * gesture's fixed center on each move.
     */
    protected var touchOffsetX: Float = 0.0F
    protected var touchOffsetY: Float = 0.0F

    protected open var imageWidth = 0
    protected open var imageHeight = 0

    protected lateinit var glTexture: GlTexture
    protected lateinit var glLayerRect: GlCanvas
    protected lateinit var glProgramSticker: ColorMatrixFilterProgram

    /**
     * Places the sprite on the main thread and asks for a first redraw as soon as the layer
     * exists.
     */
    init {
        setEnabled(true)
        Paint().apply {
            alpha = 255
            isFilterBitmap = true
            isAntiAlias = true
        }
        object : ThreadUtils.MainThreadTask() {
            override fun run() {
                updateSpriteSettings()
            }
        }.execute()
        requestRedraw()
    }

    /**
     * Area of the sprite's bounds under the current view transformation, rounded to a whole pixel
     * count; for example, a 300 by 200 sprite gives 60000.
     */
    private fun calculatePixelCount(): Long {
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return 0
        }

        val spriteBounds = obtainSpriteBounds(transformation)
        val w = (spriteBounds.width() * spriteBounds.height()).roundToLong()
        spriteBounds.recycle()
        return w
    }

    override val isInteractive: Boolean
        get() = false

    /**
     * Maps sprite-local coordinates, whose origin is the sprite center, to source space: it moves
     * to the sprite center, mirrors around that center when flipped, then rotates around it. The
     * flip comes before the rotation, so it mirrors along the sprite's own axis.
     */
    protected fun createSpriteTransformation(): Transformation {
        val spriteVector = obtainSpriteVector(null)
        val matrix = Transformation.obtain()
        matrix.postTranslate(spriteVector.sourceX, spriteVector.sourceY)
        if (settings.isHorizontalFlipped) {
            matrix.postScale(-1f, 1f, spriteVector.sourceX, spriteVector.sourceY)
        }
        matrix.postRotate(spriteVector.sourceRotation, spriteVector.sourceX, spriteVector.sourceY)
        spriteVector.recycle()
        return matrix
    }

    /**
     * Coalesces load requests: while a load runs it only marks needsRedraw. Otherwise it clears
     * lastBitmapKey so the tolerance check cannot skip the load.
     */
    protected open fun requestBitmapLoad() {
        if (isLoading) {
            needsRedraw = true
            return
        }
        lastBitmapKey = -1
        isLoading = false
        loadBitmapCacheAsync()
    }

    /**
     * Same reset as requestBitmapLoad, but decodes on the calling thread and returns whether a
     * load actually ran.
     */
    protected open fun loadBitmapNow(): Boolean {
        lastBitmapKey = -1
        isLoading = false
        return loadBitmapCacheSync()
    }

    /**
     * First placement for a new sticker: centered on the stage, radius three quarters of the
     * stage's shorter side, no rotation. For a 1000 by 800 stage the radius is 600. The sticker is
     * also flipped when the image itself is flipped horizontally.
     */
    protected fun updateSpriteSettings() {
        if (bounds.width() == 0 || !isReady) {
            return
        }
        if (!settings.hasInitialPosition()) {
            val spriteVector = obtainSpriteVector(transformation)
            editorShowState.let { state ->
                MultiRect.obtain().let {
                    state.getStageRect(transformation, it)
                    spriteVector.setDestination(it.centerX(), it.centerY(), Math.min(it.width(), it.height()) * 0.75F, 0F)
                    it.recycle()
                }
            }
            settings.setPosition(spriteVector.sourceXNormalized, spriteVector.sourceYNormalized, spriteVector.sourceRotation, spriteVector.sourceRadiusNormalized)
            spriteVector.recycle()
            if (stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped) {
                settings.flipHorizontal()
            }
        }
        requestRedraw()
    }

    /**
     * Syncs the corner-frame UI with the sprite's current screen position, rotation and size
     * before it is drawn or hit-tested.
     */
    protected fun updateUiLayer() {
        val sprite = TransformedVector.POOL.obtain()
        sprite.updateTransformationAtInts(transformation, bounds.width(), bounds.height())
        sprite.setDestination(settings.stickerX, settings.stickerY, settings.stickerSize, settings.stickerRotation)
        uiLayer.setTransformation(transformation)
        uiLayer.setPosition(sprite.sourceX, sprite.sourceY)
        uiLayer.setRotation(sprite.sourceRotation)
        obtainSpriteBounds(transformation).let { bounds ->
            uiLayer.setSize(bounds.width(), bounds.height())
            bounds.recycle()
        }
        sprite.recycle()
    }

    /**
     * Starts with a 1 by 1 canvas texture as a placeholder; the loader later resizes it to the
     * decoded size. When the base class allows it, the bitmap is loaded synchronously and that
     * result is returned; otherwise a load is queued and initialization reports success.
     */
    override fun initialize(): Boolean {
        isReady = false
        isLoading = false
        lastBitmapKey = -1
        glLayerRect = GlCanvas()
        glTexture = GlCanvasTexture(1, 1)
        glTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        glProgramSticker = ColorMatrixFilterProgram()
        glProgramSticker.setBlendingEnabled(true)

        return if (canLoadBitmap()) {
            loadBitmapNow()
        } else {
            requestBitmapLoad()
            true
        }
    }

    /**
     * Subscribes to settings events so onChanged can react to position, color filter, config and
     * revert changes.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    /**
     * Drops readiness and the last key so the next load is not skipped by the tolerance check.
     */
    override fun reset() {
        super.reset()
        isReady = false
        isLoading = false
        lastBitmapKey = -1
        requestRedraw()
    }

    override var editorShowState: EditorShowState
        get() = super.editorShowState
        set(editorShowState) {
            super.editorShowState = editorShowState
        }

    /**
     * Stores the source dimensions and passes their width to height ratio to the settings.
     */
    protected fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        settings.setAspect(width.toDouble() / height)
        requestRedraw()
    }

    /**
     * Screen-space rectangle of the sprite, shaped by the image's aspect ratio and the destination
     * radius. It starts centered on the origin, then is moved to the sprite center and mirrored if
     * flipped. It is rotated only when applyRotation is true. The caller must recycle the result.
     */
    protected fun obtainSpriteScreenBounds(applyRotation: Boolean = true): MultiRect {
        val spriteVector = obtainSpriteVector(transformation)
        val destinationBounds = MultiRect.obtainFitted(imageWidth.toDouble(), imageHeight.toDouble(), spriteVector.destinationRadius.toDouble(), spriteVector.destinationRadius.toDouble())
        destinationBounds.offset(-destinationBounds.centerX(), -destinationBounds.centerY())

        val transformation = Transformation.obtain()

        transformation.postTranslate(spriteVector.destinationX, spriteVector.destinationY)
        if (settings.isHorizontalFlipped) {
            transformation.postScale(-1f, 1f, spriteVector.destinationX, spriteVector.destinationY)
        }
        if (applyRotation) {
            transformation.postRotate(spriteVector.destinationRotation, spriteVector.destinationX, spriteVector.destinationY)
        }

        transformation.mapRect(destinationBounds)
        transformation.recycle()
        spriteVector.recycle()

        return destinationBounds
    }

    /**
     * In edit mode it draws snapping guides from both the unrotated and the rotated screen bounds,
     * then the corner frame. Every pooled object taken here is registered on tempMark, so one
     * recycle call returns all of them.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (settings.isInEditMode) {
            val tempMark = RecyclerMark.POOL.obtain()

            val spritePixelBounds = obtainSpriteScreenBounds(false)
            tempMark.recyclerList.add(spritePixelBounds)
            tempMark.register(spritePixelBounds)

            val spriteVectorCopy = obtainSpriteVector(this.transformation)
            tempMark.recyclerList.add(spriteVectorCopy)
            tempMark.register(spriteVectorCopy)

            val fixedSpritePixelBounds = obtainSpriteScreenBounds(true)
            tempMark.recyclerList.add(fixedSpritePixelBounds)
            tempMark.register(fixedSpritePixelBounds)
            editorShowState.let { state ->
                MultiRect.obtain(tempMark).let { cacheMap ->
                    state.getStageRect(transformation, cacheMap)
                    renderSettings.drawSnappingGuides(canvas, spriteVectorCopy, spritePixelBounds, fixedSpritePixelBounds, cacheMap)
                    tempMark.recycle()
                }
            }
            updateUiLayer()
            uiLayer.draw(canvas)
        }
    }

    /**
     * Returns a pooled vector that maps between the view's pixel space and the sprite's normalized
     * settings; a null transformation gives untransformed source coordinates. The caller must
     * recycle it.
     */
    protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
        val spriteVector = TransformedVector.POOL.obtain()
        spriteVector.updateTransformationAtInts(transformation, bounds.width(), bounds.height())
        spriteVector.setDestination(settings.stickerX, settings.stickerY, settings.stickerSize, settings.stickerRotation)
        return spriteVector
    }

    override fun setBounds(rect: Rect) {
        bounds.set(rect)
    }

    /**
     * Sprite rectangle centered on the origin, sized from the source radius and the image aspect.
     * Dimensions are raised to at least 1 so an image whose size is not yet known still gives a
     * finite rectangle. The caller must recycle it.
     */
    protected fun obtainSpriteBounds(transform: Transformation): MultiRect {
        val spriteVector = obtainSpriteVector(transform)
        val destination = MultiRect.obtainFitted(
                max(imageWidth.toDouble(), 1.0),
                max(imageHeight.toDouble(), 1.0),
                spriteVector.sourceRadius.toDouble(),
                spriteVector.sourceRadius.toDouble())
        destination.offset(-destination.centerX(), -destination.centerY())

        spriteVector.recycle()
        return destination
    }

    /**
     * Decides whether to start a decode and starts it. It refuses when the area is zero, when
     * initialize has not created the texture, or when an async load is already running. The key is
     * the pixel count clamped between maxCacheSize and the source's own pixel count, so a raster
     * sticker is never decoded larger than its source.
     */
    protected open fun loadBitmapCache(pixelCount: Long, sync: Boolean): Boolean {
        if (pixelCount == 0L) {
            return false
        }
        if (!this::glTexture.isInitialized) {
            return false
        }
        if (isLoading && !sync) {
            return false
        }

        var key = pixelCount
        key = MathUtils.clamp(key, maxCacheSize, maxSize)

        // A reload is skipped while the key changes by less than a one-pixel border around the texture.
        var bitmapKeyTolerance = glTexture.width + 2L
        bitmapKeyTolerance *= glTexture.height + 2L
        bitmapKeyTolerance -= glTexture.width * glTexture.height
        // Worked example: a 512 by 512 texture gives 514 times 514 minus 262144, which is 2052,
        // raised to the 16384 floor.
        bitmapKeyTolerance = max(bitmapKeyTolerance, maxCacheSize)

        // Only a ready layer with a recorded key can skip; for example, last key 100000 and new
        // key 110000 differ by 10000, under 16384, so no reload happens.
        if (isReady && lastBitmapKey >= 0 && Math.abs(key - lastBitmapKey) < bitmapKeyTolerance) {
            return false
        }
        // The flags are set before the loader runs, so a synchronous run, whose finishLoad clears
        // isLoading, still ends in a consistent state.
        isLoading = true
        currentBitmapKey = key
        lastBitmapKey = key
        if (sync) {
            bitmapLoader.run()
        } else {
            bitmapLoader.runAsync()
        }
        return true
    }

    protected open fun loadBitmapCacheAsync(pixelCount: Long = calculatePixelCount()) = loadBitmapCache(pixelCount, false)

    protected open fun loadBitmapCacheSync(pixelCount: Long = calculatePixelCount()) = loadBitmapCache(pixelCount, true)

    /**
     * A config change invalidates the sticker source before reloading, so the source is not reused
     * as it was; a revert reloads and redraws.
     */
    override fun onChanged(event: String) {
        when (event) {
            "ImageStickerLayerSettings.PLACEMENT_INVALID", "ImageStickerLayerSettings.POSITION", "ImageStickerLayerSettings.EDIT_MODE" -> requestRedraw()
            "ImageStickerLayerSettings.COLOR_FILTER" -> requestRedraw()
            "ImageStickerLayerSettings.STATE_REVERTED" -> {
                requestBitmapLoad()
                requestRedraw()
            }
            "ImageStickerLayerSettings.CONFIG" -> {
                settings.stickerConfig.stickerSource.invalidate()
                requestBitmapLoad()
            }
        }
    }

    /**
     * Gesture handling in edit mode. On the checkpoint event it records the start pose, detects
     * whether an edge handle was hit and applies start snapping. On release it clears snapping
     * state. For every other event it rebuilds touchVector from the start pose, applies the total
     * transform difference, snaps it, clamps the center into the stage, and saves the result to
     * the settings. Pooled objects go on recycleMark, which is recycled and followed by a redraw
     * even outside edit mode.
     */
    override fun setTransformation(event: TouchEvent) {
        val recycleMark = RecyclerMark.POOL.obtain()
        if (settings.isInEditMode) {
            updateUiLayer()
            spriteVector.updateTransformationAtInts(transformation, bounds.width(), bounds.height())
            touchVector.updateTransformationAtInts(transformation, bounds.width(), bounds.height())

            val screenBounds = obtainSpriteScreenBounds()
            recycleMark.recyclerList.add(screenBounds)
            recycleMark.register(screenBounds)

            editorShowState.let { state ->
                MultiRect.obtain(recycleMark).let { cacheMap ->
                    state.getStageRect(transformation, cacheMap)

                    if (event.isCheckpoint) {
                        spriteVector.setDestination(settings.stickerX, settings.stickerY, settings.stickerSize, settings.stickerRotation)
                        // An edge handle means scaling or rotating around the sprite center, so
                        // the center is fixed as the gesture pivot instead of the midpoint between
                        // fingers.
                        isEdgeSelected = uiLayer.findChildAt(event.screenEvent.getPosition(0)) is EdgeUIElement

                        if (isEdgeSelected) {
                            touchOffsetX = spriteVector.destinationX
                            touchOffsetY = spriteVector.destinationY
                            event.screenEvent.setFixedCenterPoint(touchOffsetX, touchOffsetY)
                        }

                        val diff = event.screenEvent.obtainTransformDifference()
                        recycleMark.recyclerList.add(diff)
                        recycleMark.register(diff)

                        val radians = diff.angle

                        spriteVector.setDestination(
                                renderSettings.snapXOnStart(spriteVector.destinationX, cacheMap, screenBounds),
                                renderSettings.snapYOnStart(spriteVector.destinationY, cacheMap, screenBounds),
                                rotation = renderSettings.snapRotationOnStart(spriteVector.destinationRotation, radians))

                        renderSettings.resetSnapping()
                    } else if (event.isRelease) {
                        renderSettings.resetSnapping()
                    } else {

                        if (isEdgeSelected) {
                            event.screenEvent.setFixedCenterPoint(touchOffsetX, touchOffsetY)
                        }

                        touchVector.setDestination(
                                spriteVector.destinationX,
                                spriteVector.destinationY,
                                spriteVector.destinationRadius,
                                spriteVector.destinationRotation)

                        val diff = event.screenEvent.obtainTransformDifference()
                        recycleMark.recyclerList.add(diff)
                        recycleMark.register(diff)
                        touchVector.translateDestination(diff.xDiff, diff.yDiff)

                        touchVector.setDestinationRotation(touchVector.destinationRotation + diff.angleDiff)
                        touchVector.setDestinationRadius(touchVector.destinationRadius * diff.scale)

                        // Rotation snapping gets a flag that is true for multi-finger gestures or
                        // edge-handle drags, the cases where rotation can change.
                        touchVector.setDestinationRotation(renderSettings.snapRotation(touchVector.destinationRotation, diff.angle, event.pointerCount > 1 || isEdgeSelected))
                        touchVector.setDestinationPosition(
                                renderSettings.snapX(touchVector.destinationX, cacheMap, screenBounds),
                                renderSettings.snapY(touchVector.destinationY, cacheMap, screenBounds))

                        // Keeps the sticker center inside the stage rectangle even after snapping.
                        touchVector.setDestinationPosition(
                                MathUtils.clamp(touchVector.destinationX, cacheMap.getLeft(), cacheMap.getRight()),
                                MathUtils.clamp(touchVector.destinationY, cacheMap.getTop(), cacheMap.getBottom()))

                        // save changes
                        settings.setPosition(touchVector.sourceXNormalized, touchVector.sourceYNormalized, touchVector.sourceRotation, touchVector.sourceRadiusNormalized)
                        // Moves the stored start pose by the snap offset, so the next move starts
                        // from where snapping placed the sprite.
                        if (renderSettings.hasSnapOffset()) {
                            spriteVector.translateDestination(renderSettings.snapOffsetX, renderSettings.snapOffsetY)
                        }
                    }
                }
            }

        }
        recycleMark.recycle()
        requestRedraw()

    }

    /**
     * Draws the sprite into the requested region by chaining its local-to-source transform with
     * the request transform. The stage rectangle is passed to the program as center and size
     * fractions of the output region, along with the background color and pixel aspect. Final
     * renders first decode synchronously at the exact output pixel area, so exports use the export
     * resolution. Preview renders queue finishTask to re-evaluate the resolution afterwards.
     */
    override fun processRequest(requested: Requested) {
        if (!isReady) {
            cancelRender()
            return
        }

        val requestTransformation = requested.transformation
        val spriteOutputPixel = requested.region

        val renderTransformation = createSpriteTransformation()
        renderTransformation.postConcat(requestTransformation)

        val outputBounds = obtainSpriteBounds(requestTransformation)

        glLayerRect.setShape(outputBounds, renderTransformation, spriteOutputPixel)

        val borderLeft: Float
        val borderTop: Float
        val borderWidth: Float
        val borderHeight: Float
        val pixelAspect: Float
        MultiRect.obtain().let { stageRect ->
            editorShowState.let { state ->
                state.getStageRect(requested.transformation, stageRect)
                glLayerRect.setTextureRegion(outputBounds, renderTransformation, stageRect)

                renderTransformation.recycle()

                borderLeft = stageRect.centerX() / spriteOutputPixel.width()
                borderTop = stageRect.centerY() / spriteOutputPixel.height()
                borderWidth = stageRect.width() / spriteOutputPixel.width()
                borderHeight = stageRect.height() / spriteOutputPixel.height()

                pixelAspect = spriteOutputPixel.effectiveRatio.toFloat()
                outputBounds.recycle()
                stageRect.recycle()
            }
        }

        if (!requested.isPreviewMode) {
            obtainSpriteBounds(requestTransformation).let {
                loadBitmapCacheSync((it.width() * it.height()).roundToLong())
                it.recycle()
            }
        }
        val texture = glTexture

        // An image texture that is not yet loaded cannot be drawn, so this frame is cancelled and
        // the layer stays not ready until a later load succeeds.
        if (texture is GlImageTexture && !texture.isLoaded) {
            cancelRender()
            isReady = false
        } else {
            glProgramSticker.let {
                it.useProgram(glTexture.textureType)

                glLayerRect.enable(it)
                it.bindImage(glTexture)
                it.setColorMatrix(settings.colorMatrix)

                it.setOutsideLineColor(backgroundColor)
                it.setOutsideLineAspect(pixelAspect)
                it.setOutsideRangeRect(borderLeft, borderTop, borderWidth, borderHeight)

                glLayerRect.draw()
                glLayerRect.disable()
            }
        }

        if (requested.isPreviewMode) {
            finishTask.execute()
        }
    }

    /**
     * Maps the first touch point into sprite-local coordinates with the inverse sprite transform,
     * then tests it against the origin-centered sprite bounds enlarged by ten times touchRadius.
     */
    protected fun isTouchingSprite(touchEvent: TouchEvent): Boolean {
        val matrix = createSpriteTransformation()
        val inverse = matrix.createInverse()
        val position = touchEvent.getPosition(0)
        inverse.mapPoints(position)
        inverse.recycle()
        matrix.recycle()

        obtainSpriteBounds(transformation).let {
            it.inflate(touchRadius * 10)

            val contains = it.contains(position[0], position[1])
            it.recycle()
            return contains
        }
    }

    /**
     * A touch on a sticker that is still waiting for a valid placement places it and reloads its
     * bitmap as a side effect.
     */
    override fun canApply(touchEvent: TouchEvent): Boolean {
        val isTouching = isTouchingSprite(touchEvent)
        if (isTouching) {
            if (settings.isPlacementPending && settings.isPlacementInvalid) {
                settings.placeSticker()
                requestBitmapLoad()
            }
        }
        return isTouching
    }

    companion object {

        /**
         * Opaque dark gray as RGBA floats, handed to the program as the outside line color.
         */
        private val backgroundColor = floatArrayOf(24 / 255F, 24 / 255F, 24 / 255F, 1f) // background

        /**
         * Lower limit for the load key and for the reload tolerance, so even tiny stickers get at
         * least this many texture pixels.
         */
        @JvmField
        var maxCacheSize = 16384L

        @JvmField
        var defaultScale = 10f

        private var scaleStepX = 0.05f
        private var scaleStepY = 0.05f
        private var moveStep = 0.05f
        private var rotateStep = 0.05f
        private var snapRotation = true
        private var snapScale = true

        /**
         * Snap targets every 45 degrees; both 0 and 360 are listed.
         */
        @JvmField
        var snapAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * Refers to the same array instance as snapAngles, so a change to an element through one
         * is seen through the other.
         */
        @JvmField
        var defaultSnapAngles = snapAngles
    }

    /**
     * Decodes the sticker into the GL canvas texture, either on a worker thread through runAsync
     * or on the caller's thread through run. run takes the object monitor and a lock and snapshots
     * the current sticker config before loading.
     */
    protected inner class BitmapLoadTask : ThreadUtils.WorkerThreadRunnable(rendererName) {
        private var stickerAsset: ImageStickerAsset? = null
        private val paint = Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }
        private val lock = ReentrantLock()

        @Synchronized
        override fun run() {
            lock.lock()
            try {
                stickerAsset = settings.stickerConfig
                loadBitmap()
                finishLoad()
            } finally {
                lock.unlock()
            }
        }

        /**
         * Texture size keeps the source aspect and covers about max(currentBitmapKey,
         * maxCacheSize) pixels, with each side capped at 2048. Example: key 40000 and a 400 by 200
         * source give ratio 2, width floor(sqrt(80000)) = 282 and height floor(sqrt(20000)) = 141.
         * The source pixel count stored in maxSize limits later keys; vector sources have no
         * limit.
         */
        @Synchronized
        fun loadBitmap() {
            val usedMaxCacheSize = max(currentBitmapKey, maxCacheSize)
            val asset = stickerAsset
            if (asset == null) {
                cancelRender()
                return
            }
            val source: ImageSource = asset.stickerSource
            source.setContext(stateHandler.context)

            val imageSize: ImageSize = source.size

            val sourceSize = intArrayOf(imageSize.width, imageSize.height)

            setImageSize(sourceSize[0], sourceSize[1])

            maxSize = if (source.isVector) {
                Long.MAX_VALUE
            } else {
                ceil((sourceSize[0] * sourceSize[1]).toDouble()).toLong()
            }

            val ratio = sourceSize[0].toDouble() / sourceSize[1]

            val maxWidth = min(sqrt(usedMaxCacheSize * ratio).toInt(), 2048)
            val maxHeight = min(sqrt(usedMaxCacheSize / ratio).toInt(), 2048)

            // The bitmap is stretched over the whole resized texture after clearing it to
            // transparent, and is recycled once drawn.
            val spriteBitmap: Bitmap? = source.getBitmap(maxWidth, maxHeight, true)

            if (spriteBitmap == null) {
                cancelRender()
            } else {
                val tex = glTexture as GlCanvasTexture
                tex.setSize(maxWidth, maxHeight)
                val wasSuccessful = tex.lockCanvas()?.let { canvas ->
                    try {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        val bitmapBound = MultiRect.obtain(0, 0, maxWidth, maxHeight)
                        canvas.drawBitmap(spriteBitmap, null, bitmapBound, paint)

                        bitmapBound.recycle()
                        spriteBitmap.recycle()
                    } finally {
                        tex.unlockCanvas()
                    }
                    true
                } ?: false
                // isReady reflects whether the canvas could be locked and drawn; when decoding
                // returns null, rendering is cancelled and isReady keeps its previous value.
                if (!wasSuccessful) {
                    cancelRender()
                }

                isReady = wasSuccessful
            }
        }

        /**
         * Clears isLoading before executing redrawTask, so a load deferred through needsRedraw can
         * start immediately.
         */
        fun finishLoad() {
            isLoading = false
            redrawTask.execute()
            requestRedraw()
        }
    }

}
