/*
 * Draws an overlay image over the edited picture on the GPU, blending it with the incoming texture
 * using the overlay settings' intensity and blend mode. Each draw gets the image rect for the
 * requested transformation, scales the overlay to cover it from the top-left corner, and clips
 * drawing to that rect with a scissor before the program mixes both textures. In preview mode the
 * overlay bitmap is loaded once until init or reset clears the loaded flag. In export mode it is
 * reloaded on every draw. Temporary rects are registered with a recycler mark that is recycled at
 * the end of every draw.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.programs.GlProgramLayerDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.TouchEvent

open class OverlayGlLayer(stateHandler: StateHandler, settings: OverlaySettings) : GlLayer(stateHandler) {
    private val overlaySettings = settings
    private val transformSettings by lazy { this.stateHandler.getState(TransformSettings::class.java) }
    private val scissor by GlLayerBase.GlLazy(::GlClearScissor)
    private val layerRect by GlLayerBase.GlLazy(::GlLayerRect)
    private val overlayTexture by GlLayerBase.GlLazy(GlImageTexture.Companion::LINEAR)
    private val programLayerDraw by GlLayerBase.GlLazy(::GlProgramLayerDraw)
    /**
     * Set only by loadBitmap; init and reset clear it so the next preview draw fetches the bitmap
     * again.
     */
    private var bitmapLoaded = false

    init {
        initFinished = false
    }

    override fun init(): Boolean {
        super.init()
        bitmapLoaded = false
        return true
    }

    /**
     * Uses the same NONE check as onDrawLayer, so the layer counts as relevant exactly when it
     * would draw something.
     */
    override fun isRelevant(): Boolean {
        return OverlayAsset.NONE != overlaySettings.getOverlayAsset()
    }

    override fun onDrawUI(canvas: Canvas) {}
    override fun setImageRect(rect: Rect) {}
    override fun onMotionEvent(event: TouchEvent) {}
    override fun doRespondOnClick(event: TouchEvent): Boolean {
        return false
    }

    override fun isTouchable(): Boolean {
        return false
    }

    /**
     * Clearing the flag before render makes the following preview draw reload the overlay bitmap
     * instead of reusing the current texture.
     */
    protected fun reset() {
        bitmapLoaded = false
        render()
    }

    protected fun requestRedraw() {
        render()
    }

    override fun onDrawLayer(requested: Requested, texture: GlTexture?) {
        val mark = RecyclerMark.obtain()
        val overlayAsset = overlaySettings.getOverlayAsset()
        if (OverlayAsset.NONE != overlayAsset) {
            val modelRect = transformSettings.obtainImageRect(requested.getTransformation())
            mark.markedObjects.add(modelRect)
            mark.register(modelRect)

            val contextElementsSize = overlayAsset.overlaySource.size
            var overlayRect = fitRect(modelRect, contextElementsSize.width, contextElementsSize.height)
            mark.markedObjects.add(overlayRect)
            mark.register(overlayRect)

            // The requested region serves both as the scissor's clip area and as the frame the
            // layer rect is placed relative to.
            val fre = requested.getRegion()
            if (requested.isPreviewMode()) {
                // The preview bitmap does not depend on overlayRect's position, so one load is
                // reused across preview draws.
                if (!bitmapLoaded) {
                    loadBitmap(requested, overlayRect)
                }
            } else {
                // Export has no loaded-flag check, so every export draw fetches a fresh bitmap for
                // this rect and region.
                loadBitmap(requested, overlayRect)
                // the export bitmap is already cut to the requested region
                overlayRect = fre
            }

            val s = scissor
            val c = layerRect
            val o = overlayTexture
            val p = programLayerDraw

            // fitRect covers the image and may run past its right or bottom edge, so the scissor
            // keeps overlay pixels inside the image rect.
            s.set(modelRect, fre)
            s.use()

            c.setShape(overlayRect, relativeTo = fre)
            c.set(overlayRect, relativeTo = fre)
            c.use(p)
            p.setOverlay(o)
            p.setIntensity(overlaySettings.getOverlayIntensity())
            p.setBlendMode(overlaySettings.getBlendMode())
            p.setImage(texture)
            c.draw()

            // The scissor is used first and disabled last, reversing the setup order.
            c.disable()
            s.disable()
            s.disable()
        }
        // Sits outside the NONE check so the obtained mark is recycled even when nothing is drawn.
        mark.recycle()
    }

    /**
     * Preview asks for a bitmap of the requested output size; export asks only for the rect's part
     * inside the region. A null result falls back to an empty bitmap, so the texture always
     * receives one before render is requested.
     */
    private fun loadBitmap(requested: Requested, rect: MultiRect) {
        val asset = overlaySettings.getOverlayAsset()
        if (asset != OverlayAsset.NONE) {
            val assetSource = asset.overlaySource
            var bitmap: Bitmap? = null
            if (requested.isPreviewMode()) {
                bitmap = assetSource.getBitmap(requested.getWidth(), requested.getHeight(), false)
                if (bitmap == null) {
                    bitmap = BitmapUtils.createEmptyBitmap()
                }
            } else {
                bitmap = assetSource.getBitmap(rect, requested.getRegion())
                if (bitmap == null) {
                    bitmap = BitmapUtils.EMPTY_BITMAP
                }
            }
            overlayTexture.setBitmap(bitmap)
            bitmapLoaded = true
            render()
        }
    }

    companion object {
        // Scales the overlay to cover the context rect, keeping its aspect ratio, anchored at the top left corner
        fun fitRect(contextRect: MultiRect, originalWidth: Int, originalHeight: Int): MultiRect {
            val overlayRect = MultiRect.obtainEmpty()
            // Picks the axis that makes the overlay cover the context. Example: a 1000x1000
            // overlay in a 400x200 rect with effectiveRatio 2 has ratio 1 < 2, so rationSample =
            // 1000/400 = 2.5. The result is 400 wide and 400 tall, 200 past the bottom.
            var rationSample = when {
                originalWidth / originalHeight.toFloat() < contextRect.effectiveRatio -> originalWidth / contextRect.width()
                else -> originalHeight / contextRect.height()
            }

            overlayRect.setTopClamped(contextRect.top)
            overlayRect.setLeftClamped(contextRect.left)
            // Right and bottom both divide by the same sample, which keeps the overlay's aspect
            // ratio.
            overlayRect.setRightClamped(contextRect.left + originalWidth / rationSample)
            overlayRect.setBottomClamped(contextRect.top + originalHeight / rationSample)

            return overlayRect
        }
    }
}
