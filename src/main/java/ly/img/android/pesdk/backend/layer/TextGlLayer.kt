/*
 * Renders a text sticker in the GL pipeline and handles the touch gestures that move, rotate,
 * scale and resize it. Position, box width, text size and rotation live in TextLayerSettings; each
 * geometry helper turns them into a pooled TransformedVector and derives rects or matrices from
 * the TextLayout bounds, where 1000 layout units equal the text size. Texture content flows from
 * refreshTexture to loadBitmapCache to requestTextureSize to TextureRefreshTask, which draws into
 * glTexture under renderLock and then invokes afterRenderCallback. While one refresh runs,
 * refreshRunning and refreshHasBeenCalled collapse further requests into a single follow-up.
 * onDrawLayer either samples that cached texture in preview mode or paints the text straight into
 * a texture covering the requested region, and pooled rects, vectors and matrices are recycled by
 * their caller, mostly through a RecyclerMark.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.opengl.GLES20
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.LayerTransformHelper
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateChangeListener
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.backend.operator.rox.models.RequestedBounds
import ly.img.android.pesdk.backend.text.TextLayout
import ly.img.android.pesdk.kotlin_extension.atLeast
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.LayerGroup
import ly.img.android.pesdk.utils.IntMath
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.RotationMath
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Text layer that handles rendering of text and user interaction for this layer
 */
open class TextGlLayer(
    stateHandler: StateHandler,
    /** Holds the text specific settings */
    internal val textSettings: TextLayerSettings
) : GlLayer(stateHandler), StateChangeListener {

    /**
     * Looked up lazily from the state handler on first use; supplies the crop rect for onDrawLayer
     * and the flip state for default placement.
     */
    private val transformSettings: TransformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java) as TransformSettings
    }
    /**
     * Resolved lazily; only read to get imageSize.
     */
    private val loadState: LoadState by lazy {
        this.stateHandler.getStateModel(LoadState::class.java) as LoadState
    }

    /**
     * Unique per layer instance through the identity hash, and passed as both name and worker name
     * of textureRefreshTask.
     */
    private val rendererName = "TextRenderer" + System.identityHashCode(this)

    /**
     * startVector, spriteVector and lastVector are reused across calls: spriteVector keeps the
     * values captured at touch start, startVector receives the values computed for the current
     * move (and serves as scratch in applyFontSizeToSprite), and lastVector keeps the handle
     * position and width while resizing.
     */
    private val startVector = TransformedVector()

    private val spriteVector = TransformedVector()

    private val lastVector = TransformedVector()

    /**
     * Passed to every updateTransformation call so vectors can convert between the relative values
     * in the settings and image coordinates.
     */
    private val imageSize: ImageSize by lazy { loadState.imageSize }

    /**
     * Texture size last chosen by requestTextureSize, each side within 128..2048; read by
     * TextureRefreshTask when it sizes glTexture.
     */
    internal val textureSize: IntArray = intArrayOf(0, 0)

    /**
     * Last requested texture size. A zero in either slot marks it unset, so the next
     * requestTextureSize always counts as changed; glSetup, glRelease and every non-deferred
     * refreshTexture reset it.
     */
    private val requestedSquare: IntArray = intArrayOf(0, 0)

    /**
     * Live layout used on the main thread; off the main thread and in the texture draws its
     * workerSafe copy is used instead.
     */
    internal val textLayouter = TextLayout()

    /**
     * Fills the rect behind the text with the config's background colour; it is mutated inside
     * drawTextWithOutline, which is synchronized.
     */
    private val backgroundPaint = Paint()

    /**
     * Holds the edit-mode handles; updateSpriteLayout positions them and onMotionEvent hit-tests
     * them.
     */
    private val uiLayer = LayerGroup()

    /**
     * Built once from the companion defaults, so reassigning those fields later only affects
     * layers created afterwards.
     */
    private val layerTransformHelper = LayerTransformHelper(
        defaultStrokeWidth,
        defaultSpacing,
        defaultLineSpacing,
        defaultPaddingTop,
        defaultPaddingBottom,
        defaultSelectable,
        defaultVisible,
        defaultRotationAngles
    )

    /**
     * Shared by both draw paths: TextureRefreshTask fills it with the cached sprite and the
     * full-quality path of onDrawLayer repaints it for the requested region. Linear filtering
     * smooths the scaling between texture and screen.
     */
    internal val glTexture: GlCanvasTexture by GlLayerBase.Holder {
        GlCanvasTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    private val glLayerRect: GlLayerRect by GlLayerBase.Holder(::GlLayerRect)

    private val glProgramSticker: GlProgramStickerDraw by GlLayerBase.Holder(::GlProgramStickerDraw)

    /**
     * Held by TextureRefreshTask for the whole time it draws into glTexture and runs its callback.
     */
    internal val renderLock = ReentrantLock()

    /**
     * Run directly on the calling thread for forced requests, otherwise handed to invoke() by
     * requestTextureSize.
     */
    private val textureRefreshTask = TextureRefreshTask(rendererName, rendererName, this)

    /**
     * Invoked from TextureRefreshTask's finally block after every refresh attempt. It redraws,
     * then replays a refresh that was requested while refreshRunning was set; the flag is cleared
     * before refreshTexture so a request made during that replay marks a new follow-up.
     */
    internal val afterRenderCallback = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            render()

            if (refreshHasBeenCalled) {
                refreshHasBeenCalled = false
                refreshTexture()
            }
        }
    }

    /**
     * Lets onDrawLayer trigger loadBitmapCache through a MainThreadRunnable after each preview
     * draw, so the cache size keeps following the sprite size.
     */
    private val loadBitmapCacheTask = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            loadBitmapCache()
        }
    }

    /**
     * Each layer gets its own FontLoader name from the identity hash; the task is invoked once
     * from init.
     */
    private val fontLoaderTask = ("FontLoader_" + System.identityHashCode(this)).let {
        FontLoaderTask(it, it, this)
    }

    /**
     * Filtering is switched on in init so the quarter-size outline bitmap is smoothed when
     * drawTextWithOutline stretches it back to full size.
     */
    private val bitmapPaint = Paint()

    /**
     * True when the current gesture started on the width handle or on an EdgeUIElement; the
     * gesture centre is then pinned to the sprite centre.
     */
    private var transformActive: Boolean = false

    /**
     * True only while the width handle is dragged; move events then change the box width instead
     * of position, scale and rotation.
     */
    private var gestureScaling = false

    /**
     * Set by TextureRefreshTask after drawing and cleared by onDrawLayer when glTexture is not
     * ready; while false, preview draws are skipped.
     */
    internal var textureReady = false

    /**
     * Set when refreshTexture is called during a running refresh and consumed by
     * afterRenderCallback. Volatile, as the refresh state is shared with the worker task.
     */
    @Volatile
    private var refreshHasBeenCalled = false

    /**
     * True from the start of refreshTexture until the refresh finishes or turns out unnecessary;
     * loadBitmapCache, requestTextureSize, TextureRefreshTask, glSetup and glRelease clear it so
     * later refreshes are not deferred forever.
     */
    @Volatile
    internal var refreshRunning = false

    /**
     * Decides whether drawTextWithOutline adds the quarter-resolution outline pass; only true when
     * fontFallbackEnabled is set and TextLayout.requiresOutline accepts the current text.
     */
    private var needsOutline = false

    /**
     * Screen position of the sprite centre at touch start, applied again as fixed centre on every
     * move while transformActive.
     */
    private var lastPositionX = 0f

    private var lastPositionY = 0f

    init {
        setWillDrawUi(true)
        // Font loading starts at construction; its completion calls refreshTexture(false), which
        // is deferred if a refresh is already running.
        fontLoaderTask.invoke()

        bitmapPaint.isFilterBitmap = true
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Registered only while attached, so onStateChanged no longer fires once the layer is
        // detached.
        textSettings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        textSettings.removeCallback(this)
    }

    companion object {
        /**
         * Chooses how refreshTexture lays out text after a font or text change: true turns on
         * native metrics and measures the box width anew, false keeps the stored width.
         */
        @JvmField
        var useNativeMetrics: Boolean = true

        /** Background colour handed to the sticker program */
        @JvmField
        var backgroundColor = floatArrayOf(0.09411765f, 0.09411765f, 0.09411765f, 1.0f)

        /**
         * Snap angles in degrees, one every 45 degrees.
         */
        @JvmField
        var defaultRotationSteps = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * Refers to the same array object as defaultRotationSteps, so changing an element of one
         * shows in the other, while reassigning either field does not.
         */
        @JvmField
        var defaultRotationAngles = defaultRotationSteps

        @JvmField
        var defaultStrokeWidth = 10f

        @JvmField
        var defaultSpacing = 0.05f

        @JvmField
        var defaultLineSpacing = 0.05f

        @JvmField
        var defaultPaddingTop = 0.05f

        @JvmField
        var defaultPaddingBottom = 0.05f

        @JvmField
        var defaultVisible = true

        @JvmField
        var defaultSelectable = true

        /**
         * While false, needsOutline stays false whatever the text, so no outline pass is drawn.
         */
        @JvmField
        var fontFallbackEnabled = false
    }

    /**
     * Called from setImageRect: copies typeface, alignment and text into the layout, then either
     * keeps the stored box width or, for settings not yet initialized, places the text at its
     * default spot, before refreshing the texture.
     */
    private fun reloadTextConfig() {
        val config = textSettings.stickerConfig

        val text = config.text

        textLayouter.apply {
            val paint = textPaint
            paint.typeface = config.typeface
            paint.textAlign = config.align
            setText(text, false, paint)
        }
        needsOutline = fontFallbackEnabled && TextLayout.requiresOutline(text)

        // Initialized settings already carry a width, which the layout takes over; otherwise
        // applySpriteTransform sets position, size and a measured width.
        if (textSettings.isInitialized) {
            applyTextSpacing()
        } else {
            applySpriteTransform()
        }
        textLayouter.invalidate()

        // Not forced, so while a refresh is already running this only marks a follow-up.
        refreshTexture()
    }

    /**
     * Creates the bounds of the text layout, using a worker safe copy outside of the main thread
     */
    private fun createTextBounds(): MultiRect {
        // Off the main thread the workerSafe copy is measured instead of the live layout. The
        // returned rect is pooled and must be recycled by the caller.
        return if (ThreadUtils.isMainThread()) {
            MultiRect.obtain().also {
                textLayouter.getTextBounds(it)
            }
        } else {
            val workerSafe = textLayouter.workerSafe
            MultiRect.obtain().also {
                workerSafe.getTextBounds(it)
            }
        }
    }

    private val textConfig: TextStickerConfig
        get() {
            return textSettings.stickerConfig
        }

    /**
     * A new GL context starts with no refresh running and no requested size, so the first size
     * request always counts as changed.
     */
    override fun glSetup(): Boolean {
        refreshRunning = false
        requestedSquare[0] = 0
        requestedSquare[1] = 0
        return true
    }

    /**
     * Forced so the refresh bypasses both the running check and the setup check in loadBitmapCache
     * and requestTextureSize.
     */
    override fun afterGlSetupDone() {
        ThreadUtils.runOnMainThread {
            refreshTexture(true)
        }
    }

    override fun glRelease() {
        super.glRelease()
        refreshRunning = false
        requestedSquare[0] = 0
        requestedSquare[1] = 0
        // Clears the refresh state the same way as glSetup, then requests a redraw.
        render()
    }

    /**
     * Create a matrix which places the sprite in image coordinates
     */
    protected fun createSpriteTransformation(): Transformation {
        // No matrix is passed, since only the source values are read.
        val spriteVector = obtainSpriteVector(null)

        // Maps sprite-local coordinates, centred on the origin, into image space: move to the
        // position, mirror around it when flipped, then rotate around it.
        return Transformation.obtain().apply {
            postTranslate(spriteVector.sourcePositionX, spriteVector.sourcePositionY)
            if (textSettings.isHorizontalFlipped) {
                postScale(-1f, 1f, spriteVector.sourcePositionX, spriteVector.sourcePositionY)
            }
            postRotate(
                spriteVector.sourceRotation,
                spriteVector.sourcePositionX,
                spriteVector.sourcePositionY
            )
        }.also {
            spriteVector.recycle()
        }
    }

    /**
     * Places the text at its default position inside the visible image area
     */
    protected fun applySpriteTransform() {
        // Everything registered with the pool is recycled together at the end.
        val pool = RecyclerMark.obtain()

        val imageRect = showState.obtainVisibleImageRect()
        pool.recyclables.add(imageRect)
        pool.register(imageRect)

        val spriteVector = obtainSpriteVector(transformation)
        pool.recyclables.add(spriteVector)
        pool.register(spriteVector)

        // Default placement: centre of the visible image, box width 75% and text size 5% of its
        // shorter side, no rotation. Example: a 1000x800 rect at the origin gives position (500,
        // 400), width 600 and text size 40.
        spriteVector.setValues(imageRect.centerX(),
                imageRect.centerY(),
                0.75f * min(imageRect.getWidth(), imageRect.getHeight()),
                min(imageRect.getWidth(), imageRect.getHeight()) * 0.05f,
                0f)

        textSettings
            .setPosition(spriteVector.sourceRelativePositionX,
                spriteVector.sourceRelativePositionY,
                spriteVector.sourceRotation,
                spriteVector.sourceRelativeTextSize,
                spriteVector.sourceRelativeScale)

        // A horizontally flipped image also flips the newly placed text.
        if (transformSettings.isHorizontalFlipped) textSettings.flipHorizontal()

        // Replaces the default box width with one measured from the text.
        applyFontSizeToSprite()

        pool.recycle()
    }

    /**
     * Calculates the bounds of the sprite on screen
     *
     * @param rotationEnabled whether the sprite rotation is applied to the bounds
     */
    protected fun obtainSpriteScreenBounds(rotationEnabled: Boolean = true): MultiRect {

        // Destination values are used, so the result is in screen coordinates; the caller recycles
        // it.
        val spriteVector = obtainSpriteVector(transformation)
        val spriteBounds = createTextBounds()

        // Layout units are per 1000 of text size: destination text size 500 scales a 400-unit wide
        // layout to 200.
        val fontSize = spriteVector.destinationTextSize / 1000f

        // Shifts by half the right and bottom edges, which centres the layout on the origin when
        // its bounds start at zero.
        spriteBounds.offset(-spriteBounds.getRight() / 2f,
            -spriteBounds.getBottom() / 2f)

        spriteBounds.addMargin(getLineHeightScale())
        spriteBounds.scale(
            fontSize
        )

        // Centres again after margin and scaling so the mapping below puts the box centre exactly
        // on the sprite position.
        spriteBounds.offset(-spriteBounds.centerX(), -spriteBounds.centerY())

        Transformation.obtain().apply {
            postTranslate(spriteVector.destinationPositionX, spriteVector.destinationPositionY)
            if (textSettings.isHorizontalFlipped) {
                postScale(-1f, 1f, spriteVector.destinationPositionX, spriteVector.destinationPositionY)
            }
            // Without rotation the box stays axis-aligned; onDrawUI passes both forms to the
            // snapping guides.
            if (rotationEnabled) {
                postRotate(spriteVector.destinationRotation, spriteVector.destinationPositionX, spriteVector.destinationPositionY)
            }
            mapRect(spriteBounds)
            recycle()
        }
        spriteVector.recycle()
        return spriteBounds
    }

    /**
     * Margin around the text bounds: a fifth of the layout line height, e.g. 10 for a line height
     * of 50.
     */
    private fun getLineHeightScale() = textLayouter.lineHeight / 5

    internal fun refreshTexture(force: Boolean = false) {
        // While a refresh runs, unforced calls only set refreshHasBeenCalled and
        // afterRenderCallback replays one refresh later, so many calls collapse into one.
        if (refreshRunning && !force) {
            refreshHasBeenCalled = true
        } else {
            refreshRunning = true
            // Clears the last requested size so requestTextureSize treats the coming request as
            // changed.
            requestedSquare[0] = 0
            requestedSquare[1] = 0

            textLayouter.textPaint.apply {
                // Compared with the layout's current state so the text is only set again when font
                // or text really changed.
                val reloadFont = typeface != textConfig.typeface
                val reloadText = textLayouter.text != textConfig.text

                if (reloadText) {
                    needsOutline = fontFallbackEnabled && TextLayout.requiresOutline(textConfig.text)
                }
                textAlign = textConfig.align

                // After a font or text change: with native metrics the box width is measured from
                // the new text, otherwise the stored width is pushed into the layout.
                if (reloadFont || reloadText) {
                    typeface = textConfig.typeface
                    textLayouter.setUseNativeMetrics(useNativeMetrics)
                    textLayouter.setText(textConfig.text, useNativeMetrics)

                    if (useNativeMetrics) {
                        applyFontSizeToSprite()
                    } else {
                        applyTextSpacing()
                    }
                } else {
                    // Unchanged text: a negative stored width means no box width exists yet, so it
                    // is measured; otherwise the stored width is applied.
                    if (textSettings.width < 0) {
                        applyFontSizeToSprite()
                    } else {
                        applyTextSpacing()
                    }
                }
            }
            textLayouter.invalidate()
            // Passes force on so a forced refresh builds the texture even before setup is done.
            loadBitmapCache(force)
            render()
        }
    }

    /**
     * Calculates the real unclipped text box
     *
     * @param spriteMatrix the current Rendering Transformation of the sprite
     */
    protected fun obtainSpriteBounds(spriteMatrix: Transformation): MultiRect {
        // Source values: the result is in image units centred on the origin, before flip, rotation
        // and position are applied; the caller recycles it.
        val spriteVector = obtainSpriteVector(spriteMatrix)

        val textLayoutFont = spriteVector.sourceTextSize / 1000f
        val spriteBounds = createTextBounds()

        spriteBounds.offset(-spriteBounds.getRight() / 2f,
            -spriteBounds.getBottom() / 2f)

        spriteBounds.addMargin(getLineHeightScale())

        // Example: with source text size 200 the layout bounds are scaled by 0.2.
        spriteBounds.scale(textLayoutFont)

        spriteVector.recycle()
        return spriteBounds
    }

    /**
     * Obtains a vector holding the current sprite values of the settings
     *
     * @param spriteMatrix the transformation the vector is calculated with
     */
    protected fun obtainSpriteVector(spriteMatrix: Transformation?): TransformedVector {
        // Pooled vector filled from the current settings; the caller must recycle it.
        val spriteVector = TransformedVector.obtain()

        spriteVector
                .updateTransformation(spriteMatrix,
                        imageSize.width,
                        imageSize.height)

        spriteVector.setValues(
                textSettings.positionX,
                textSettings.positionY,
                textSettings.width,
                textSettings.size,
                textSettings.rotation
        )

        return spriteVector
    }

    /**
     * Requests a texture cache matching the current sprite size.
     *
     * @param force to force the replacement of the texture cache
     */
    protected fun loadBitmapCache(force: Boolean = false) {
        // Builds a cache only when setup is done or forced and the base is not ready; otherwise it
        // ends the refresh by clearing refreshRunning so later refreshes are not deferred forever.
        if ((force || isSetupDone) && !isBaseReady) {
            val size = obtainSpriteBounds(transformation)

            // The sprite size in image units decides the texture size; requestTextureSize clamps
            // it and ignores small changes.
            requestTextureSize(size.getWidth().roundToInt(), size.getHeight().roundToInt(), force)

            size.recycle()
        } else {
            refreshRunning = false
        }
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        // Handles and snapping guides are drawn only in edit mode.
        if (textSettings.isInEditMode) {
            val pool = RecyclerMark.obtain()

            val helper = layerTransformHelper

            val noRotationBox = obtainSpriteScreenBounds(rotationEnabled = false)
            pool.recyclables.add(noRotationBox)
            pool.register(noRotationBox)

            val rotationBox = obtainSpriteScreenBounds(rotationEnabled = true)
            pool.recyclables.add(rotationBox)
            pool.register(rotationBox)

            val spriteVector = obtainSpriteVector(transformation)
            pool.recyclables.add(spriteVector)
            pool.register(spriteVector)

            val imageBound = showState.obtainVisibleImageRect()
            pool.recyclables.add(imageBound)
            pool.register(imageBound)

            // The guides get both boxes, the sprite vector and the visible image rect.
            helper.drawSnappingGuides(canvas, spriteVector, noRotationBox,
                    rotationBox, imageBound)

            pool.recycle()

            // Handles are repositioned right before drawing so they follow the latest settings.
            updateSpriteLayout()
            uiLayer.draw(canvas)
        }
    }

    /**
     * Draws the text into the requested region. In preview mode the cached texture is used.
     */
    override fun onDrawLayer(requested: RequestedBounds) {
        val pool = RecyclerMark.obtain()

        // Preview with a base that is not ready samples the cached texture; every other draw
        // paints the text freshly for the requested region.
        val paintConfig = requested.isPreviewMode && !isBaseReady

        val rendToBound = requested.region

        val spriteBounds = obtainSpriteBounds(requested.transformation)
        pool.recyclables.add(spriteBounds)
        pool.register(spriteBounds)

        // In preview mode nothing is drawn until TextureRefreshTask has marked the texture ready.
        if (textureReady || !paintConfig) {
            // Crop rect in requested coordinates; it sets the texture area and the colour offsets
            // below.
            val matrix = transformSettings.obtainCropRect(requested.transformation)
            pool.recyclables.add(matrix)
            pool.register(matrix)

            val renderMatrix = createSpriteTransformation()
            pool.recyclables.add(renderMatrix)
            pool.register(renderMatrix)
            // Maps sprite-local coordinates straight into the requested region.
            renderMatrix.postConcat(requested.transformation)

            if (paintConfig) {
                // Preview: the quad covers the sprite bounds, so the whole cached texture is
                // stretched onto the sprite.
                glLayerRect.setShape(spriteBounds, renderMatrix, rendToBound)

                glLayerRect.setTextureArea(spriteBounds, renderMatrix, matrix)

                // Requests a cache matching the current sprite size after each preview draw.
                loadBitmapCacheTask.invoke()
            } else {
                // The full-quality path works on the workerSafe layout copy, brought up to date
                // first.
                val layoutLoan = textLayouter.workerSafe

                layoutLoan.update()

                // The quad covers the whole requested region, and the text is painted into a
                // texture of that size.
                glLayerRect.setShape(rendToBound, null, rendToBound)

                glLayerRect.setTextureArea(rendToBound, null, matrix)

                val rect1 = floatArrayOf(
                    -1f, 1f,
                    -1f, -1f,
                    1f, 1f,
                    1f, -1f)

                val rect2 = floatArrayOf(
                    -1f, 1f,
                    -1f, -1f,
                    1f, 1f,
                    1f, -1f)

                // textMapping takes layout pixels to sprite units, then into requested space, then
                // onto the texture origin.
                val textMapping = Transformation.obtainIn(pool)

                val textBounds = layoutLoan.obtainBounds()
                pool.recyclables.add(textBounds)
                pool.register(textBounds)

                // place on zero
                textBounds.offset(-textBounds.getLeft(), -textBounds.getTop())
                textBounds.mapPoints(rect1)
                spriteBounds.mapPoints(rect2)
                // setPolyToPoly between the four corner points of the text bounds and of the
                // sprite bounds gives one matrix covering both offset and scale.
                textMapping.setPolyToPoly(rect1, rect2)

                textMapping.postConcat(renderMatrix)

                // Shifts the region's top-left corner onto the texture origin.
                textMapping.postTranslate(
                    -rendToBound.getLeft(),
                    -rendToBound.getTop()
                )

                // The texture is only repainted when the region is wider or taller than 1 pixel.
                if (rendToBound.getWidth() > 1 || rendToBound.getHeight() > 1) {

                    val texture = glTexture

                    texture.setSize(
                        rendToBound.getWidth().roundToInt(),
                        rendToBound.getHeight().roundToInt()
                    )

                    val canvas = texture.lockCanvas()

                    if (canvas != null) {
                        try {
                            canvas.drawColor(Color.TRANSPARENT,
                                PorterDuff.Mode.CLEAR)

                            canvas.setMatrix(textMapping)

                            drawTextWithOutline(canvas, textSettings.stickerConfig, layoutLoan)
                        } finally {
                            texture.unlockCanvas()
                        }
                    } else {
                        // Without a canvas the frame is flagged incomplete and the method leaves
                        // early, so the pool is recycled here instead of at the end.
                        flagAsIncomplete()
                        pool.recycle()
                        return
                    }
                }
            }

            // Crop rect relative to the requested region. Example: region 1000x500 with an 800x400
            // crop centred at (500, 250) gives centre 0.5, 0.5, size 0.8, 0.8 and aspect 2.
            val centerXOverAll: Float = matrix.centerX() / rendToBound.getWidth()
            val centerYOverAll: Float = matrix.centerY() / rendToBound.getHeight()
            val aspect: Float = rendToBound.getWidth() / rendToBound.getHeight()

            val wOverAll: Float = matrix.getWidth() / rendToBound.getWidth()
            val hOverAll: Float = matrix.getHeight() / rendToBound.getHeight()

            // A texture that is not ready flags the frame incomplete and clears textureReady, so
            // preview draws wait for the next refresh.
            if (!glTexture.isReady()) {
                flagAsIncomplete()
                textureReady = false
            } else {
                glProgramSticker.setUseDynamicInput(glTexture.isExternalTexture)

                with(glLayerRect) {
                    enable(glProgramSticker)
                    with(glProgramSticker) {
                        bindImage(glTexture)

                        setColorMatrix(textSettings.colorMatrix)

                        setBackgroundColor(TextGlLayer.backgroundColor)

                        setOutsideLineAspect(aspect)

                        setColorOffset(centerXOverAll,
                            centerYOverAll,
                            wOverAll,
                            hOverAll)
                    }

                    draw()
                    disable()
                }
            }
        }
        pool.recycle()
    }

    override fun setImageRect(rect: Rect) {
        // The rect itself is not used; any image rect change reloads the text config, which also
        // refreshes the texture.
        reloadTextConfig()
    }

    protected fun requestTextureSize(width: Int, height: Int, force: Boolean) {
        if ((force || isSetupDone) && !isBaseReady) {
            // Each side is clamped to 128..2048, e.g. 3000x40 becomes 2048x128.
            val wScale = IntMath.clamp(width, 128, 2048)
            val hScale = IntMath.clamp(height, 128, 2048)

            // A redraw happens only on the first request or when a side changes by more than 128.
            // Example: 512x256 then 600x300 differs by 88 and 44, so refreshRunning is just
            // cleared; 700 wide differs by 188 and triggers a redraw.
            val dirtyTest = requestedSquare[0] == 0 ||
                    requestedSquare[1] == 0 ||
                    128 < abs(wScale - requestedSquare[0]) ||
                    128 < abs(hScale - requestedSquare[1])

            if (dirtyTest) {
                requestedSquare[0] = wScale
                requestedSquare[1] = hScale

                textureSize[0] = wScale
                textureSize[1] = hScale

                // Forced requests run the task on the calling thread; others go through invoke().
                if (force) textureRefreshTask.run()
                else textureRefreshTask.invoke()
            } else {
                refreshRunning = false
            }
        }
    }

    /**
     * Synchronized because both TextureRefreshTask and onDrawLayer call it, and it mutates
     * backgroundPaint and the passed text paint.
     */
    @Synchronized
    internal fun drawTextWithOutline(canvas: Canvas, config: TextStickerConfig, workerSafe: TextLayout.LayoutRenderer) {
        val paint = workerSafe.textPaint

        backgroundPaint.color = config.backgroundColor

        val rect = workerSafe.obtainBounds()

        canvas.save()
        try {
            // Moves the bounds' top-left onto the canvas origin, so the matrix or scale set by the
            // caller decides placement.
            canvas.translate(-rect.getLeft(), -rect.getTop())
            canvas.drawRect(rect, backgroundPaint)

            if (needsOutline) {
                // The outline is rendered at a quarter of the size and scaled up
                val tmpBitmap = Bitmap.createBitmap(
                    (rect.getWidth() / 4f).roundToInt(),
                    (rect.getHeight() / 4f).roundToInt(),
                    Bitmap.Config.ARGB_8888)

                // Example: 400x100 bounds give a 100x25 bitmap, which drawBitmap below stretches
                // back over rect with filtering.
                val transCanvas = Canvas(tmpBitmap)
                transCanvas.save()

                transCanvas.scale(1f / 4f, 1f / 4f)
                transCanvas.translate(-rect.getLeft(), -rect.getTop())

                // The first pass draws the text in white with true as second argument; the second
                // pass, with DST_OUT, fill and stroke and an 8 pixel stroke, removes pixels from
                // that result wherever it draws.
                paint.color = 0xffffffff.toInt()
                workerSafe.draw(transCanvas, true)

                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.strokeWidth = 8f

                workerSafe.draw(transCanvas, false)

                // Style and xfermode are restored because the same paint draws the final coloured
                // text below.
                paint.style = Paint.Style.FILL
                paint.xfermode = null

                transCanvas.restore()

                canvas.drawBitmap(tmpBitmap, null, rect, bitmapPaint)
            }

            // The bounds rect is recycled here; the final draw only needs the canvas state and the
            // paint.
            rect.recycle()

            // The text colour is set last, after the outline passes left the paint white.
            paint.color = config.color
            workerSafe.draw(canvas, false)
        } finally {
            canvas.restore()
        }
    }

    /**
     * Check if the touch has impacted the current layer.
     *
     * @param event the event to be consumed.
     * @return true if the current layer was touched
     */
    override fun isTouched(event: TouchEvent): Boolean {
        val pool = RecyclerMark.obtain()

        val bounds = obtainSpriteBounds(transformation)
        // Grows the hit area by 10 density-scaled pixels around the text box.
        bounds.addMargin(uiDensity * 10)
        pool.recyclables.add(bounds)
        pool.register(bounds)

        // Sprite-local to screen: sprite placement followed by the world transformation, matching
        // the bounds above.
        val matrix = createSpriteTransformation()
        matrix.postConcat(transformation)
        pool.recyclables.add(matrix)
        pool.register(matrix)

        val isTouched = event.isInside(0, bounds, matrix)
        pool.recycle()
        return isTouched
    }

    /**
     * Reacts to changes of the text settings
     */
    override fun onStateChanged(event: String) {
        // Events are ignored before setup. Config, bounding box and revert events rebuild the
        // texture; colour filter, placement, edit mode and position only need a redraw, since the
        // texture content stays the same.
        if (isSetupDone) {
            when (event) {
                "TextLayerSettings.CONFIG", "TextLayerSettings.BOUNDING_BOX", "TextLayerSettings.STATE_REVERTED" ->
                    refreshTexture()

                "TextLayerSettings.COLOR_FILTER", "TextLayerSettings.PLACEMENT_INVALID", "TextLayerSettings.EDIT_MODE", "TextLayerSettings.POSITION" -> render()
            }
        }
    }

    /**
     * Handles the gestures that move, rotate, scale and resize the text
     */
    override fun onMotionEvent(event: TouchEvent) {
        val pool = RecyclerMark.obtain()

        // Gestures act only in edit mode; the pool is recycled either way.
        if (textSettings.isInEditMode) {

            // Handles are updated first so the hit test below sees their current positions.
            updateSpriteLayout()

            // The three scratch vectors are bound to the current world transformation on every
            // event.
            spriteVector.updateTransformation(transformation,
                    imageSize.width, imageSize.height)
            startVector.updateTransformation(transformation,
                    imageSize.width, imageSize.height)
            lastVector.updateTransformation(transformation,
                    imageSize.width, imageSize.height)

            val spriteRect = obtainSpriteScreenBounds()
            pool.recyclables.add(spriteRect)
            pool.register(spriteRect)

            // Image rect mapped with the current transformation; used for snapping and as the
            // clamp range of the text position.
            val imageBoundRect = MultiRect.obtainIn(pool)
            showState.getImageRect(transformation, imageBoundRect)

            if (event.isStart()) {

                // Captures the settings at touch start; move events derive every new value from
                // these.
                spriteVector.setValues(
                        textSettings.positionX,
                        textSettings.positionY,
                        textSettings.width,
                        textSettings.size,
                        textSettings.rotation
                )

                val collisionLayer = uiLayer.findElementAt(event.screenEvent.getPosition(0))

                // Touching the width handle resizes the text box
                if (collisionLayer != null && collisionLayer.id == LayerGroup.WIDTH_HANDLE) {
                    // Width drag: lastVector keeps the handle position and the current box width
                    // as the base for move events.
                    gestureScaling = true
                    transformActive = true
                    val handleVector = uiLayer.obtainVector()
                    handleVector.setDestination(collisionLayer.positionX, collisionLayer.positionY)
                    lastVector.setDestinationValues(handleVector.destinationPositionX,
                            handleVector.destinationPositionY)

                    handleVector.recycle()

                    lastVector.sourceRelativeWidth = textSettings.width
                } else {
                    gestureScaling = false
                    // transformActive is set only when the touch hit an EdgeUIElement.
                    transformActive = collisionLayer is EdgeUIElement
                }

                if (transformActive) {
                    lastPositionX = spriteVector.destinationPositionX
                    lastPositionY = spriteVector.destinationPositionY
                    // Pins the gesture centre to the sprite centre; move events pin it again while
                    // transformActive.
                    event.screenEvent.setFixedCenterPoint(lastPositionX, lastPositionY)
                }

                val transform = event.screenEvent.obtainTransformDifference()
                pool.recyclables.add(transform)
                pool.register(transform)

                val distance = transform.distance

                // Starts from snapped position and rotation, then resets the snapping state for
                // this gesture.
                spriteVector
                        .setDestinationValues(layerTransformHelper.getSnappedStartX(
                                spriteVector.destinationPositionX,
                                imageBoundRect,
                                spriteRect
                        ),
                                layerTransformHelper.getSnappedStartY(
                                        spriteVector.destinationPositionY,
                                        imageBoundRect,
                                        spriteRect
                                ),
                                rotation = layerTransformHelper.getSnappedStartRotation(spriteVector.destinationRotation, distance))

                layerTransformHelper.resetSnapping()

            } else if (event.isRelease()) {
                // Releasing ends any snap so the next gesture starts without one.
                layerTransformHelper.resetSnapping()
            } else {
                if (transformActive) {
                    event.screenEvent.setFixedCenterPoint(lastPositionX, lastPositionY)
                }
                if (gestureScaling) {
                    val transform = event.screenEvent.obtainTransformDifference()
                    // The handle sits on one edge of a centred box, so the width changes by twice
                    // the distance change reported by distanceDiff. Example: width 300 with the
                    // handle dragged 20 farther out gives 340.
                    val width = lastVector.destinationWidth +
                            RotationMath.distanceDiff(transform, lastVector.destinationPositionX, lastVector.destinationPositionY) * 2.0f

                    // Never narrower than one line height at the current text size, e.g. line
                    // height 50 at text size 500 gives 25.
                    val minWidth = textLayouter.lineHeight * spriteVector.destinationTextSize / 1000f
                    startVector.destinationWidth = width.atLeast(minWidth)
                    textSettings.width = startVector.sourceRelativeWidth
                    transform.recycle()
                    // Pushes the new width into the layout so the lines wrap again while dragging.
                    applyTextSpacing()
                } else {
                    // Starts again from the values captured at touch start before applying the
                    // gesture difference.
                    startVector.setValues(
                            spriteVector.destinationPositionX,
                            spriteVector.destinationPositionY,
                            spriteVector.destinationScale,
                            spriteVector.destinationTextSize,
                            spriteVector.destinationRotation
                    )
                    val transform = event.screenEvent.obtainTransformDifference()
                    pool.recyclables.add(transform)
                    pool.register(transform)

                    startVector.offsetDestination(transform.xDiff, transform.yDiff)

                    // Scale and text size grow by the same factor, so a pinch of 1.5 turns text
                    // size 40 into 60.
                    startVector.destinationScale = startVector.destinationScale * transform.scale
                    startVector.destinationTextSize = startVector.destinationTextSize * transform.scale

                    val scalingAllowed = event.pointerCount > 1 || transformActive
                    startVector.destinationRotation = layerTransformHelper.getSnappedRotation(
                            startVector.destinationRotation + transform.angleDiff,
                            transform.distance, scalingAllowed
                    )

                    startVector
                            .setDestinationPosition(layerTransformHelper.getSnappedX(startVector.destinationPositionX, imageBoundRect, spriteRect),
                                    layerTransformHelper.getSnappedY(startVector.destinationPositionY, imageBoundRect, spriteRect))

                    // After snapping, the centre is clamped into the image rect so the text cannot
                    // leave the image.
                    startVector
                            .setDestinationPosition(
                                    MathUtils.clamp(startVector.destinationPositionX, imageBoundRect.getLeft(), imageBoundRect.getRight()),
                                    MathUtils.clamp(startVector.destinationPositionY, imageBoundRect.getTop(), imageBoundRect.getBottom())
                            )

                    // Stores the result as relative source values in the settings.
                    textSettings
                            .setPosition(startVector.sourceRelativePositionX,
                                    startVector.sourceRelativePositionY,
                                    startVector.sourceRotation,
                                    startVector.sourceRelativeTextSize, startVector.sourceRelativeScale)

                    // When a snap moved the position, spriteVector is offset by the same amount,
                    // shifting the base that later move events start from.
                    if (layerTransformHelper.hasSnapped)
                        spriteVector
                                .offsetDestination(layerTransformHelper.snapOffsetX,
                                        layerTransformHelper.snapOffsetY)
                }
            }

            // Redraws after every event handled in edit mode.
            render()
        }
        pool.recycle()
    }

    /**
     * Measures the text against the visible image width and stores the resulting text box width
     */
    private fun applyFontSizeToSprite() {
        // The width limit is the visible image width in layout units. Example: image width 1080
        // and text size 540 give scale 0.54 and a limit of 2000; the measured layout width times
        // 0.54 becomes the stored box width.
        val spriteVector = obtainSpriteVector(transformation)
        startVector.updateTransformation(transformation, imageSize.width, imageSize.height)
        val imageRect = showState.obtainVisibleImageRect()
        val fontScale = spriteVector.sourceTextSize / 1000f
        startVector.sourceWidth = textLayouter.calculateWidth((imageRect.getWidth() / fontScale).roundToInt()) * fontScale
        imageRect.recycle()
        textSettings.width = startVector.sourceRelativeWidth
        spriteVector.recycle()
    }

    /**
     * Applies the text box width of the sprite to the text layout
     */
    private fun applyTextSpacing() {
        val spriteVector = obtainSpriteVector(transformation)
        // Inverse of applyFontSizeToSprite: box width 300 at text size 150 becomes a layout width
        // of 2000.
        textLayouter.setWidth((spriteVector.sourceWidth * 1000f / spriteVector.sourceTextSize).roundToInt())
        spriteVector.recycle()
    }

    /**
     * Updates position, rotation and size of the UI elements
     */
    private fun updateSpriteLayout() {
        obtainSpriteBounds(transformation)
        val spriteVector = TransformedVector.obtain()
        // Binds a fresh vector to the world transformation and the current settings, like
        // obtainSpriteVector.
        spriteVector.updateTransformation(transformation, imageSize.width, imageSize.height)
        spriteVector.setValues(
                textSettings.positionX,
                textSettings.positionY,
                textSettings.width,
                textSettings.size,
                textSettings.rotation
        )
        val tmpRect = MultiRect.obtain()
        // Handles use the source position and rotation together with the world transformation, so
        // they follow the sprite on screen.
        uiLayer.setTransformation(transformation)
        uiLayer.setPosition(spriteVector.sourcePositionX, spriteVector.sourcePositionY)
        uiLayer.setRotation(spriteVector.sourceRotation)
        tmpRect.recycle()
        val spriteBounds = obtainSpriteBounds(transformation)
        // The handle frame takes the size of the unrotated sprite bounds.
        uiLayer.setSize(spriteBounds.width(), spriteBounds.height())
        spriteBounds.recycle()
        spriteVector.recycle()
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }
}
