/*
 * Editor preview that notifies the show state when created, reports its screen position and size
 * after each resize, and forwards pause, resume and stop to the show state.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

class EditorPreview @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : BaseEditorView(context, attrs) {

    init {
        showState.onPreviewCreated()
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        val locArray = IntArray(2)
        // getLocationOnScreen gives absolute screen pixels, not offsets relative to the parent
        // view.
        this.getLocationOnScreen(locArray)
        showState.setStageOnScreen(locArray[0], locArray[1], width, height)
        showState.onPreviewSizeChanged()
    }

    fun pausePreview() {
        showState.pausePreview()
    }

    fun resumePreview() {
        showState.resumePreview()
    }

    fun stopPreview() {
        showState.stopPreview()
    }
}
