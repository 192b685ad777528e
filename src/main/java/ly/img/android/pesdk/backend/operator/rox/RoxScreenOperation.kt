/*
 * Draws the pipeline's final image straight onto the current GL target instead of producing a
 * texture for later operations. doOperation asks the source for a texture that fits the
 * transformed image rect, then samples a pixel patch for the colour pipette if it is active, and
 * draws that texture through a shared shape program. If the product has branding, a branding
 * bitmap is drawn on top. GL objects come from GlObjectHolder delegates, and temporary rects and
 * transformations are tied to one RecyclerMark per frame.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.IMGLYProduct
import ly.img.android.PESDK
import ly.img.android.opengl.PixelBitmap
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlBitmapTexture
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.RequestedModel
import ly.img.android.pesdk.kotlin_extension.max
import kotlin.math.roundToInt

/**
 * Displays the final render result on the screen.
 */
class RoxScreenOperation : RoxGlOperation() {
    private var memoryFactor = 0f

    init {
        // doOperation returns null, so there is no texture result to cache.
        canCache = false
    }

    private val showState by stateHandlerResolve<EditorShowState>()
    private val colorPipetteState by stateHandlerResolve<ColorPipetteState>()

    private val screenShape by GlObjectHolder.Delegate { GlRect() }
    private val offscreenTexture by GlObjectHolder.Delegate { GlFrameBufferTexture() }
    private val shapeDrawProgram by GlObjectHolder.Delegate { GlProgramShapeDraw() }

    private val brandingTexture by lazy { GlBitmapTexture(PESDK.getMetaData().brandingBitmap) }
    /**
     * The shape's texture region covers one half of the branding bitmap: the left half normally,
     * and the right half when the product is VESDK, because offsetTo moves the rect by its own
     * width.
     */
    private val brandingShape by lazy {
        GlRect().also { matrix ->
            val src = MultiRect.obtain(
                0f,
                0f,
                brandingTexture.width / 2f,
                brandingTexture.height.toFloat()
            )

            if (showState.product === IMGLYProduct.VESDK) {
                src.offsetTo(src.width, 0f)
            }

            src.revalidate()

            matrix.fill(
                src,
                width = brandingTexture.width,
                height = brandingTexture.height
            )
            src.recycle()
        }
    }

    /**
     * Holds one square pipette sample; at density 2 the radius is 14 and the diameter 29, so the
     * buffer has 841 ints.
     */
    private val pxBuffer = IntArray(RoxScreenOperation.diameter * RoxScreenOperation.diameter)
    private val pxBitmap = PixelBitmap(RoxScreenOperation.diameter, RoxScreenOperation.diameter)

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * memoryFactor is never changed, so this always reports 0.
     */
    override fun getEstimatedMemoryConsumptionFactor(): Float {
        return memoryFactor
    }

    override fun doOperation(requested: RequestedModel): GlFrameBufferTexture? {
        RecyclerMark.obtainMark().use { mark ->

            val trans = showState.transformation.also {
                // The transformation is registered with the mark so that its lifetime ends with
                // the use block.
                mark.pool.add(it)
                mark.setRecycler(it)
            }

            val tempRect =
                MultiRect.obtainIn(mark, 0, 0, showState.imageWidth, showState.imageHeight).also {
                    it.transformation = trans.obtainCopy(mark)
                    // roundOut grows the transformed image rect to whole pixels before it becomes
                    // the requested region.
                    it.roundOut()
                }

            Request.obtain(requested).also { request ->
                request.setFitOutput(true)
                request.setRect(tempRect)
                // For aspect ratio 0.5 the scale is 2; for 2 it stays 1, so the requested scale
                // never drops below 1.
                max(1f / trans.aspectRatio, 1f).let {
                    request.setScale(it)
                }
            }.let { request ->
                requestSourceAsTexture(request).also {
                    // The request is released once the texture exists, and the pipette is sampled
                    // before the texture is drawn.
                    request.recycle()
                    samplePipetteColors(it)
                }
            }.also { textureSource ->
                screenShape.fitTo(tempRect, trans)
                screenShape.let { shape ->
                    val program = shapeDrawProgram
                    shape.bind(program)
                    program.texture = textureSource
                    shape.draw()
                    shape.disable()
                }
            }

            // draw the branding shape
            if (showState.product.hasBranding()) {
                // The size is given in dp: a sixth of the bitmap width, which is a third of one
                // half, and a third of its height. For a 600x150 bitmap at density 2 this gives
                // 200x100, placed at 24,24.
                val src = MultiRect.obtain(
                    0f, 0f,
                    brandingTexture.width / 6f * uiDensity,
                    brandingTexture.height / 3f * uiDensity
                )
                src.offset(12f * uiDensity, 12f * uiDensity)
                mark.pool.add(src)
                mark.setRecycler(src)

                brandingShape.setShape(
                    src, stageWidth = showState.imageWidth, stageHeight = showState.imageHeight
                )

                brandingShape.let { shape ->
                    val program = shapeDrawProgram
                    shape.bind(program)
                    program.texture = brandingTexture
                    shape.draw()
                    shape.disable()
                }
            }
        }
        // The output was drawn directly, so there is no texture to return.
        return null
    }

    private fun samplePipetteColors(texture: GlTexture) {
        if (colorPipetteState.isActive()) {
            val isPicking = colorPipetteState.isPicking

            // readPixels needs a frame buffer, so any other texture is first drawn into
            // offscreenTexture. The row is flipped because GL rows count from the bottom. With
            // height 1000, pipetteY 100 and radius 14, the read starts at row 885.
            val frameBufferTexture = (texture as? GlFrameBufferTexture) ?: run {
                offscreenTexture.also { fbt ->
                    fbt.setParameters(GLES20.GL_LINEAR)
                    fbt.drawSource(texture)
                }
            }

            // Read buffer
            frameBufferTexture.readPixels(
                pxBitmap,
                (colorPipetteState.pipetteX.roundToInt() - RoxScreenOperation.radius),
                ((frameBufferTexture.height - 1f - colorPipetteState.pipetteY).roundToInt() - RoxScreenOperation.radius),
                RoxScreenOperation.diameter,
                RoxScreenOperation.diameter
            )
            pxBitmap.read(pxBuffer)
            // The buffer is passed as a diameter-by-diameter square centred on the pipette point.
            colorPipetteState.setPixels(pxBuffer, RoxScreenOperation.diameter, RoxScreenOperation.diameter)

            // Restore the picking state read before sampling
            if (isPicking) {
                colorPipetteState.startPicking()
            } else {
                colorPipetteState.stopPicking()
            }
        }
    }

    companion object {
        // Pipette sample radius of 7dp, in pixels
        private val radius = (PESDK.getAppResource().displayMetrics.density * 7f).roundToInt()
        /**
         * The diameter is odd so that the pipette point lands on the centre pixel; at density 3,
         * radius 21 gives 43.
         */
        private val diameter = radius * 2 + 1
    }

}
