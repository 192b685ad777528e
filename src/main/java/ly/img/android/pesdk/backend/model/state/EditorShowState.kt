package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.BaseEditorView
import ly.img.android.pesdk.backend.views.UiOverlay
import ly.img.android.pesdk.utils.ResourceUtils
import ly.img.android.pesdk.utils.ThreadUtils

class EditorShowState : ImglyState() {

  private var ready: Boolean = false

  /**
   * Returns is the current displayed image PNG formated.
   */
  var isPngSource = false
    private set

  private var readyNotified = false

  private var canvasTransformation: Transformation? = null
  /**
   * The current canvas mode flags the editor should fit its content in.
   */
  private var canvasMode = defaultCanvasMode
  /**
   * List where you can add new UiObserver
   *
   * @return a list of observed UiOverlay
   */
  val uiOverlayDrawers = ArrayList<UiOverlay>()
  val imageMultiRect = MultiRect.permanent(0f, 0f, 1f, 1f)
  /**
   * The visible rect on the stage
   */
  val stageRect = Rect()

  private val clampRect = Rect()

  /**
   * This returns the shared clampRect, which is overwritten on every read. Copy it if it must
   * outlive the next read.
   */
  private val clampedStageRect: Rect
    get() {
      clampToOverlap(clampRect)
      return clampRect
    }
  private var animator: ValueAnimator? = null

  /**
   * Returns the current scale factor.
   *
   * @return the scale
   */
  var scale = 1f
    private set

  /**
   * Returns the main TransformSettings object.
   *
   * @return the current applied TransformSettings.
   */
  private val transformSettings: TransformSettings? by lazy { getStateModel(TransformSettings::class.java) }
  /**
   * A weak reference, so this state does not keep the view alive after the view is dropped.
   */
  private var baseEditorViewRef = WeakReference<BaseEditorView?>(null)

  /**
   * The y bound where the content ends.
   * for example a optionBar starts from the bottom
   */
  private var stageOverlap: Int = -1

  private val sourcePosBuffer = FloatArray(2)
  private val destPosBuffer = FloatArray(2)
  private val animationListener = TransformAnimationListener()

  val operatorClasses: Array<Class<out RoxOperation>>
    get() = ResourceUtils.recursiveClasses<RoxOperation>(R.array.imgly_operator_stack, RoxOperation::class.java)

  val stageHeight: Int
    get() = stageRect.height()

  val stageWidth: Int
    get() = stageRect.width()

  /**
   * Can be used to inform the observers about a new PreviewRendered image.
   */
  fun onPreviewRendered() {
    // IS_READY goes out only on the first rendered preview, and setReady() can announce it again.
    // PREVIEW_RENDERED goes out on every render.
    if (!readyNotified) {
      readyNotified = true
      notifyChange("EditorShowState.IS_READY")
    }
    notifyChange("EditorShowState.PREVIEW_RENDERED")
  }

  /**
   * Sets the visible stage bound on the EditorShowState.
   * Notifies observers if the bounds have been changed.
   *
   * @param left   the left position
   * @param top    the top position
   * @param width  the width of the visible bounds
   * @param height the height of the visible bounds
   * @return this
   */
  @Suppress("KDocUnresolvedReference")
  fun setStageBounds(left: Int, top: Int, width: Int, height: Int): EditorShowState {
    stageRect.set(left, top, left + width, top + height)
    notifyChange("EditorShowState.CHANGE_SIZE")
    return this
  }

  /**
   * Cancels a Layer event.
   */
  fun cancelLayerEvent() {
    notifyChange("EditorShowState.CANCELED_LAYER_EVENT")
  }

  /**
   * Can be used to inform over a double tap on a layer
   */
  fun layerDoubleTapped() {
    notifyChange("EditorShowState.LAYER_DOUBLE_TAPPED")
  }

  /**
   * Can be used to inform the observers that a touch on the layer has finished.
   */
  fun layerTouchEnd() {
    notifyChange("EditorShowState.LAYER_TOUCH_END")
  }

  /**
   * Can be used to inform the observers that a touch on the layer has started.
   */
  fun layerTouchStart() {
    notifyChange("EditorShowState.LAYER_TOUCH_START")
  }

  /**
   * Can be used to inform the observers that the Activity, Fragment or View has paused.
   */
  fun pause() {
    notifyChange("EditorShowState.PAUSE")
  }

  /**
   * Can be used to inform the observers that the Activity, Fragment or View has resumed.
   */
  fun resume() {
    notifyChange("EditorShowState.RESUME")
  }

  /**
   * Can be used to inform the observers that all attached observers are ready to shut down.
   */
  fun shutdown() {
    notifyChange("EditorShowState.SHUTDOWN")
  }

  /**
   * Zooms the stage to the current transform rect on the main thread.
   */
  fun resetZoom() {
    ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadTask {
      override fun run() {
        val transformRect = MultiRect.obtain()
        fillTransformRect(transformRect)
        zoomToRect(transformRect, false)
        transformRect.recycle()
      }
    })
  }

  /**
   * Creates the permanent canvas transformation on first use and fits it to the crop rect. The
   * result comes from Transformation.obtain(), so the caller should recycle it.
   */
  fun obtainCanvasTransformation(): Transformation {
    if (canvasTransformation == null) {
      canvasTransformation = Transformation.permanent()
      applyTransformSettings(transformSettings)
    }
    return Transformation.obtain(canvasTransformation)
  }
  /**
   * Returns the preview rect as MultiRect, including the layer transformations.
   * Recycle this rect, by using rect.recycle() after you don't need it anymore.
   *
   * @return a obtain() MultiRect
   */
  val previewRect: MultiRect
    get() {
      // The transformation is recycled in finally, so it goes back even if fillRect throws.
      val transformation = canvasPreviewTransformation
      try {
        val settings = getStateModel(TransformSettings::class.java)
        return MultiRect.obtain().apply {
          settings.fillRect(this, transformation)
        }
      } finally {
        transformation.recycle()
      }
    }

  /**
   * Returns a recycle-able Transformation.
   */
  val canvasPreviewTransformation: Transformation
    get() {
      // Same lazy setup as obtainCanvasTransformation(). The settings transformation is applied
      // first, then the canvas transformation is post-concatenated. This throws if
      // TransformSettings is null.
      if (canvasTransformation == null) {
        canvasTransformation = Transformation.permanent()
        applyTransformSettings(transformSettings)
      }
      val settings = transformSettings!!
      return settings.transformation.apply { postConcat(canvasTransformation) }
    }

  /**
   * Can be used to inform the observers that the UIoverlay should draw again.
   */
  fun invalidateUiOverlay() {
    notifyChange("EditorShowState.UI_OVERLAY_INVALID")
  }

  /**
   * Returns the visible rect on the stage.
   *
   * @return the visible part of the screen.
   */
  fun getVisibleRect(rect: MultiRect): MultiRect {
    rect.set(stageRect)

    // stageOverlap starts at -1, and any value of zero or less means no overlap. Example: a stage
    // of (0,100,1080,1900) with an overlap of 1500 gets bottom 1500. After offsetTo it becomes
    // (0,0,1080,1400).
    if (stageOverlap > 0) {
      rect.setBottomClamped(min(stageRect.bottom, stageOverlap).toFloat())
    }

    // The result is relative to the stage origin, not to the screen.
    rect.offsetTo(0f, 0f)
    return rect
  }

  /**
   * Sets the y bound where the content key up ends.
   * for example a optionBar starts from the bottom
   */
  fun setStageOverlap(stageOverlap: Int) {
    this.stageOverlap = stageOverlap
    notifyChange("EditorShowState.STAGE_OVERLAP")
  }

  /**
   * Can be used to inform the observers that the preview image is dirty.
   */
  fun invalidatePreview() {
    notifyChange("EditorShowState.PREVIEW_DIRTY")
  }

  /**
   * Set that the [EditorShowState] is ready.
   */
  fun setReady() {
    ready = true
    notifyChange("EditorShowState.IS_READY")
  }

  fun getBaseEditorView(): BaseEditorView? {
    return baseEditorViewRef.get()
  }

  fun setBaseEditorView(baseEditorView: BaseEditorView?) {
    baseEditorViewRef = WeakReference(baseEditorView)
  }

  fun isReady(): Boolean {
    return ready
  }

  /**
   * Clamps a [Rect] to StageRect from [EditorShowState]
   */
  fun <T : Rect> clampToOverlap(rect: T): T {
    val stageRect = stageRect

    rect.set(stageRect)

    // Same clamping as getVisibleRect(), but on an integer Rect.
    if (stageOverlap > 0) {
      rect.bottom = min(stageRect.bottom, stageOverlap)
    }

    rect.offsetTo(0, 0)
    return rect
  }

  /**
   * Zooms the stage to the current transform rect.
   */
  fun refreshTransform(animate: Boolean) {
    val settings = transformSettings!!
    val rect = MultiRect.obtain()
    settings.fillRect(rect)
    zoomToRect(rect, layerScale, animate)
    rect.recycle()
  }

  fun applyTransformSettings(settings: TransformSettings?) {
    val rect = settings!!.obtainCropRect()
    zoomToRect(rect, layerScale, false)
    rect.recycle()
  }

  /**
   * Returns the current scale factor of the current selected layer.
   *
   * @return the selected layers scale
   */
  val layerScale: Float
    get() {
      val layerListSetting = getStateModel(LayerListSettings::class.java)
      val layerSettings = layerListSetting.selectedLayerSettings
      return layerSettings?.scale ?: 1f
    }

  var imageRect: Rect = Rect(0, 0, 1, 1)
    private set

  /**
   * Sets the canvas mode flags and notifies the observers.
   *
   * @param canvasMode the new canvasMode value
   */
  fun setCanvasMode(canvasMode: Int) {
    this.canvasMode = canvasMode
    notifyChange("EditorShowState.CANVAS_MODE")
  }

  /**
   * Adds the UiOverlay drawer, moving it to the end if it was already added.
   *
   * @param uiOverlayDrawer the UiOverlay to add
   */
  fun addUiOverlayDrawer(uiOverlayDrawer: UiOverlay) {
    // Removing first moves an existing drawer to the end and keeps the list free of duplicates.
    uiOverlayDrawers.remove(uiOverlayDrawer)
    uiOverlayDrawers.add(uiOverlayDrawer)
  }

  /**
   * Sets the scale to the given newScale and notifies the observers.
   *
   * @param newScale the new scale
   * @param from     the source position of the scaling
   * @param to       the destination position of the scaling
   */
  @Suppress("KDocUnresolvedReference")
  fun setScale(newScale: Float, from: FloatArray?, to: FloatArray?) {
    // A running animation is cancelled first so its updates cannot overwrite this scale. Before
    // the canvas transformation exists, only the scale field changes.
    animator?.cancel()
    scale = newScale
    canvasTransformation?.setScaleAndPositions(scale, 0f, false, from, to)
    notifyChange("EditorShowState.TRANSFORMATION")
  }

  /**
   * Zooms the stage so the given rect will center fit into the visible stage.
   *
   * @param cropRect the TransformedRect which should be centered.
   * @param animate  do a animated transform
   */
  fun zoomToRect(cropRect: MultiRect, animate: Boolean) {
    zoomToRect(cropRect, layerScale, animate)
  }

  fun zoomToRect(cropRect: MultiRect, scaleFactor: Float, animate: Boolean) {
    // The rect is clamped to the stage overlap, so content fits above it.
    val stageRect = clampedStageRect
    // Find out the max scale we can apply to our image.
    val scale = max(
      min(
        stageRect.width().toFloat() / (cropRect.width() * scaleFactor),
        stageRect.height().toFloat() / (cropRect.height() * scaleFactor)
      ), 0.0001f
    )

    // Update the SPOTs
    sourcePosBuffer[0] = cropRect.centerX()
    // These buffers are reused by every call. animateScale() therefore copies them before the
    // animation ends.
    sourcePosBuffer[1] = cropRect.centerY()
    destPosBuffer[0] = stageRect.centerX().toFloat()
    destPosBuffer[1] = stageRect.centerY().toFloat()

    if (animate) {
      // The animation waits 200 ms, then runs for 500 ms.
      animateScale(200, 500, scale, sourcePosBuffer, destPosBuffer)
    } else {
      setScale(scale, sourcePosBuffer, destPosBuffer)
    }
  }

  /**
   * Start an Animation.
   *
   * @param delayMillis    the delay before the animation start
   * @param durationMillis the duration of the animation
   * @param scaleTo        the targeted scale
   * @param sourcePos      the start spot where the Animation will center the scaling
   * @param destinationPos the end spot to where the animation will translate the spot in the image
   */
  fun animateScale(
    delayMillis: Int,
    durationMillis: Int,
    scaleTo: Float,
    sourcePos: FloatArray,
    destinationPos: FloatArray
  ) {
    animator?.cancel()
    // The animation runs from a copy of the current canvas transformation to a fresh target with
    // the requested scale and positions.
    val start = Transformation.obtain(canvasTransformation)
    val end = Transformation.obtain()
    end.setScaleAndPositions(scaleTo, 0f, false, sourcePos, destinationPos)

    // One animator is reused. Later calls only swap its start and end values, so the listeners are
    // registered only once.
    animator?.setObjectValues(start, end)
      ?: ObjectAnimator.ofObject(Transformation.evaluator, start, end).apply {
        addUpdateListener { animation ->
          @Suppress("UNCHECKED_CAST")
          setCanvasTransformation(animation.animatedValue as Transformation)
        }
        addListener(animationListener)
        animator = this
      }

    // The end listener needs its own copies of the target. The callers' arrays, such as the shared
    // buffers, may change before the animation ends.
    animationListener.apply {
      cancelled = false
      this.scaleValue = scaleTo
      sourcePos.copyInto(this.sourcePos)
      destinationPos.copyInto(this.destinationPos)
    }

    animator?.apply {
      startDelay = delayMillis.toLong()
      duration = durationMillis.toLong()
      start()
    }
  }

  fun fillTransformRect(rect: MultiRect?): MultiRect {
    val transformSettings = getStateModel(TransformSettings::class.java)
    transformSettings.fillRect(rect!!)
    return rect
  }

  fun fillTransformRect(transformation: Transformation?, rect: MultiRect?): MultiRect {
    val transformSettings = getStateModel(TransformSettings::class.java)
    transformSettings.fillRect(rect!!, transformation!!)
    return rect
  }

  /**
   * Sets the canvas transformation and notifies the observers.
   *
   * @param transformation the new Canvas Transformation
   */
  private fun setCanvasTransformation(transformation: Transformation) {
    // This stores the animator's value object itself as the canvas transformation. The scale field
    // is left alone until the animation ends.
    canvasTransformation = transformation
    notifyChange("EditorShowState.TRANSFORMATION")
  }

  /**
   * Removes the specified UiOverlay object from the suspended list.
   *
   * @param uiOverlayDrawer the UIObject you want to remove
   * @see .addUiOverlayDrawer
   */
  fun removeUiOverlayDrawer(uiOverlayDrawer: UiOverlay) {
    uiOverlayDrawers.remove(uiOverlayDrawer)
  }

  fun onLoadStateChanged(loadState: LoadState) {
    val imageSize = loadState.imageSize

    // Nothing happens, not even IMAGE_RECT, until both the image size and the stage are non-empty.
    if (!imageSize.isEmpty) {
      if (stageRect.width() > 0 && stageRect.height() > 0) {
        // This is false when there is no image source.
        isPngSource = loadState.imageSource?.let {
          it.imageFormat === ImageFileFormat.PNG
        } == true
        imageRect = Rect(0, 0, imageSize.width, imageSize.height)
        imageMultiRect.set(imageRect)
        notifyChange("EditorShowState.IMAGE_RECT")

        // The zoom runs as a main-thread task after IMAGE_RECT has been announced.
        ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadTask {
          override fun run() {
            val transformRect = MultiRect.obtain()
            fillTransformRect(transformRect)
            zoomToRect(transformRect, false)
            transformRect.recycle()
          }
        })
      }
    }
  }

  /**
   * Return if the canvas has the canvasMode
   *
   * @param canvasMode the mode to check
   * @return true if the canvas has this mode
   */
  fun hasCanvasMode(canvasMode: Int): Boolean {
    // This is true only if every requested bit is set. With 15, hasCanvasMode(5) is true, and
    // hasCanvasMode(0) is always true.
    return (this.canvasMode and canvasMode) == canvasMode
  }

  private inner class TransformAnimationListener : Animator.AnimatorListener {
    var cancelled = false
    var scaleValue = 0f
    val sourcePos = floatArrayOf(0f, 0f)
    val destinationPos = floatArrayOf(0f, 0f)

    override fun onAnimationStart(animation: Animator) {
      cancelled = false
    }

    /**
     * After a completed animation, setScale applies the final values, so the scale field matches
     * the canvas.
     */
    override fun onAnimationEnd(animation: Animator) {
      if (!cancelled) {
        setScale(scaleValue, sourcePos, destinationPos)
      }
    }

    override fun onAnimationCancel(animation: Animator) {
      // Marks a cancel so that onAnimationEnd, which follows it, skips the final setScale.
      cancelled = true
    }

    override fun onAnimationRepeat(animation: Animator) {}
  }

  companion object {
    /**
     * The canvas mode flags a new [EditorShowState] starts with.
     */
    @JvmField
    var defaultCanvasMode = 15
  }
}
