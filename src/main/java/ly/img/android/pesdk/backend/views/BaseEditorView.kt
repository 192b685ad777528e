/*
 * Displays the edited image on an OpenGL surface by driving a RoxOperator, then draws the show
 * state's child renderers on a Canvas on top. Attaching to a StateHandler caches the settings
 * models, copies the show state's transformation into uiSafeTransformation and sizes the layers.
 * glSetup builds the operator only once a stage and a source size exist. Each GL frame clears to
 * the background color and snapshots uiSafeTransformation into glSafeTransformation before
 * rendering. Touches are mapped through the inverted UI transformation and routed by
 * handleTransformEvent to zoom toggling, layer selection, canvas pan and zoom, or the selected
 * layer, and every loop over the layer list runs under its read lock.
 */
package ly.img.android.pesdk.backend.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import ly.img.android.R
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.pesdk.backend.layer.base.Transformable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.views.glview.UiGlView
import ly.img.android.pesdk.kotlin_extension.max
import ly.img.android.pesdk.utils.ClassLoaderUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchEvent

/**
 * Base view that shows the edited image.
 *
 * @see EditorPreview
 */
open class BaseEditorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : UiGlView(context, attrs, defStyleAttr), RoxOperator.Listener {

    init {
        id = R.id.glGroundView
    }

    /**
     * Once set by enableBackgroundRender, render calls the operator with false and skips the
     * preview-rendered notification and debug capture; nothing in this class clears it again.
     */
    private var allowBackgroundRender = false
    /**
     * Translation and scale captured at the start of a canvas gesture, so moves are applied
     * relative to that start rather than accumulated per event.
     */
    private var startTranslateX = 0f
    private var startTranslateY = 0f
    private var startScale = 0f
    /**
     * Current canvas pan and pinch factor; scale stays within 1 to maxZoom and carries over
     * between gestures.
     */
    private var translateX = 0f
    private var translateY = 0f
    private var scale = 1f
    /**
     * Set while the selected layer receives events, so onTransformationFinish fires once when the
     * gesture ends or switches to a tap or canvas gesture.
     */
    private var layerTouched = false
    /**
     * Remember which canvas gesture is in progress; handleTransformEvent ignores events that do
     * not continue it.
     */
    private var wasSingleTouch = false
    private var wasMultiTouch = false

    private var saveSettings: SaveSettings? = null
    private var layerListSettings: LayerListSettings? = null
    private var transformSettings: TransformSettings? = null

    /**
     * @hide
     */
    var roxOperator: RoxOperator? = null

    /**
     * Written on the UI side by attach and updateUiTransformation; render copies it into
     * glSafeTransformation at the start of each frame.
     */
    protected var uiSafeTransformation: Transformation = Transformation.permanent()
    protected var glSafeTransformation: Transformation = Transformation.permanent()
    protected var stage = Rect()

    /**
     * RGBA components for the GL clear, replaced by the LayerListSettings background color.
     */
    private var backgroundColor = floatArrayOf(0f, 0f, 0f, 1f)

    /**
     * Float.MIN_VALUE marks it unset, so only the first size change sets it.
     */
    private var aspectRatio = Float.MIN_VALUE

    /**
     * Scratch arrays reused for every setZoom call during a pinch or pan.
     */
    private val scaleCenter = FloatArray(2)
    private val scaleOffset = FloatArray(2)

    /**
     * Renders only when attached or while an export runs, so an export can still render after the
     * view is detached.
     */
    override fun requestRender(force: Boolean) {
        if (isAttached() || saveSettings?.isExportRunning() == true) {
            super.requestRender(force)
        }
    }

    /**
     * Returns false while the stage is empty (before the first onSizeChanged it is 0x0) or the
     * source size is unknown. On success the operator gets the show state's required operations
     * plus export operations loaded from a resource array, and this view as listener so
     * onOperatorUpdate schedules rerenders.
     */
    override fun glSetup(): Boolean {
        // Rendering can not start without a stage and a source.
        if (stage.width() < 1 || stage.height() < 1 || showState.getSourceSize() == null) {
            return false
        }
        roxOperator = RoxOperator(stateHandler!!).also {
            it.addRequiredOperations(*showState.getRequiredOperations())
            @Suppress("UNCHECKED_CAST")
            it.addExportOperations(*(ClassLoaderUtils.loadClassArray(R.array.imgly_operator_export_stack, RoxOperation::class.java) as Array<out Class<out RoxOperation>>))
            it.setListener(this)
        }
        return true
    }

    override fun onDrawGl() {
        // Resets GL state that other code may have left on, so every frame starts from the same
        // pipeline settings.
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_DITHER)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)
        GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)

        GlClearScissor.clearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3])

        render()

    }

    /**
     * Copy the ui safe transformation to the transformation used while rendering and render.
     */
    fun render() {
        // Snapshotting once per frame keeps a transformation change from the UI side from
        // affecting a frame halfway through.
        glSafeTransformation.set(uiSafeTransformation)
        if (allowBackgroundRender) {
            roxOperator!!.render(false)
        } else {
            // roxOperator is only set by a successful glSetup; a foreground render also tells the
            // show state a preview frame exists.
            roxOperator!!.render(true)
            showState.onPreviewRendered()
            if (debugRender) {
                captureDebugBitmap()
            }
        }

    }

    /**
     * Enables the editor to render in the background.
     *
     * @see render
     */
    fun enableBackgroundRender() {
        allowBackgroundRender = true
    }


    override fun onDraw(canvas: Canvas) {
        // Child renderers paint after the GL content in list order, so later entries cover earlier
        // ones.
        super.onDraw(canvas)
        val childRenderers = showState.getChildRenderers()

        var i = 0
        val size = childRenderers.size
        while (i < size) {
            childRenderers[i].drawOnCanvas(canvas)
            i++
        }
    }

    /**
     * Updates the stage and the layer sizes.
     *
     * @param w        new width
     * @param h        new height
     * @param oldW     old width
     * @param oldH     old height
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        // E.g. a first size of 1080x1920 stores 0.5625; later sizes leave it unchanged.
        aspectRatio = if (aspectRatio == Float.MIN_VALUE) w / h.toFloat() else aspectRatio
        stage.set(0, 0, w, h)

        // Unlike updateLayerSizes, this resizes every layer, enabled or not, and does not check
        // attachment.
        layerListSettings?.let { r ->
            r.acquireReadLock()
            try {
                for (layerSetting in r.layerSettingsList) {
                    layerSetting.layer?.setSize(stage.width(), stage.height())
                }
            } finally {
                r.releaseReadLock()
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Any two instances of exactly the same runtime class compare equal; a subclass instance
        // never equals a base instance.
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Inverting the UI transformation lets the TouchEvent carry image coordinates; the pooled
        // transformation is recycled once the event has been built.
        val transformation = uiSafeTransformation.obtainInverted()
        val touchEvent = TouchEvent.obtain(event, transformation)
        transformation.recycle()

        // handleTransformEvent returns true on every path, so this view consumes every touch.
        val handled = handleTransformEvent(touchEvent)

        touchEvent.recycle()


        return handled
    }

    override fun postInvalidate() {
        super.postInvalidate()
    }

    fun update() {
        requestUpdate()
    }

    /**
     * Operator callback; schedules a non-forced render.
     */
    override fun onOperatorUpdate() {
        requestUpdate()
    }

    /**
     * Requests a render without forcing it.
     */
    fun requestUpdate() {
        requestRender(false)
    }

    protected fun refresh() {
        doRefresh()
    }

    public override fun invalidate() {
        super.invalidate()
    }

    protected fun refreshView() {
        doRefreshView()
    }

    /**
     * Debug only method. No bitmap is produced, so this always throws a [NullPointerException].
     */
    fun captureDebugBitmap(): Bitmap {
        // Image rect is measured with the GL-side transformation and rounded; both pooled rects go
        // back to the recycler before the throw.
        val ziph = MultiRect.obtain()
        showState.getImageRect(glSafeTransformation, ziph)
        val destinationRect = ziph.toRoundRect()

        val src = Rect()
        val dst = Rect()

        src.left = destinationRect.left
        src.right = src.left + (stage.width())

        src.bottom = destinationRect.bottom
        src.top = src.bottom + (stage.height())

        dst.left = 0
        dst.right = destinationRect.width()

        dst.bottom = 0
        dst.top = destinationRect.height()

        RectRecycler.recycleMultiRect(ziph)
        RectRecycler.recycleRect(destinationRect)

        throw NullPointerException()
    }

    protected fun ensureMinZoom() {
        // Zoom below 1.01 counts as not zoomed, e.g. 1.005 is reset while 1.02 is kept.
        if (showState.getZoomScale() < 1.01f) {
            showState.resetZoom(true)
        }
    }

    override fun onAttachedToUI(handler: StateHandler?) {
        // The view registers with the show state before the settings are cached, then copies the
        // current transformation, background color and layer sizes before the first render
        // request.
        super.onAttachedToUI(handler)

        showState.setEditorView(this)
        if (handler == null) throw NullPointerException()

        saveSettings = handler.getSettings(SaveSettings::class.java)
        layerListSettings = handler.getSettingsModel(LayerListSettings::class.java)
        transformSettings = handler.getSettingsModel(TransformSettings::class.java)

        val transformation = showState.obtainTransformation()
        uiSafeTransformation.set(transformation)
        transformation.recycle()

        // Background color comes from the settings object, while the cached layerListSettings
        // comes from getSettingsModel.
        backgroundColor = handler.getSettings(LayerListSettings::class.java).backgroundColor


        layerListSettings?.let { r ->
            r.acquireReadLock()
            try {
                for (layerSetting in r.layerSettingsList) {
                    layerSetting.layer.isEnabled
                }
            } finally {
                r.releaseReadLock()
            }
        }

        // If the stage is still empty here, enabled layers get a size of 0x0 until onSizeChanged
        // runs.
        updateLayerSizes()

        requestUpdate()

    }

    /**
     * Passes the stage size to all enabled layers.
     */
    fun updateLayerSizes() {
        // Does nothing while detached and skips disabled layers.
        if (isAttached()) {
            layerListSettings?.let { r ->
                r.acquireReadLock()
                try {
                    for (layerSetting in r.layerSettingsList) {
                        val layer = layerSetting.layer
                        if (layer.isEnabled) {
                            layer.setSize(stage.width(), stage.height())
                        }
                    }
                } finally {
                    r.releaseReadLock()
                }
            }
        }
    }

    /**
     * Takes over the transformation of the show state.
     *
     * @param showState Model that holds the transformation shown
     */
    fun updateUiTransformation(showState: EditorShowState) {
        // The obtained transformation is pooled, so it is copied and recycled right away.
        val transformation = showState.obtainTransformation()
        uiSafeTransformation.set(transformation)
        transformation.recycle()

        requestUpdate()
    }

    fun updateBackgroundColor(layerListSettings: LayerListSettings) {
        backgroundColor = layerListSettings.backgroundColor
        requestUpdate()
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        // Each layer is detached under the read lock before the view unregisters from the show
        // state.
        layerListSettings?.let { r ->
            r.acquireReadLock()
            try {
                for (layerSetting in r.layerSettingsList) {
                    layerSetting.layer.onDetach()
                }
            } finally {
                r.releaseReadLock()
            }
        }
        showState.setEditorView(null)
    }

    /**
     * Handles transformations of the layers or in the editor.
     * Events outside the transformable area will not influence layer transformations. Instead it will
     * scale the canvas ("crop or transformation rect").
     *
     * @param event incoming transformation event
     * @return `true` if the event was consumed
     */
    fun handleTransformEvent(event: TouchEvent): Boolean {
        // Flags: 1 single touch, 2 multi touch, 4 tap, 8 double tap
        val canSingleTouch = showState.isTransformAllowed(1)
                && event.getPointerCount() == 1

        val canMultiTouch = showState.isTransformAllowed(2)
                && event.getPointerCount() == 2

        // Tap selects a layer (flag 4) and double tap toggles zoom (flag 8), each only if the show
        // state allows it.
        val onLeaveCanvas = showState.isTransformAllowed(4)
                && event.isTap()
        val zoomUp = showState.isTransformAllowed(8)
                && event.isDoubleTap()

        // Passes when no gesture is in progress or the event is an allowed single or multi touch.
        // E.g. one finger drags (wasSingleTouch), then a second lands while multi touch is
        // disallowed: both can flags are false, so the event falls to the ignoring branch.
        if (!wasMultiTouch && !wasSingleTouch || canMultiTouch || canSingleTouch) {
            wasSingleTouch = canSingleTouch
            wasMultiTouch = canMultiTouch

            // A double tap only toggles zoom; no layer or canvas handling happens for that event.
            if (zoomUp) {
                showState.toggleZoom()
            } else {

                var layer: Transformable? = null
                // A tap first finishes any running layer transformation, then selects a layer.
                if (onLeaveCanvas) {
                    if (layerTouched) {
                        layerTouched = false
                        showState.onTransformationFinish()
                    }
                    // The topmost layer that accepts the event gets selected
                    val last = layerListSettings?.let { r ->
                        r.acquireReadLock()
                        try {
                            val list = r.layerSettingsList
                            var last: LayerListSettings.LayerSettings? = null
                            // Searches from the end of the list so the topmost layer accepting the
                            // event wins; with no match null is passed to setSelected.
                            for (index in list.indices.reversed()) {
                                if (list[index].layer.canApply(event)) {
                                    last = list[index]
                                    break
                                }
                            }
                            last
                        } finally {
                            r.releaseReadLock()
                        }
                    }
                    layerListSettings!!.setSelected(last)

                } else if (canSingleTouch || canMultiTouch) {
                    if (layerTouched) {
                        layerTouched = false
                        showState.onTransformationFinish()
                    }
                    if (event.isTouchStart()) {
                        startTranslateX = translateX
                        startTranslateY = translateY
                        startScale = scale
                    } else {

                        val touchVector = event.obtainTransformDifference()
                        // Pan and pinch amounts come from the screen-space event, so the canvas
                        // follows the finger in screen pixels.
                        val touchScalar = event.screenEvent.obtainTransformDifference()

                        val ziph = MultiRect.obtain()
                        showState.getStageRect(ziph)


                        val initialSafeTransformation = transformSettings!!.obtainCropRect()

                        // E.g. start 2 with a pinch factor of 20 gives 40, clamped to 30; a factor
                        // of 0.3 gives 0.6, clamped to 1.
                        scale = startScale * touchScalar.scale
                        scale = MathUtils.clamp(scale, 1f, maxZoom)

                        // Fit factor of the crop rect in the stage times the pinch scale. E.g.
                        // stage 1000x800, crop 2000x1000: min(0.5, 0.8) = 0.5; at scale 2 the zoom
                        // is 1.0. The floor of 0.001 keeps it positive.
                        val maxScale = Math.max(0.001f, Math.min(ziph.width() / initialSafeTransformation.width(), ziph.height() / initialSafeTransformation.height())) * scale


                        // Half of the overflow past the stage. Continuing the example:
                        // (2000*1.0-1000)/2 = 500 in x and (1000*1.0-800)/2 = 100 in y; at scale 1
                        // both are 0, so a fitted image cannot be panned.
                        val maxXTranslation = max((initialSafeTransformation.width() * maxScale - ziph.width()) / 2f, 0f)
                        val maxYTranslation = max((initialSafeTransformation.height() * maxScale - ziph.height()) / 2f, 0f)

                        // Finger movement is subtracted, then clamped so the image edges cannot
                        // move inside the stage.
                        translateX = startTranslateX - touchScalar.xDiff
                        translateY = startTranslateY - touchScalar.yDiff

                        translateX = MathUtils.clamp(translateX, -maxXTranslation, maxXTranslation)
                        translateY = MathUtils.clamp(translateY, -maxYTranslation, maxYTranslation)

                        // Zoom pivots on the crop center, placed at the stage center shifted by
                        // the pan.
                        scaleCenter[0] = initialSafeTransformation.centerX()
                        scaleCenter[1] = initialSafeTransformation.centerY()
                        scaleOffset[0] = ziph.centerX() - translateX
                        scaleOffset[1] = ziph.centerY() - translateY

                        showState.setZoom(maxScale, scaleCenter, scaleOffset)

                        // Return pooled objects on every move event.
                        touchVector.recycle()

                        initialSafeTransformation.recycle()
                        ziph.recycle()
                    }
                } else {
                    // Reached when canvas gestures are not allowed for this pointer count, e.g.
                    // one finger with flag 1 off or three fingers; the event goes to the selected
                    // layer.
                    if (!canSingleTouch && !canMultiTouch) {

                        if (event.isTouchStart()) {
                            showState.onTouchStart()
                        }


                        // Without a selected layer the event only triggers the show state's touch
                        // start and end callbacks.
                        layer = layerListSettings!!.selected?.layer

                        if (layer != null) {
                            layerTouched = true
                            layer.setTransformation(event)
                        }

                        if (event.isTouchEnd())
                            showState.onTouchEnd()
                    }
                }
            }


            // Ending any accepted gesture finishes a layer transformation and clears the gesture
            // flags so the next touch passes the gate.
            if (event.isTouchEnd()) {
                if (layerTouched) {
                    layerTouched = false
                    showState.onTransformationFinish()
                }
                wasSingleTouch = false
                wasMultiTouch = false
            }
            return true
        } else {
            // Ignored events still handle touch end, so a rejected pointer change cannot leave the
            // gesture flags set or a layer transformation open.
            if (event.isTouchEnd()) {
                if (layerTouched) {
                    layerTouched = false
                    showState.onTransformationFinish()
                }
                showState.onTouchEnd()
                wasSingleTouch = false
                wasMultiTouch = false
            }
            return true
        }
    }

    companion object {
        /**
         * When true, each foreground render also calls captureDebugBitmap.
         */
        @Volatile
        private var debugRender = false
        @Volatile
        private var debugCapture = false

        /**
         * Upper bound for the canvas pinch scale in handleTransformEvent.
         */
        private var maxZoom = 30f
    }

}
