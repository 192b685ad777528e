/*
 * Exports the edited image as a PNG file in one pass. startExport picks the output size and opens
 * a stream to the save path, and it must run before processChunk, which uses both. processChunk
 * asks for the cropped tile and draws it through GlProgramPreparePNGData into an off-screen
 * texture of that size. It then reads the pixels back into a Bitmap and compresses it as PNG into
 * the stream. finishingExport drops the file and stream references.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.min

/**
 * exportWidth and exportHeight are zero until startExport sets them.
 */
internal class RoxSaverPNG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    private var exportWidth = 0
    private var exportHeight = 0
    private var outputStream: FileOutputStream? = null
    private var exportFile: File? = null

    private val showState: EditorShowState by stateHandlerResolve<EditorShowState>()
    private val transformSettings: TransformSettings by stateHandlerResolve<TransformSettings>()
    private val saveSettings: SaveSettings by stateHandlerResolve<SaveSettings>()

    private val exportPath: String by SetupInit { saveSettings.outputPath }
    private val prepareTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setBehave(GLES20.GL_NEAREST) }
    }

    private val colorShiftGlProgram: GlProgramPreparePNGData by SetupInit { GlProgramPreparePNGData() }

    override fun processChunk(iterationStep: Int): ProcessResult {
        // The crop rect only feeds requestTile, so it is recycled right after the request.
        val cropRegion = MultiRect.obtain()
        transformSettings.getCropRect(cropRegion)
        val sourceTexture = requestTile(cropRegion)
        cropRegion.recycle()

        // A null tile means the source is not ready yet, so INIT_PHASE is returned and the step is
        // retried. A non-null tile finishes the whole export in one chunk with DONE.
        if (sourceTexture != null) {
            updatePreviewTexture(sourceTexture)

            prepareTexture.let { texture ->
                texture.changeSize(exportWidth, exportHeight)
                // stopRecord sits in finally so recording is ended even when the shader draw
                // throws. The exception is only printed.
                try {
                    texture.startRecord(true)
                    colorShiftGlProgram.apply { useProgram() }
                        .apply { setUniformImage(sourceTexture) }
                        .apply { blitToViewPort() }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    texture.stopRecord()
                }
            }

            // use closes the stream once the PNG is written.
            outputStream.use { outputStream ->
                Bitmap.createBitmap(prepareTexture.readPixels().asIntArray(), exportWidth, exportHeight, Bitmap.Config.ARGB_8888)
                    .apply { compress(Bitmap.CompressFormat.PNG, 100, outputStream) }
                    .recycle()
            }

            return ProcessResult.DONE
        } else {
            return ProcessResult.INIT_PHASE
        }

    }

    /**
     * Called after export, this only clears references and closes any stream that is still set.
     */
    override fun finishingExport() {
        exportFile = null
        outputStream?.close()
        outputStream = null
    }

    override fun startExport() {
        val inputSize = MultiRect.obtain()
        showState.getImageRect(inputSize)
        // The image size is capped per side at the max texture size: a 6000x4000 image gives a
        // 4096x4000 bound for obtainFitted. An aspect config with a specific size overrides the
        // fitted result.
        MultiRect
            .obtainFitted(
                inputSize.width, inputSize.height,
                min(inputSize.width.toDouble(), GlTexture.maxTextureSize.toDouble()),
                min(inputSize.height.toDouble(), GlTexture.maxTextureSize.toDouble())
            )
            .apply {
                if (transformSettings.aspectConfig.hasSpecificSize()) {
                    exportWidth = transformSettings.aspectConfig.width
                    exportHeight = transformSettings.aspectConfig.height
                } else {
                    exportWidth = width.roundToInt()
                    exportHeight = height.roundToInt()
                }
            }
            .recycle()
        inputSize.recycle()
        exportFile = File(exportPath)
        outputStream = FileOutputStream(exportFile!!)
    }

    /**
     * Chunk bench hooks do nothing for this saver.
     */
    override fun interruptChunkBench() {}
    override fun startChunkBench() {}

}
