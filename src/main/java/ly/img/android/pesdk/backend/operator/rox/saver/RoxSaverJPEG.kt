/*
 * Encodes the edited, cropped image into a JPEG file at the save path. startExport must run first:
 * it loads the native-jpeg library, sizes the export from the crop or from the requested output
 * size, and splits it into a grid of chunks. For large images it also writes the JPEG header
 * natively. processChunk is then called with increasing steps; each step renders one tile,
 * converts it for the encoder, mirrors it into the editor preview and hands the pixels to native
 * code, while images with a side under 64 pixels are written in one step by Android's compressor.
 * finishingExport closes the native stream and writes EXIF data.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import java.io.File
import java.io.FileOutputStream
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.programs.GlProgramShiftOrderAndConvertToYUV
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.exif.Exify
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.b
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Saves the image as JPEG, chunk by chunk, with a native encoder.
 *
 * @param saveOperation The corresponding [RoxSaveOperation] to [AbstractRoxSaver]
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  companion object {
    /**
     * Reading this lazy value loads the library on first access only, so startExport can touch it
     * on every export.
     */
    private val lazyLoadNativeLib by lazy {
      // Load native stuff
      System.loadLibrary("native-jpeg")
    }
  }


  private val transformSettings: TransformSettings by lazy {
    stateHandler.b(TransformSettings::class.java) as TransformSettings
  }
  private val saveSettings: SaveSettings by lazy {
    stateHandler.b(SaveSettings::class.java) as SaveSettings
  }
  private val progressState: ProgressState by lazy {
    stateHandler.b(ProgressState::class.java) as ProgressState
  }
  private val showState: EditorShowState by lazy {
    stateHandler.b(EditorShowState::class.java) as EditorShowState
  }
  private val loadSettings: LoadSettings by lazy {
    stateHandler.b(LoadSettings::class.java) as LoadSettings
  }


  /**
   * Crop pixels per output pixel: 1 unless an output size is set, so a crop width of 2000 with
   * exportWidth 1000 gives 2.0.
   */
  private var scale = 1.0f
  private lateinit var cropRect: MultiRect
  private lateinit var outputFile: File
  private var quality = 0
  private var exportWidth: Int = 0
  private var exportHeight: Int = 0
  private var chunkWidth: Int = 0
  private var chunkHeight: Int = 0
  private var chunkRows: Int = 0
  private var chunkColumns: Int = 0
  private var chunkCount = 0
  /**
   * When true, no native header or EOF is written.
   */
  private var singleChunk = false

  /**
   * writeHeader must run before any chunk, readChunkInSwappedOrder once per chunk while the
   * prepare framebuffer is bound, and writeEOF last.
   */
  private external fun writeHeader(filePath: String, width: Int, height: Int, chunkWidth: Int, chunkHeight: Int, quality: Int)
  private external fun writeEOF()
  private external fun readChunkInSwappedOrder()

  private val prepareTexture: GlFrameBufferTexture by AbstractRoxSaver.b {
    GlFrameBufferTexture().apply {
      a(GLES20.GL_NEAREST)
    }
  }

  private val previewChunkRect: GlRect by AbstractRoxSaver.b(::GlRect)
  private val previewTexture: GlFrameBufferTexture by AbstractRoxSaver.b {
    GlFrameBufferTexture().apply {
      a(GLES20.GL_LINEAR)
    }
  }

  private val colorShiftGlProgram: GlProgramShiftOrderAndConvertToYUV by AbstractRoxSaver.b { GlProgramShiftOrderAndConvertToYUV() }
  private val shapeDraw by AbstractRoxSaver.b { GlProgramShapeDraw() }

  private val exportPath by AbstractRoxSaver.b { saveSettings.u() }

  override fun finishingExport() {
    if (!singleChunk) {
      // Only the multi-chunk path opened a native stream in startExport, so only that path closes
      // it.
      writeEOF()
    }
    with(saveSettings.w()) {
      // EXIF orientation 1 means no rotation is applied on display.
      a(Exify.TAG.ORIENTATION, 1.toShort())
      a(loadSettings.t(), exportPath)
    }
  }

  override fun processChunk(iterationStep: Int): ProcessResult {
    val rect = computeChunkRect(iterationStep)

    // A null tile falls through to INIT_PHASE without drawing anything.
    val texture = requestTile(rect, scale)

    previewChunkRect.a(rect.apply { p() }, null, cropRect)
    // The rect is recycled once previewChunkRect has taken its values, so it is not used after
    // this.
    rect.recycle()

    if (texture != null) {
      if (singleChunk) {
        // The image fits in one chunk, so encode it with Android's own JPEG compressor.
        FileOutputStream(File(exportPath)).use { stream ->
          prepareTexture.a(texture, exportWidth, exportHeight)
          prepareTexture.s().compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
        // The whole image is written in this single step.
        return ProcessResult.DONE
      }
      // 1. Draw the tile into the prepare framebuffer, shifting the order and converting to YUV
      prepareTexture.c(chunkHeight, chunkWidth)

      try {
        prepareTexture.a(true)
        with(colorShiftGlProgram) {
          f()
          a(texture)
          c()
        }
      } catch (e: Exception) {
        // Drawing errors are only printed, so the chunk still reaches the read step, and v() runs
        // on every path.
        e.printStackTrace()
      } finally {
        prepareTexture.v()
      }

      // 2. Draw the tile into the previewTexture.
      previewTexture.c(showState.w(), showState.u())

      try {
        previewTexture.a(false)
        previewChunkRect.a(shapeDraw)
        shapeDraw.a(texture)
        previewChunkRect.d()
        previewChunkRect.c()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        previewTexture.v()
      }


      // Progress counts finished chunks, so step 0 of 12 reports 1.
      progressState.a(0, chunkCount, iterationStep + 1)
      updatePreviewTexture(previewTexture)


      // 3. Bind the framebuffer and read out the pixels in the shifted order
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prepareTexture.t())
      prepareTexture.u().a(prepareTexture.h(), prepareTexture.f())
      // Blocks until queued drawing has completed, so the native read sees finished pixels.
      GLES20.glFinish()
      readChunkInSwappedOrder()
      ly.img.android.p.b.a()
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
      prepareTexture.u().a()
      return when {
        // Step chunkCount - 1 is the last one; with 6 chunks, step 5 returns DONE.
        iterationStep >= chunkCount - 1 -> ProcessResult.DONE
        else -> ProcessResult.PROCESSING
      }
    }
    return ProcessResult.INIT_PHASE
  }


  /**
   * Prepares for bench chunks
   */
  override fun startChunkBench() {
    // Not in use
  }

  override fun interruptChunkBench() {
    // Not in use
  }

  override fun startExport() {
    lazyLoadNativeLib

    cropRect = transformSettings.a(transformSettings.i0())

    val maxStream = ly.img.android.pesdk.ui.utils.a.a() / 5
    val minResidentMemory: Int = ly.img.android.opengl.textures.e.b()

    // For a minResidentMemory of 4096: sqrt(4096 * 4096 / 2) is about 2896.3, floored to 2896 and
    // halved to 1448.
    val maxWidth: Double = floor(sqrt(minResidentMemory * minResidentMemory / 2.0)) / 2.0
    outputFile = File(exportPath)
    // Creates the file, or empties an existing one, before any data is written.
    FileOutputStream(outputFile).close()
    quality = saveSettings.B()

    if (transformSettings.W().p()) {
      exportWidth = transformSettings.W().n()
      exportHeight = transformSettings.W().k()
      scale = cropRect.h().roundToInt() / exportWidth.toFloat()
    } else {
      exportWidth = cropRect.h().roundToInt()
      exportHeight = cropRect.a().roundToInt()
      scale = 1.0f
    }


    // A 50x4000 export is single-chunk and uses one chunk of its full size.
    singleChunk = exportWidth < 64 || exportHeight < 64

    if (singleChunk) {
      chunkColumns = 1
      chunkRows = 1
      chunkWidth = exportWidth
      chunkHeight = exportHeight
    } else {
      chunkColumns = (ceil(exportWidth / maxWidth).toInt()).b(3)

      val streamSize = exportWidth * exportHeight * 4.0
      // Assumes 4 bytes per pixel, so 4000x3000 gives 48,000,000; with a maxStream of 20,000,000
      // that is ceil(2.4) = 3 rows before b(3).
      chunkRows = (ceil(streamSize / maxStream)).toInt().b(3)

      chunkHeight = ceil(exportHeight / chunkRows.toFloat()).toInt()
      if (exportWidth % 8 == 0) {
        chunkWidth = ceil(exportWidth / chunkColumns.toFloat()).toInt()
        // Rounds the height up to a multiple of 8, so 1001 becomes 1008 and 1000 stays 1000.
        chunkHeight += (8 - (chunkHeight % 8)) % 8
      } else {
        chunkWidth = ceil(exportWidth / chunkColumns.toFloat()).toInt()
        // Rounds up to a multiple of 64, so 1000 becomes 1024.
        chunkHeight += (64 - (chunkHeight % 64)) % 64
        // Keep the chunk height within the maximum chunk edge
        if (chunkHeight > maxWidth) {
          // Stepping down one 64 block keeps the height a multiple of 64, and the rows are
          // recounted so that they still cover exportHeight.
          chunkHeight -= 64
          chunkRows = ceil(exportHeight / chunkHeight.toFloat()).toInt()
        }
      }
    }
    // Chunks are visited row by row, each row holding chunkColumns chunks.
    chunkCount = chunkRows * chunkColumns

    if (!singleChunk) {
      writeHeader(
        exportPath,
        exportWidth,
        exportHeight,
        chunkWidth,
        chunkHeight,
        quality)
    }
  }

  private fun computeChunkRect(i: Int): MultiRect {
    // With 3 columns, step 4 gives column 1 and row 1, so the rect starts one scaled chunk right
    // and one down from the offsets cropRect.s() and cropRect.u().
    val x: Int = i % chunkColumns
    val y: Int = i / chunkColumns

    val cw = chunkWidth * scale
    val ch = chunkHeight * scale

    val left = cropRect.s() + (x) * cw
    val top = cropRect.u() + (y) * ch

    return MultiRect.b(
      left,
      top,
      left + cw,
      top + ch)
  }
}
