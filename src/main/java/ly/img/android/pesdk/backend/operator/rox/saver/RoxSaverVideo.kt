/*
 * Exports the edited video by rendering each frame of the editor stage into a texture and passing
 * it to a native encoder, or by copying frames straight through when the encoder runs in fast-trim
 * mode. startExport sizes the output and builds the encoder. startChunkBench, processChunk and
 * interruptChunkBench then drive the chunk loop, and finishingExport releases the encoder. Because
 * the encoder is lateinit, startExport must run before any other override. Each state model is
 * fetched from the state handler on first use.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import androidx.annotation.Keep
import kotlin.math.roundToInt
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.encoder.video.NativeVideoEncoder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.max

@Keep
class RoxSaverVideo @Keep constructor(
  saveOperation: RoxSaveOperation
) : AbstractRoxSaver(saveOperation) {

  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

  private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

  private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }

  private val videoSaveSettings by lazy { stateHandler.getStateModel(VideoEditorSaveSettings::class.java) }

  private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }

  private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

  private val loadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }

  private val exportPath by LazyDelegate {
    saveSettings.outputPath
  }

  private val progressState by lazy { stateHandler.getStateModel(ProgressState::class.java) }


  private var exportWidth = 0
  private var exportHeight = 0
  private var exportFPS = 0
  private lateinit var videoEncoder: NativeVideoEncoder
  private var previewTexture: GlTexture? = null

  @Keep
  override fun startExport() {
    // Size priority is a fixed aspect size first, then the stage rect rounded (1279.6 x 720.4
    // gives 1280 x 720), then the configured export size.
    when {
      transformSettings.aspectConfig.hasFixedSize() -> {
        exportWidth = transformSettings.aspectConfig.fixedWidth
        exportHeight = transformSettings.aspectConfig.fixedHeight
      }
      videoSaveSettings.exportSize.isAutoSize() -> {
        val rect = MultiRect.obtain()
        showState.getStageRect(rect)
        exportWidth = rect.width.roundToInt()
        exportHeight = rect.height.roundToInt()
        rect.recycle()
      }
      else -> {
        exportWidth = videoSaveSettings.exportSize.width
        exportHeight = videoSaveSettings.exportSize.height
      }
    }

    // Frame rate falls back to 30 when no video source is loaded.
    exportFPS = (loadState.videoSource?.frameRate ?: 30)


    // A bit rate of 0 or less means the source's bit rate is used. An end time of 0 or less means
    // the full duration, converted from microseconds to nanoseconds (5,000,000 µs becomes
    // 5,000,000,000 ns). Fast trim is disabled unless save settings allow it.
    videoEncoder = NativeVideoEncoder(
      loadSettings.source,
      exportPath,
      loadState.videoSource!!.rotation,
      exportWidth,
      exportHeight,
      exportFPS,
      videoSaveSettings.bitRate.takeIf { it > 0 } ?: loadState.videoSource!!.bitRate,
      videoSaveSettings.exportFormat,
      startTimeInNanoseconds = trimSettings.startTimeInNanoseconds,
      endTimeInNanoseconds = trimSettings.endTimeInNanoseconds.takeIf { it > 0 }
        ?: (videoState.durationInMicroseconds * 1000),
      iFrameIntervalInSeconds = videoSaveSettings.iFrameIntervalInSeconds,
      disableFastTrim = !saveSettings.isAllowed(videoSaveSettings.allowFastTrim))
  }


  @Keep
  override fun startChunkBench() {
    // Fast-trim mode copies frames rather than rendering them, so no black frame is drawn.
    if (!videoEncoder.isFastTrimMode) {
      videoEncoder.drawBlackFrame()
    }
  }

  /**
   * Called repeatedly, this returns PROCESSING while rendered frames remain, INIT_PHASE when no
   * tile is ready yet, and DONE at the end. The total duration is clamped to at least 1.
   */
  @Keep
  override fun processChunk(iterationStep: Int): ProcessResult {
    // Without a trim end time the whole video duration is used
    val totalDuration = max(
      trimSettings.endTimeInNanoseconds.takeIf { it > 0 }
        ?: (videoState.durationInMicroseconds * 1000), 1)

    // In fast-trim mode a single call keeps copying frames and reporting progress until a negative
    // presentation time signals the end.
    if (videoEncoder.isFastTrimMode) {
      while (true) {
        val samplePresentationTimeFromVideo = videoEncoder.copyRemainingFrames()
        if (samplePresentationTimeFromVideo < 0) {
          return ProcessResult.DONE
        }
        progressState.setExportProgress(0, totalDuration, samplePresentationTimeFromVideo)
      }
    }


    // Once playback stops, the rendered export is complete.
    if (!videoState.isPlaying) {
      return ProcessResult.DONE
    }

    val rect = MultiRect.obtain()
    showState.getStageRect(rect)
    // A null tile means the stage is not ready yet, so the frame is neither encoded nor advanced.
    val texture = requestTile(rect)

    rect.recycle()

    if (texture != null) {
      // Kept so that the last rendered frame can refresh the preview when the bench is
      // interrupted.
      previewTexture = texture

      // Progress counts from the trim start, so a 3 s frame with a 1 s trim start reports 2 s.
      val rawPresentationTime = videoState.presentationTime - trimSettings.startTimeInNanoseconds

      progressState.setExportProgress(0, totalDuration, rawPresentationTime)

      videoEncoder.encodeTexture(texture)
      // The next frame is requested only after the current one is encoded.
      videoState.requestNextFrame()
    } else {
      return ProcessResult.INIT_PHASE
    }
    return ProcessResult.PROCESSING
  }

  @Keep
  override fun interruptChunkBench() {
    // Only render mode finishes the encoder here.
    if (!videoEncoder.isFastTrimMode) {
      videoEncoder.finish()
    }

    previewTexture?.let {
      updatePreviewTexture(it)
    }
    // Cleared so that a later interruption does not push a stale texture.
    previewTexture = null
  }

  @Keep
  override fun finishingExport() {
    // Frees the encoder built in startExport.
    videoEncoder.release()
  }
}
