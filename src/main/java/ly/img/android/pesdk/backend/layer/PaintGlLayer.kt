/*
 * Renders a brush painting incrementally with OpenGL as an editor layer. Touch events from
 * onBrushEvent are mapped to image-relative points and added to the Painting, whose listener
 * callbacks only invalidate the layer or flag a full redraw. Each onDraw pass draws stroke chunks
 * into a chunk buffer within a per-pass budget, merges each finished chunk into a persistent frame
 * buffer, and then draws the frame buffer plus any partly drawn chunk to the screen. When the
 * budget runs out, the layer invalidates itself to continue on the next pass. From time to time
 * the frame buffer is read back and cached as a chunk bitmap, so a full redraw can restart from
 * it. onBoundsChanged must run before initResources, which refuses to set up while the bounds are
 * empty.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.view.MotionEvent
import android.widget.Toast

import ly.img.android.ImgLyContext
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlStageShape
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture2
import ly.img.android.programs.shape.GlProgramShapeDraw
import ly.img.android.pesdk.backend.brush.R
import ly.img.android.pesdk.backend.brush.drawer.PaintChunkDrawer
import ly.img.android.pesdk.backend.brush.getBitmap
import ly.img.android.pesdk.backend.brush.hasBitmap
import ly.img.android.pesdk.backend.brush.setBitmap
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.RenderRequest
import ly.img.android.pesdk.kotlin_extension.max
import ly.img.android.pesdk.kotlin_extension.min
import ly.img.android.pesdk.utils.RelativeContext
import ly.img.android.pesdk.utils.TouchEvent

public open class PaintGlLayer(stateHandler: StateHandler, private val brushSettings: BrushSettings) : GlLayer(stateHandler), Painting.PaintingListener {
    private lateinit var glDrawScissor: GlClearScissor
    private lateinit var glDisplayScissor: GlClearScissor
    private lateinit var paintChunkDrawer: PaintChunkDrawer
    /**
     * Progress within the chunk at chunkIndex, as returned by PaintChunkDrawer.draw; zero means
     * that chunk has not been started yet.
     */
    private var drawProgress = 0f
    /**
     * Index of the next chunk to draw; chunks below it are already merged into frameBufferTexture.
     */
    private var chunkIndex = 0
    /**
     * Budget units drawn since the last cached chunk bitmap; storeChunkBitmap resets it.
     */
    private var consumedCount = 0

    /** Mark if the draw buffer was full and the user may should get a message */
    private var overflowWarningShown = false
    /**
     * True from an accepted down event until the next up event; move events outside a stroke are
     * ignored.
     */
    private var strokeInProgress = false
    /**
     * Padding columns needed to reach a width that is a multiple of 8, added to the on-screen rect
     * so it matches the buffer textures.
     */
    private var alignedWidthDelta = 0
    private lateinit var chunkBufferTexture: GlFrameBufferTexture
    private lateinit var imageShape: GlRect
    private lateinit var relativeImageContext: RelativeContext
    private lateinit var relativeBufferContext: RelativeContext
    private lateinit var shapeDrawProgram: GlProgramShapeDraw
    private lateinit var stageShape: GlStageShape
    private lateinit var cacheDrawTexture: GlTexture2
    private lateinit var frameBufferTexture: GlFrameBufferTexture

    /**
     * Pixel bounds, empty until onBoundsChanged runs, which keeps initResources from creating
     * zero-sized buffers.
     */
    private val bounds: Rect = RectRecycler.obtainRect(0, 0, 0, 0)
    private var needsFullRedraw = true

    private val touchPoint = floatArrayOf(0f, 0f)
    /**
     * A single-element array so PaintChunkDrawer.draw can lower the remaining budget in place; it
     * can drop below zero.
     */
    private val remainingCount = intArrayOf(CHUNK_LIMIT)
    private val transformSettingsLazy = lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }

    /**
     * Chunk count minus one at construction, or -1 for an empty painting; only chunks at or after
     * this point qualify for bitmap caching.
     */
    private var lastChunkIndex = 0

    init {
        painting.paintChunks.lock()
        lastChunkIndex = painting.paintChunks.size - 1
        painting.paintChunks.unlock()
    }

    protected val painting: Painting
        get() = brushSettings.painting

    override fun onShowStateChanged(showState: EditorShowState) {
        super.onShowStateChanged(showState)
    }

    override fun onPaintingUpdated(painting: Painting) {
        invalidate()
    }

    /**
     * Any two instances of exactly this class compare equal, whatever their settings.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && PaintGlLayer::class.java == other.javaClass
    }

    override fun initResources(): Boolean {
        if (bounds.isEmpty) {
            return false
        }
        needsFullRedraw = true
        chunkIndex = 0
        glDrawScissor = GlClearScissor()
        glDisplayScissor = GlClearScissor()
        shapeDrawProgram = GlProgramShapeDraw()
        cacheDrawTexture = GlTexture2().apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        // The buffer textures are aligned to a width that is a multiple of 8
        val widthDifference = bounds.width() % 8
        // For a width of 1001, 1001 % 8 is 1 and the delta is (8 - 1) % 8 = 7, giving an aligned
        // width of 1008; a width of 1000 gives delta 0 because the outer modulo turns 8 into 0.
        alignedWidthDelta = (8 - widthDifference) % 8
        val alignedWidth = bounds.width() + (8 - bounds.width() % 8) % 8
        frameBufferTexture = GlFrameBufferTexture(alignedWidth, bounds.height()).apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        chunkBufferTexture = GlFrameBufferTexture(alignedWidth, bounds.height()).apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        // The ratio of aligned to real width, for example 1008 / 1001, is used as the x of the
        // right corners.
        val rightBound = alignedWidth.toFloat() / bounds.width()
        val coordsStack = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)
        GlStageShape.fill(coordsStack, 1f, 1f)
        val corners = floatArrayOf(0f, 0f, 0f, 1f, rightBound, 0f, rightBound, 1f)
        // permanentTransformation lives in the companion object, so every instance writes its
        // corners into the same object.
        permanentTransformation.setCorners(corners, coordsStack)

        // Drawer
        paintChunkDrawer = PaintChunkDrawer()
        paintChunkDrawer.setup()

        // Show
        imageShape = GlRect(false)
        stageShape = GlStageShape(true)
        return true
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // The listener is added on attach and removed on detach before the superclass detaches.
        painting.addListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeListener(this)
        super.onDetachedFromUI(stateHandler)
    }

    fun redrawIfChanged() {
        if (painting.consumeChanges()) {
            onPaintingChanged(painting)
        }
    }

    fun requestRedraw() {
        invalidate()
    }

    override val isSnapshotRequired: Boolean
        get() = false

    override fun onBrushEvent(event: TouchEvent) {
        if (!brushSettings.isEnabled) {
            return
        }

        if (event.isDown) {
            // While not ready, the toast appears only once until a down event is accepted again,
            // and no stroke is started.
            if (!isReady) {
                if (!overflowWarningShown) {
                    Toast.makeText(ImgLyContext.context, R.string.pesdk_brush_text_bufferOverflowWarning, Toast.LENGTH_SHORT).show()
                    overflowWarningShown = true
                }
                return
            }
            overflowWarningShown = false
            painting.consumeChanges()
            painting.startStroke(brushSettings.getStrokeSettings())
            strokeInProgress = true
        }
        // Move and up events are dropped after a rejected down event or when no stroke is open.
        if (overflowWarningShown || !strokeInProgress) {
            return
        }

        val p = touchPoint
        event.copyPoint(p)
        // The copied screen point is mapped in place into coordinates relative to the image bounds
        // before it is stored.
        relativeImageContext.mapPoint(p)
        painting.addPoint(p)

        if (event.action == MotionEvent.ACTION_UP) {
            if (painting.isFinished()) {
                requestRedraw()
            }
            strokeInProgress = false
        }

        invalidate()
    }

    override fun onChunkAdded(painting: Painting, newChunk: PaintChunk) {
        invalidate()
    }

    override fun onDraw(requested: RenderRequest) {
        glDrawScissor.start()

        // The chunk list stays locked for the whole pass and is unlocked in the finally block even
        // if drawing throws.
        val chunkList = painting.paintChunks.lock()
        var needTick = false
        try {
            if (needsFullRedraw) {
                drawProgress = 0f
                // Restore the frame buffer from the newest cached chunk bitmap
                try {
                    frameBufferTexture.setActive(true)
                    // Clamps to the last valid index; with an empty list this gives -1, which the
                    // loop skips and max(0) raises to 0.
                    chunkIndex = chunkIndex.min(chunkList.size - 1)

                    // Walks backward to the newest chunk that has a cached bitmap, draws it into
                    // the frame buffer and resumes right after it; index 0 is never checked, so
                    // with no cached bitmap drawing restarts from chunk 0.
                    while (chunkIndex > 0) {
                        val bitmap = chunkList[chunkIndex].getBitmap()
                        if (bitmap != null) {
                            stageShape.setProgram(shapeDrawProgram)
                            cacheDrawTexture.bitmap = bitmap
                            shapeDrawProgram.setTexture(cacheDrawTexture)
                            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                            stageShape.finish()
                            chunkIndex++
                            break
                        }
                        chunkIndex--
                    }
                    chunkIndex = chunkIndex.max(0)
                    needsFullRedraw = false
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    frameBufferTexture.release()
                }
            }

            var currentChunk: PaintChunk? = null

            // Each pass starts with the full budget.
            remainingCount[0] = CHUNK_LIMIT
            while (chunkIndex < chunkList.size) {
                // Get chunk
                val chunk = chunkList[chunkIndex]

                // Prepare and draw chunk
                paintChunkDrawer.prepare(chunk, relativeBufferContext)
                // Passes true only when the chunk starts from zero progress; otherwise drawing
                // continues into the partly filled chunk buffer.
                chunkBufferTexture.setActive(drawProgress == 0f)
                drawProgress = paintChunkDrawer.draw(permanentTransformation, drawProgress, remainingCount)

                // Check if the current draw is done
                if (remainingCount[0] < 0 || chunkIndex >= chunkList.size - 1) {
                    // Remaining is negative or this is the last chunk
                    consumedCount += CHUNK_LIMIT - remainingCount[0]
                    chunkBufferTexture.release()
                    needTick = remainingCount[0] < 0
                    break
                } else {
                    // Remaining is positive and one more chunk is available
                    // Reset progress
                    drawProgress = 0f
                    // Go to next chunk index
                    chunkIndex++

                    // Store consume counter
                    consumedCount += CHUNK_LIMIT - remainingCount[0]
                    chunkBufferTexture.release()

                    // Store buffer into frame texture
                    try {
                        // The finished chunk is drawn from the chunk buffer into the frame buffer
                        // before the next chunk reuses the chunk buffer.
                        frameBufferTexture.setActive(false)
                        stageShape.setProgram(paintChunkDrawer.getTexture(chunkBufferTexture))
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                        stageShape.finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        frameBufferTexture.release()
                    }

                    // Only chunks from the last known chunk index on are candidates for caching
                    currentChunk = if (chunkIndex >= lastChunkIndex) {
                        chunk
                    } else {
                        null
                    }
                }
            }

            // Cache the chunk only if enough has been drawn since the last cache
            currentChunk = if (consumedCount < CHUNK_LIMIT) {
                null
            } else {
                currentChunk
            }

            // Draw to screen
            MultiRect.obtainFromRect(bounds).let { internalBounds: MultiRect ->
                internalBounds.setRightClamped(internalBounds.right + alignedWidthDelta)
                imageShape.setRect(internalBounds, requested.rect, requested.rotation)
                internalBounds.recycle()
            }
            // The scissor limits output to the TransformSettings rect for this request; the rect
            // is recycled once it has been applied.
            val displayRect = transformSettings.getRect(requested.rect)
            glDisplayScissor.apply(displayRect, requested.rotation)
            displayRect.recycle()
            glDisplayScissor.start()
            imageShape.setProgram(shapeDrawProgram)
            shapeDrawProgram.setTexture(frameBufferTexture)
            imageShape.draw()
            imageShape.finish()

            // A chunk that is still partly drawn is shown from the chunk buffer on top of the
            // frame buffer.
            if (drawProgress != 0f) {
                imageShape.setProgram(paintChunkDrawer.getTexture(chunkBufferTexture))
                imageShape.draw()
                imageShape.finish()
            }
            glDisplayScissor.finish()

            // Store the frame buffer content as the bitmap of the current chunk
            storeChunkBitmap(currentChunk)
        } finally {
            chunkList.unlock()
        }
        // The budget ran out, so another pass is requested to continue drawing; this happens only
        // after the list is unlocked.
        if (needTick) {
            invalidate()
        }
        glDrawScissor.finish()
    }

    override fun onBoundsChanged(rect: Rect) {
        // Both relative contexts are rebuilt from the new bounds, and the image context maps touch
        // points in onBrushEvent.
        relativeImageContext = RelativeContext(rect)
        relativeBufferContext = RelativeContext(rect)
        this.bounds.set(rect)
        invalidate()
    }

    override fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk) {
        // A removed chunk may already be merged into the frame buffer, so the buffer is rebuilt
        // from cached bitmaps.
        needsFullRedraw = true
        invalidate()
    }

    override fun onPaintingChanged(painting: Painting) {
        val chunkList = painting.paintChunks
        chunkList.lock()
        val chunkCount = try {
            chunkList.size
        } finally {
            chunkList.unlock()
        }

        // If the list shrank to or below the next index to draw, the merged content no longer
        // matches and a full redraw is flagged; for example, chunkIndex 7 with 5 chunks.
        if (chunkCount <= chunkIndex) {
            needsFullRedraw = true
        }

        invalidate()
    }


    /**
     * Stores the current state of the frame buffer as the bitmap of the [chunk],
     * unless the [chunk] already has one, and resets the consumed counter.
     *
     * @param chunk The chunk we may store it's bitmap.
     */
    private fun storeChunkBitmap(chunk: PaintChunk?) {
        if (chunk != null && isReady) {
            if (!chunk.hasBitmap()) {
                // readPixels copies the frame buffer, which holds every chunk merged so far; a
                // chunk's existing bitmap is never replaced.
                chunk.setBitmap(frameBufferTexture.readPixels(null))
            }
            consumedCount = 0
        }
    }

    /**
     * Resolved from the state handler on first access.
     */
    private val transformSettings by transformSettingsLazy

    private val isReady: Boolean
        get() = true

    companion object {
        /** Budget that is drawn per render pass. */
        private var CHUNK_LIMIT = 5000

        /**
         * One transformation shared by all instances and used for every chunk draw.
         */
        private val permanentTransformation = Transformation.permanent()
    }

}
