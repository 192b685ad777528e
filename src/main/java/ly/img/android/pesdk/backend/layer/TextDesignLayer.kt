/*
 * Draws a text design as a layer on the image. A background render task lays out the text, draws
 * it on a canvas-backed GL texture sized from the layer's on-screen area, and records the
 * texture's pixel size in imageWidth and imageHeight. render() then maps that texture onto the
 * sprite rect, first painting a colored padded background with the sprite cut out when the design
 * is inverted. The volatile flags textureBusy, layerReady, redrawRequested and deferredUpdate
 * carry state between the render task and the main and GL threads. renderCallback runs on the main
 * thread after every render to place the layer and replay a deferred request. Touch gestures move,
 * scale, rotate or change the padding, writing the results back into the layer settings.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import android.util.DisplayMetrics
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.LayerTransformHelper
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateChangeListener
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.TextDesignAssets
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.kotlin_extension.max
import ly.img.android.pesdk.gl.programs.ColorMatrixFilterProgram
import ly.img.android.pesdk.gl.programs.SimpleFilterProgram
import ly.img.android.pesdk.ui.layer.ArrowThumbLayer
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.RotationMath
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEvent
import ly.img.android.pesdk.utils.TransformedVector
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.min
import kotlin.math.rint
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sqrt

/**
 * This layer draws a text design to the canvas.
 */
class TextDesignLayer(stateHandler: StateHandler, private val layerSettings: TextDesignLayerSettings) :
  GlLayer(stateHandler), StateChangeListener {

  /**
   * Used in render() to get the crop rect in render coordinates.
   */
  private val transformSettings: TransformSettings = layerSettings.getStateModel(TransformSettings::class.java)
  /**
   * Pixel size of the last texture drawn by the render task, set in applyImageSize; together with
   * the sprite radius it fixes the proportions of every sprite rect built below.
   */
  private var imageWidth = 0
  private var imageHeight = 0

  /**
   * Set by requestRender and cleared by renderText once it has rebuilt the text layout, so a
   * forced render always lays the text out again.
   */
  @Volatile
  private var redrawRequested = false

  /**
   * Set when a non-forced render request arrives while a render is running; renderCallback replays
   * the request once that render finishes.
   */
  @Volatile
  private var deferredUpdate = false

  /**
   * True while a render task owns the texture; scheduleRender and requestRenderSize refuse new
   * work until finishRender clears it.
   */
  @Volatile
  private var textureBusy = false

  /**
   * True once renderText has sized a texture; render() and updateTransformation do nothing useful
   * until it is set.
   */
  @Volatile
  private var layerReady = false

  /**
   * Gesture mode chosen at each checkpoint in setTransformation: tracking pins the gesture center
   * to the sprite center, and rotating means the padding thumb is being dragged.
   */
  private var tracking = false
  private var rotating = false

  private lateinit var glClearScissor: GlClearScissor
  private lateinit var glLayerRect: GlCanvas
  private lateinit var glInvertCutRect: GlCanvas
  private lateinit var glTexture: GlCanvasTexture
  private lateinit var glProgramSticker: ColorMatrixFilterProgram
  private lateinit var glProgramInvertCut: SimpleFilterProgram

  private var startPositionX = 0f
  private var startPositionY = 0f
  /**
   * Screen size from displayMetrics; their product caps the texture pixel count in scheduleRender,
   * for example 1080 x 1920 gives 2,073,600 pixels.
   */
  private var viewWidth = 0
  private var viewHeight = 0
  private val tag = "StickerRenderer" + System.identityHashCode(this)
  private val paint = Paint()
  private val baseScale = 1f

  /**
   * Pixel count of the last scheduled render; -1 forces the next scheduleRender to render whatever
   * the size change.
   */
  private var lastRenderKey = -1L
  private var renderSize = -1L
  private val maxRenderSize = Long.MAX_VALUE

  /**
   * The integer division runs before toFloat, so the ratio is truncated: bounds of 1080 x 1920
   * give 3840 / 1080 = 3, stored as 3f. This ratio divides the padding for the thumb and converts
   * between the thumb radius and the padding value.
   */
  override fun setBounds(bounds: Rect) {
    this.bounds.set(bounds)
    aspectRatio =
      (Math.max(this.bounds.width(), this.bounds.height()) * 2 / Math.min(this.bounds.width(), this.bounds.height())).toFloat()
  }

  private val bounds = Rect()
  private var displayMetrics: DisplayMetrics = resources.displayMetrics
  /**
   * Registers for layer settings events so onChanged receives them while the layer is attached to
   * the UI.
   */
  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    layerSettings.addCallback(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    layerSettings.removeCallback(this)
  }

  private var transformVector = TransformedVector()
  private var dragVector = TransformedVector()
  private var scaleVector = TransformedVector()

  private val renderTask = RenderTask()

  /**
   * Called from the init block, so every property above has already been assigned. The placement
   * step is posted to the main thread and, before the first texture exists, only requests a redraw
   * because layerReady is still false.
   */
  private fun initialize() {
    paint.alpha = 255
    paint.isFilterBitmap = true
    paint.isAntiAlias = true
    displayMetrics.let {
      viewWidth = it.widthPixels
      viewHeight = it.heightPixels
    }
    ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadTask() {
      override fun run() {
        updateTransformation()
      }
    })
    requestRedraw()
  }

  /**
   * Default used until setBounds computes the ratio from real bounds.
   */
  private var aspectRatio = 2f

  private val iconLayer = ArrowThumbLayer(TextDesignAssets.imgly_icon_text_design_padding_thumb)

  /**
   * Updates the padding thumb from the current layer settings.
   */
  private fun updateIconLayer() {
    // Builds a pooled vector from the settings' relative position, size and rotation to get the
    // sprite center and rotation in source coordinates for the thumb. The vector and the rect
    // below go back to their pools at the end.
    val vector = TransformedVector.POOL.obtain()
    vector.setTransformation(transformation(), bounds.width(), bounds.height())
    vector.setDestination(
      layerSettings.positionX,
      layerSettings.positionY,
      layerSettings.size,
      layerSettings.rotation
    )
    iconLayer.setTransformation(transformation())
    iconLayer.setPosition(vector.sourcePositionX, vector.sourcePositionY)
    iconLayer.setRotation(vector.sourceRotation)
    iconLayer.setInverted(layerSettings.isInverted)

    // The thumb takes the padding scaled down by aspectRatio; setTransformation multiplies by the
    // same ratio when writing the padding back, so the two conversions match.
    iconLayer.setPadding(layerSettings.padding.toFloat() / aspectRatio)
    if (layerSettings.isInverted) {
      iconLayer.setColor(layerSettings.color)
    } else {
      iconLayer.resetColor()
    }
    val rect = createTransformedRect(transformation())
    iconLayer.setSize(rect.width(), rect.height())

    rect.recycle()
    vector.recycle()
  }

  /**
   * Runs on the GL thread. The texture starts at 1 x 1 and is resized by renderText; the forced
   * requestRender runs the first render immediately on this thread, since requestRenderSize(true)
   * calls the task directly.
   */
  public override fun onCreate(): Boolean {
    glLayerRect = GlCanvas()
    glInvertCutRect = GlCanvas()
    glTexture = GlCanvasTexture(1, 1)
    glTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    glProgramSticker = ColorMatrixFilterProgram()
    glProgramSticker.setBlendEnabled(true)
    glProgramInvertCut = SimpleFilterProgram()
    glClearScissor = GlClearScissor()
    return requestRender(true)
  }

  override fun reset() {
    super.reset()
    layerReady = false
    textureBusy = false
    lastRenderKey = -1L
    requestRedraw()

  }

  /**
   * Only touches on the sprite, plus a margin, are taken by this layer.
   */
  override fun canApply(event: TouchEvent): Boolean {
    return isPointInside(event)
  }

  /**
   * Returns true if the first pointer of the event is inside the layer, including a touch margin.
   */
  protected fun isPointInside(event: TouchEvent): Boolean {
    // The rect is centered on the origin, so the touch point is mapped back through the inverted
    // sprite transformation into that local space before the test. The 10 dp margin makes small
    // text easier to hit.
    val rect = createTransformedRect(transformation())
    rect.addMargin(uiDensity * 10)
    val position = event.getPosition(0)
    val inverted = createTransformation().obtainInverted()
    inverted.mapPoints(position)
    inverted.recycle()
    val contains = rect.contains(position[0], position[1])
    rect.recycle()
    return contains
  }

  /**
   * Creates the transformation of the sprite.
   */
  protected fun createTransformation(): Transformation {
    // Translation first, then a mirror and a rotation, both about the sprite center, so flipping
    // never moves the center. With the flip applied before the rotation, a flipped sprite still
    // rotates by the stored angle.
    val vector = createSpriteVector()
    val f_ = Transformation.obtain()
    f_.postTranslate(vector.sourcePositionX, vector.sourcePositionY)
    if (layerSettings.isHorizontalFlipped) {
      f_.postScale(-1f, 1f, vector.sourcePositionX, vector.sourcePositionY)
    }
    f_.postRotate(vector.sourceRotation, vector.sourcePositionX, vector.sourcePositionY)
    vector.recycle()
    return f_
  }

  /**
   * Places the layer in the center of the visible image if its placement is not valid.
   */
  protected fun updateTransformation() {
    // Nothing happens until bounds and a texture exist. An invalid placement is replaced by one
    // centered in the visible stage with radius 0.75 of its shorter side and rotation 0; a 1000 x
    // 800 stage gives radius 600.
    if (bounds.width() != 0 && layerReady) {
      if (!layerSettings.isPlacementValid) {
        val vector = createSpriteVector(transformation())

        val state = showState
        val matrix = transformation()
        val canvasRect = MultiRect.obtain()
        state.getStageRect(matrix, canvasRect)

        vector.setDestination(
          canvasRect.centerX(), canvasRect.centerY(), min(
            canvasRect.width(),
            canvasRect.height()
          ) * 0.75f, 0f
        )
        canvasRect.recycle()

        layerSettings.setPosition(vector.relativePositionX, vector.relativePositionY, vector.sourceRotation, vector.relativeRadius)
        vector.recycle()
        // A newly placed layer is mirrored to match an image that is already flipped horizontally.
        if (stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped) {
          layerSettings.applyHorizontalFlip()
        }
      }
      requestRedraw()
    }
  }

  /**
   * Create a [TransformedVector] with the layer bounds and the position of the layer settings.
   *
   * @param transformation the matrix that should be applied before this vector was evaluate
   * @return it is recycle by pool so use recycle as soon
   */
  protected fun createSpriteVector(transformation: Transformation? = null): TransformedVector {
    // The caller owns the pooled vector and must recycle it.
    val vector = TransformedVector.POOL.obtain()
    vector.setTransformation(transformation, bounds.width(), bounds.height())
    vector.setDestination(
      layerSettings.positionX,
      layerSettings.positionY,
      layerSettings.size,
      layerSettings.rotation
    )
    return vector
  }

  /**
   * Create the actual Sprite rect of the image content.
   * This is the rect that matches the corner positions of the image Texture.
   *
   * @param rotated if true respect rotation of the applied transformation
   * @return it is recycle by pool so use recycle as soon
   */
  protected fun createSpriteRect(rotated: Boolean = true): MultiRect {
    // Unlike createTransformedRect, this rect is placed in destination coordinates, so it sits at
    // the sprite center and can be rotated. With rotated false it stays axis-aligned, as draw()
    // needs for one of its rects.
    val vector = createSpriteVector(transformation())
    val rect = MultiRect.obtainFitted(
      imageWidth.toDouble(), imageHeight.toDouble(),
      vector.destinationRadius.toDouble(), vector.destinationRadius.toDouble()
    )

    // obtainFitted returns a rect of the texture's proportions fitted in a square of the radius;
    // shifting it to the origin lets the transformation place it by the sprite center.
    rect.offset(-rect.centerX(), -rect.centerY())

    // sprite matrix
    val f_ = Transformation.obtain()

    // result matrix
    f_.postTranslate(vector.destinationPositionX, vector.destinationPositionY)
    if (layerSettings.isHorizontalFlipped) {
      f_.postScale(-1f, 1f, vector.destinationPositionX, vector.destinationPositionY)
    }
    if (rotated) {
      f_.postRotate(vector.destinationRotation, vector.destinationPositionX, vector.destinationPositionY)
    }
    f_.mapRect(rect)

    f_.recycle()
    vector.recycle()
    return rect
  }

  override fun onDetach() {
    super.onDetach()
    requestRedraw()
  }

  override fun onAttach() {
    super.onAttach()
    requestRedraw()
  }

  override fun onShowStateChanged(showState: EditorShowState) {
    super.onShowStateChanged(showState)
  }

  /**
   * Keeps the layer's flip in step with the image flip; flipHorizontal only runs when the two
   * states differ.
   */
  fun onTransformSettingsChanged(transformSettings: TransformSettings) {
    if (layerSettings.isHorizontalFlipped != transformSettings.isHorizontalFlipped) {
      layerSettings.flipHorizontal()
    }
  }

  /**
   * @param transformation
   * @return it is recycle by pool so use recycle as soon
   */
  protected fun createTransformedRect(transformation: Transformation): MultiRect {
    // Sprite rect in source units, centered on the origin and not rotated; render() and the hit
    // test place it with a separate transformation.
    val vector = createSpriteVector(transformation)
    val rect = MultiRect.obtainFitted(
      imageWidth.toDouble(), imageHeight.toDouble(),
      vector.sourceRadius.toDouble(), vector.sourceRadius.toDouble()
    )

    rect.offset(-rect.centerX(), -rect.centerY())
    vector.recycle()
    return rect
  }

  /**
   * Requests a new Image render and returns true if the calculations can be done,
   * false in case its busy.
   * @return true if new size request is possible
   */
  protected fun requestRenderSize(force: Boolean = false): Boolean {
    // With empty bounds there is no screen size to derive a pixel count from.
    if (textureBusy || bounds.width() <= 0 || bounds.height() <= 0) {
      return false
    }

    // The padded rect is measured, so the texture covers the sprite including its padding at
    // current screen scale.
    val rect = createScaledRect(transformation())
    scheduleRender(
      (rect.width() * rect.height()).roundToLong(), force
    )

    rect.recycle()
    return true
  }

  /**
   * A non-forced request during a render only sets deferredUpdate. Otherwise it forces a new text
   * layout and resets lastRenderKey so the size threshold in scheduleRender is bypassed. If a
   * render is running, requestRenderSize still returns false, but redrawRequested stays set, so
   * the next render rebuilds the layout.
   */
  protected fun requestRender(force: Boolean = true): Boolean {
    if (textureBusy && !force) {
      deferredUpdate = true
      return false
    }

    redrawRequested = true
    lastRenderKey = -1
    return requestRenderSize(true)
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    // Edit frame and padding thumb are drawn only while the layer is edited. The pooled rects and
    // the vector are attached to one mark, so mark.recycle() returns them all after the helper has
    // drawn.
    if (layerSettings.isInEditMode) {
      val mark = RecyclerMark.POOL.obtain() as RecyclerMark
      val helper = layerState
      val spriteRect = createSpriteRect(false)
      mark.recyclables.add(spriteRect)
      mark.attach(spriteRect)

      val spriteVector = createSpriteVector(transformation())
      mark.recyclables.add(spriteVector)
      mark.attach(spriteVector)

      val spriteRectRotated = createSpriteRect(true)
      mark.recyclables.add(spriteRectRotated)
      mark.attach(spriteRectRotated)

      val state = showState
      val matrix = transformation()

      val canvasRect = MultiRect.obtain(mark)
      state.getStageRect(matrix, canvasRect)
      helper.draw(
        canvas, spriteVector, spriteRect,
        spriteRectRotated, canvasRect
      )

      mark.recycle()
      updateIconLayer()
      iconLayer.draw(canvas)
    }

  }

  /**
   * Runs on the GL thread for each frame or export. The sprite transformation is followed by the
   * request's transformation, so the sprite lands in the request's coordinate space.
   */
  override fun render(roxModel: Requested) {
    val mark = RecyclerMark.POOL.obtain() as RecyclerMark

    // Before the first texture is drawn there is nothing to composite.
    if (!layerReady) {
      // do not render if there is nothing to render
      abortRender()
    } else {
      val f_ = createTransformation()
      f_.postConcat(roxModel.transformation)
      val areaRect = roxModel.region

      // crop rect in render coordinates
      val frameRect = transformSettings.obtainCropRect(roxModel.transformation)
      mark.recyclables.add(frameRect)
      mark.attach(frameRect)

      // sprite rect shrunk by one pixel, cut out of the inverted background
      val invClipRect = createTransformedRect(roxModel.transformation)
      // Shrinking by one pixel makes the cut-out slightly smaller than the sprite, so no
      // background-colored seam shows at its edge.
      invClipRect.addMargin(-1.0f)

      mark.recyclables.add(invClipRect)
      mark.attach(invClipRect)

      val scaleRect = createScaledRect(roxModel.transformation)

      mark.recyclables.add(scaleRect)
      mark.attach(scaleRect)

      // find sprite rect
      val clipRect = createTransformedRect(roxModel.transformation)

      mark.recyclables.add(clipRect)
      mark.attach(clipRect)


      // layer shape
      glLayerRect.setShape(clipRect, f_, roxModel.region)
      // The layer quad uses the unpadded sprite rect; its texture coordinates are taken relative
      // to the crop rect.
      glLayerRect.setTextureShape(clipRect, f_, frameRect)

      // padded shape of the inverted background
      glInvertCutRect.setShape(scaleRect, f_, roxModel.region)
      glInvertCutRect.setTextureShape(scaleRect, null, invClipRect)

      // define relative to area rect
      val spriteX = frameRect.centerX() / areaRect.width()
      val spriteY = frameRect.centerY() / areaRect.height()
      val spriteWidth = frameRect.width() / areaRect.width()
      val spriteHeight = frameRect.height() / areaRect.height()
      val aspectRatio = areaRect.width() / areaRect.height()

      if (layerSettings.isInverted) {
        // The scissor limits the colored background to the crop rect, so the padding never paints
        // outside the image.
        glClearScissor.setClip(frameRect, areaRect)
        glClearScissor.enable()

        val color = layerSettings.color
        glInvertCutRect.enable(glProgramInvertCut)
        glProgramInvertCut.setUniformColor(
          Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
          Color.alpha(color) / 255f
        )
        glInvertCutRect.draw()
        glInvertCutRect.disable()

        glClearScissor.disable()
      }

      // An export renders the texture again at once at the size the sprite takes in the output, so
      // it is not limited to the preview texture.
      if (!roxModel.isPreviewMode) {
        // outside of the preview the texture is rendered in the size of the output
        val rect = createTransformedRect(roxModel.transformation)
        scheduleRender((rect.width() * rect.height()).roundToLong(), true)
        rect.recycle()
      }

      // A texture that is still not ready clears layerReady so later calls skip compositing.
      if (!glTexture.isReady) {
        // do not render if there is nothing to render
        abortRender()
        layerReady = false
      } else {
        glLayerRect.enable(glProgramSticker)

        glProgramSticker.setUniformImage(glTexture)
        glProgramSticker.setUniformColorMatrix(layerSettings.colorMatrix)
        glProgramSticker.setUniformBackgroundColor(defaultColor)
        glProgramSticker.setUniformAspectRatio(aspectRatio)
        glProgramSticker.setUniformSpriteRect(spriteX, spriteY, spriteWidth, spriteHeight)
        glLayerRect.draw()
        glLayerRect.disable()
      }
    }
    mark.recycle()
    // In preview the texture size is checked again after each frame. It is not forced and runs
    // asynchronously, so zooming only causes a new texture once the pixel count changes by the
    // threshold.
    if (roxModel.isPreviewMode) {
      requestRenderSize(false)
    }
  }

  /**
   * Create a [MultiRect] from the image bounds matching transformation,
   * enlarged by the padding of the layer settings.
   *
   * @param transformation Matrix that should be applied to this rect
   * @return it is recycle by pool so use recycle as soon
   */
  protected fun createScaledRect(transformation: Transformation): MultiRect {
    // Same rect as createTransformedRect, grown on each side by padding times the source radius:
    // radius 400 and padding 0.1 add a 40-unit margin.
    val vector = createSpriteVector(transformation)
    val rect = MultiRect.obtainFitted(
      imageWidth.toDouble(), imageHeight.toDouble(),
      vector.sourceRadius.toDouble(), vector.sourceRadius.toDouble()
    )

    rect.offset(-rect.centerX(), -rect.centerY())
    rect.addMargin((layerSettings.padding * vector.sourceRadius).toFloat())
    vector.recycle()
    return rect
  }

  /**
   * Schedule a renderSize of the current image of a specific size of target pixels,
   * skipped if a render task is running or the size change is too small.
   * @param renderSize the target pixel size of the texture
   * @param immediately run the render task directly instead of queuing it
   */
  protected fun scheduleRender(renderSize: Long, immediately: Boolean) {
    // The clamps run in this order, so the screen pixel count wins over the minimum of 16384: a
    // screen smaller than 128 x 128 gives a size below 16384.
    var renderSize = renderSize
    if (renderSize < 16384) {
      renderSize = 16384
    }

    if (renderSize > viewWidth * viewHeight) {
      renderSize = (viewWidth * viewHeight).toLong()
    }

    if (renderSize > maxRenderSize) {
      renderSize = maxRenderSize
    }

    if (textureBusy) {
      // NOP
    } else if (!this::glTexture.isInitialized) {
      // NOP
    } else {
      // The difference is the ring one pixel wide around the texture, 2w + 2h + 4: for 512 x 256
      // it is 1540. With sides of at most 2048 it never exceeds 8196, so the threshold is then
      // 16384 pixels.
      val changeSize = (glTexture.textureWidth + 2) * (glTexture.textureHeight + 2) - glTexture.textureWidth * glTexture.textureHeight
      val minChangeSize = if (changeSize < 16384) 16384 else changeSize
      // A render runs only after a reset or when the size has changed by the threshold: from
      // 200,000 to 210,000 is skipped, to 220,000 runs.
      if (lastRenderKey < 0 || Math.abs(renderSize - lastRenderKey) >= minChangeSize) {
        // Set before the task starts, so a second call during the render is rejected.
        textureBusy = true
        this.renderSize = renderSize
        lastRenderKey = this.renderSize
        if (immediately) {
          renderTask.run()
        } else {
          renderTask.runAsync()
        }
      }
    }
  }

  /**
   * Renders the text design into the texture.
   */
  private inner class RenderTask : ThreadUtils.NamedTask(tag) {
    private lateinit var text: String
    private lateinit var textDesign: TextDesign
    private val renderLock: ReentrantLock = ReentrantLock()

    private fun renderText() {
      // baseScale is 1, so the pixel budget equals the scheduled render size.
      val pixelSize = rint(renderSize * baseScale).toDouble()

      if (redrawRequested || !textRenderer.hasLayout()) {
        textRenderer.createLayout(textDesign, text, layerSettings.seed)
        redrawRequested = false
      }

      val textAspectRatio = textRenderer.aspectRatio

      // Width and height split the pixel budget by the text aspect ratio: 200,000 pixels at ratio
      // 2 give width 632 and height 316.
      var width = max(sqrt(pixelSize * textAspectRatio).roundToInt(), 1)
      var height = (width / textAspectRatio).roundToInt()

      // Each side is capped at 2048 while the ratio is kept: ratio 4 with width 4000 becomes 2048
      // x 512, and ratio 0.25 with height 4000 becomes 512 x 2048.
      if (width > 2048) {
        height = (2048 / textAspectRatio).roundToInt()
        width = 2048
      }

      if (height > 2048) {
        height = 2048
        width = (2048 * textAspectRatio).roundToInt()
      }

      if (width < 1 || height < 1) {
        abortRender()
        return
      }

      val canvasTexture = glTexture
      canvasTexture.setSize(width, height)

      val canvas = canvasTexture.lockCanvas()

      var validContent = false
      if (null != canvas) {
        try {
          // The texture is cleared to transparent first, so nothing of the previous text stays
          // behind.
          canvas.drawColor(0, PorterDuff.Mode.CLEAR)
          // Recorded before drawing, so the sprite rects built afterwards use the new texture
          // proportions.
          applyImageSize(width, height)
          textRenderer.draw(canvas, width, layerSettings.color, layerSettings.isInverted)
          validContent = true
        } finally {
          canvasTexture.unlockCanvas()
        }
      }

      if (!validContent) {
        abortRender()
      }

      // Reached for every texture size that passed the check above.
      layerReady = true
    }

    /**
     * Clearing textureBusy first lets the callback and redraw request new renders.
     */
    fun finishRender() {
      textureBusy = false
      renderCallback.post()
      requestRedraw()
    }

    /**
     * Synchronized and locked, so two runs never draw into the texture at the same time. The text
     * and design are read once per run, so the layout matches one snapshot of the settings.
     */
    @Synchronized
    override fun run() {
      renderLock.lock()
      try {
        text = layerSettings.text
        textDesign = layerSettings.textDesign


        renderText()

      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        // This always runs, so textureBusy and the lock are released and the main-thread callback
        // is posted even after an exception or an error.
        finishRender()
        renderLock.unlock()
      }
    }
  }

  /**
   * Handles snapping and edit frame drawing with the fixed padding, snap and stroke values from
   * the companion object.
   */
  private val layerState = LayerTransformHelper(
    defaultStrokeWidth, paddingLeft, paddingTop,
    paddingBottom, paddingRight, snapToAngles,
    keepAspectRatio, snapAngles
  )

  companion object {
    @JvmField
    var defaultColor = floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1f)

    @JvmField
    var defaultStrokeWidth = 10f

    private var paddingTop = 0.05f

    private var paddingLeft = 0.05f
    private var paddingBottom = 0.05f
    private var paddingRight = 0.05f
    private var keepAspectRatio = true

    private var snapToAngles = true
    // The entries are 0 to 360 in steps of 45 degrees.
    private var defaultSnapAngles = floatArrayOf(0f, 45f, 90f, 45f + 90f, 180f, 135f + 90f, 270f, 315f, 360f)
    private var snapAngles = defaultSnapAngles
  }

  /**
   * Holds the text layout between renders; createLayout only runs when a render is forced or no
   * layout exists yet.
   */
  private val textRenderer = TextDesignRenderer(stateHandler)

  // runs on the main thread after a render task has finished
  private val renderCallback = object : ThreadUtils.MainThreadTask() {
    // Runs on the main thread once layerReady can be true, which allows the layer's first
    // placement.
    override fun run() {
      updateTransformation()
      if (deferredUpdate) {
        deferredUpdate = false
        requestRender()
      }
    }
  }

  /**
   * Returns false regardless of state.
   */
  override fun isInteractive(): Boolean {
    return false
  }

  /**
   * Runs on the render thread. When adjustment is enabled, text taller than wide grows the layer
   * size: size 0.5 at ratio 0.5 becomes 1.0. The ratio is stored in the settings in every case.
   */
  private fun applyImageSize(widthParam: Int, heightParam: Int) {
    imageWidth = widthParam
    imageHeight = heightParam

    val scale = textRenderer.aspectRatio
    if (layerSettings.shouldAdjustSize && scale < 1) {
      layerSettings.setSize(layerSettings.size / scale)
    }
    layerSettings.setAspectRatio(scale)

    requestRedraw()
  }

  override fun onChanged(eventName: String) {
    // Changes to text, design, invert, seed or color need a new texture; filter, placement, edit
    // mode, padding and position changes only need a redraw; a reverted state needs both.
    when (eventName) {
      "TextDesignLayerSettings.TEXT",
      "TextDesignLayerSettings.CONFIG",
      "TextDesignLayerSettings.INVERT",
      "TextDesignLayerSettings.SEED",
      "TextDesignLayerSettings.COLOR" -> {
        requestRender(true)
        return
      }

      "TextDesignLayerSettings.COLOR_FILTER",
      "TextDesignLayerSettings.PLACEMENT_INVALID",
      "TextDesignLayerSettings.EDIT_MODE",
      "TextDesignLayerSettings.PADDING",
      "TextDesignLayerSettings.POSITION" -> requestRedraw()

      "TextDesignLayerSettings.STATE_REVERTED" -> {
        requestRender()
        requestRedraw()
      }

      else -> return
    }
  }

  /**
   * Handles a gesture on the layer in edit mode. A checkpoint fixes the mode and a start vector;
   * later events are applied relative to it and write the result into the layer settings.
   */
  override fun setTransformation(event: TouchEvent) {
    val mark = RecyclerMark.POOL.obtain() as RecyclerMark
    if (layerSettings.isInEditMode) {
      updateIconLayer()
      transformVector.setTransformation(transformation(), bounds.width(), bounds.height())
      dragVector.setTransformation(transformation(), bounds.width(), bounds.height())
      scaleVector.setTransformation(transformation(), bounds.width(), bounds.height())


      val rect = createSpriteRect()

      mark.recyclables.add(rect)
      mark.attach(rect)

      val state = showState
      val matrix = transformation()

      val canvasRect = MultiRect.obtain(mark)
      state.getStageRect(matrix, canvasRect)

      // A checkpoint starts or restarts the gesture: the current settings become the base vector
      // and the touched UI element chooses the mode.
      if (event.isCheckpoint) {
        transformVector.setDestination(
          layerSettings.positionX,
          layerSettings.positionY,
          layerSettings.size,
          layerSettings.rotation
        )

        val touchUIElement = iconLayer.findTouchedElement(event.screenEvent.getPosition(0))

        // A touch on the padding thumb starts padding mode. scaleVector is centered on the thumb
        // position, and its radius becomes the padding radius plus the sprite radius, so later
        // radial movement can be split back into the two parts.
        if (touchUIElement != null && touchUIElement.id == ArrowThumbLayer.paddingThumbId) {
          rotating = true
          tracking = true
          val vector = iconLayer.obtainTransformedVector()
          vector.setSource(touchUIElement.positionX, touchUIElement.positionY)
          scaleVector.setDestination(vector.destinationPositionX, vector.destinationPositionY)
          vector.recycle()
          scaleVector.setRelativeRadius(layerSettings.paddingFactor / aspectRatio)
          scaleVector.setDestinationRadius(scaleVector.destinationRadius + transformVector.destinationRadius)
        } else {
          rotating = false
          // A touch on an edge element tracks the gesture around the sprite center; any other
          // touch is a plain drag.
          tracking = touchUIElement is EdgeUIElement
        }

        if (tracking) {
          startPositionX = transformVector.destinationPositionX
          startPositionY = transformVector.destinationPositionY
          // With the center fixed to the sprite center, pinch scaling and rotation pivot on the
          // sprite instead of between the fingers.
          event.screenEvent.setFixedCenterPoint(startPositionX, startPositionY)
        }

        val stateScale = event.screenEvent.obtainTransformDifference()
        mark.recyclables.add(stateScale)
        mark.attach(stateScale)

        val distance = stateScale.distance

        // Snapping starts from the base position and rotation; the rotation snap takes the
        // distance between the pointers.
        transformVector.setDestination(
          layerState.startSnapPositionX(transformVector.destinationPositionX, canvasRect, rect),
          layerState.startSnapPositionY(transformVector.destinationPositionY, canvasRect, rect),
          rotation = layerState.startSnapRotation(transformVector.destinationRotation, distance)
        )

        layerState.resetSnapping()
      } else {
        if (event.isRelease) {
          layerState.resetSnapping()
        } else {
          if (tracking) {
            event.screenEvent.setFixedCenterPoint(startPositionX, startPositionY)
          }
          // The new radius is the start radius plus the radial movement about the thumb center.
          // Removing the sprite radius gives the padding radius, clamped at 0, which is converted
          // back through aspectRatio; a move inside the sprite gives padding 0.
          if (rotating) {
            val stateScale = event.screenEvent.obtainTransformDifference()
            val destinationRadius = scaleVector.destinationRadius +
              RotationMath.radiusDelta(stateScale, scaleVector.destinationPositionX, scaleVector.destinationPositionY)

            dragVector.setDestinationRadius(max(destinationRadius - transformVector.destinationRadius, 0f))

            layerSettings.setPadding(dragVector.relativeRadius * aspectRatio)
            stateScale.recycle()
          } else {

            // Every move starts again from the checkpoint vector and applies the total difference
            // since then, so rounding errors do not pile up between events.
            dragVector.setDestination(
              transformVector.destinationPositionX,
              transformVector.destinationPositionY,
              transformVector.destinationRadius,
              transformVector.destinationRotation
            )
            val stateScale = event.screenEvent.obtainTransformDifference()

            mark.recyclables.add(stateScale)
            mark.attach(stateScale)

            dragVector.offsetDestination(stateScale.xDiff, stateScale.yDiff)
            dragVector.setDestinationRadius(dragVector.destinationRadius * stateScale.scale)
            // Rotation snapping is active only with more than one pointer or while tracking.
            dragVector.setDestinationRotation(
              layerState.snapRotation(dragVector.destinationRotation + stateScale.angleDiff, stateScale.distance, event.pointerCount > 1 || tracking)
            )


            dragVector.setDestinationPosition(
              layerState.snapPositionX(dragVector.destinationPositionX, canvasRect, rect),
              layerState.snapPositionY(dragVector.destinationPositionY, canvasRect, rect)
            )

            // keep the position inside the visible image
            dragVector.setDestinationPosition(
              MathUtils.clamp(
                dragVector.destinationPositionX,
                canvasRect.getLeft(),
                canvasRect.getRight()
              ),
              MathUtils.clamp(
                dragVector.destinationPositionY,
                canvasRect.getTop(),
                canvasRect.getBottom()
              )
            )



            // Settings take relative values, so the position keeps its meaning for other image
            // sizes.
            layerSettings.setPosition(
              dragVector.relativePositionX,
              dragVector.relativePositionY,
              dragVector.sourceRotation,
              dragVector.relativeRadius
            )

            // Moving the base vector by the snap offset makes later moves start from the snapped
            // position.
            if (layerState.hasSnapOffset) {
              transformVector.offsetDestination(
                layerState.snapOffsetX,
                layerState.snapOffsetY
              )
            }
          }
        }
      }
    }
    // Returns every pooled object attached to the mark, then redraws the updated frame.
    mark.recycle()
    requestRedraw()
  }

  /**
   * Kept after all property initializers, since Kotlin runs them and init blocks in order;
   * initialize() needs paint, displayMetrics and renderCallback to be assigned already.
   */
  init {
    setWillDrawUi(true)
    initialize()
  }
}
