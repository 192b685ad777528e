/*
 * Redraws the text layer's cached texture as a ReplaceThreadRunnable. Under the layer's renderLock
 * it updates the workerSafe layout copy and draws the text into glTexture at the size kept in
 * textureSize. The finally block always clears refreshRunning and invokes afterRenderCallback,
 * which redraws and replays any refresh requested meanwhile.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Color
import android.graphics.PorterDuff
import java.util.concurrent.locks.Lock
import ly.img.android.pesdk.utils.IntMath
import ly.img.android.pesdk.utils.ThreadUtils

internal class TextureRefreshTask(name: String, workerName: String, val layer: TextGlLayer) : ThreadUtils.ReplaceThreadRunnable(workerName) {

    override fun run() {
        val glLock: Lock = layer.renderLock
        // The lock stays held through drawing and the callback, and is released last.
        glLock.lock()

        try {
            if (layer.isSetupDone) {
                val layoutLoan = layer.textLayouter.workerSafe
                layoutLoan.update()

                val bounds = layoutLoan.obtainBounds()

                val widthLimited = IntMath.clamp(
                    layer.textureSize[0],
                    1,
                    2048
                )

                val heightLimited = IntMath.clamp(
                    layer.textureSize[1],
                    1,
                    2048
                )

                if (widthLimited >= 1 && heightLimited >= 1) {
                    val glCanvasTexture = layer.glTexture

                    glCanvasTexture.setSize(widthLimited, heightLimited)
                    val canvas = glCanvasTexture.lockCanvas()
                    if (canvas != null) {
                        try {
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            // Scales the layout bounds to fill the texture axis by axis. Example:
                            // a 512x256 texture over 1024x256 bounds scales by 0.5 and 1.0.
                            canvas.scale(
                                widthLimited
                                    .toFloat() / bounds.width(),
                                heightLimited.toFloat() /
                                    bounds.height())
                            layer.drawTextWithOutline(canvas, layer.textSettings.stickerConfig, layoutLoan)
                        } finally {
                            glCanvasTexture.unlockCanvas()
                        }
                    }
                    layer.textureReady = true
                }
                bounds.recycle()
            }

        } finally {
            // Cleared before the callback so a refresh replayed there is not deferred again.
            layer.refreshRunning = false
            layer.afterRenderCallback.invoke()
            glLock.unlock()
        }
    }

}
