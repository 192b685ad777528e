package ly.img.android.pesdk.backend.views.glview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.SurfaceHolder
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.egl.EglSurfaceView
import ly.img.android.pesdk.backend.views.UiOverlay

/**
 * GL surface view that can additionally draw a UI overlay onto a canvas.
 */
abstract class UiGlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EglSurfaceView(context, attrs, defStyleAttr),
    UiOverlay, SurfaceHolder.Callback {
    /**
     * Whether this view draws a UI overlay; once initialized, the view is added to or removed from the show state.
     */
    protected var willDrawUi = false
        set(value) {
            field = value
            // Before initialization only the flag is stored and the show state is left untouched.
            if (isInitialized) {
                if (value) {
                    showState.addUiOverlay(this)
                } else {
                    showState.removeUiOverlay(this)
                }
            }
        }

    /**
     * Cleared on surface creation and set on destruction; atomic so other threads can read it
     * without locking.
     */
    private val surfaceDestroyed = AtomicBoolean(false)

    init {
        run {
            val resources = resources
            uiDensity = resources.displayMetrics.density
            // SurfaceView skips onDraw by default, so drawing must be re-enabled for the UI
            // overlay.
            setWillNotDraw(false)
            // Registers this view for the surface lifecycle callbacks below.
            holder.addCallback(this)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceDestroyed.set(false)
        // A newly created surface has no content yet, so a render is requested at once.
        requestRender(true)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceDestroyed.set(true)
    }

    override fun drawUi(canvas: Canvas) {

    }
}
