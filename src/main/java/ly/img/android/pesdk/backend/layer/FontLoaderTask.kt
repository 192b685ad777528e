/*
 * As a SequencedThreadRunnable, loads the font of the layer's sticker config, then invokes a
 * main-thread runnable that calls refreshTexture(false) so the text is laid out again with that
 * font.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.utils.ThreadUtils

internal class FontLoaderTask(name: String, workerName: String,
                              val layer: TextGlLayer) :
        ThreadUtils.SequencedThreadRunnable(workerName) {

    override fun run() {
        layer.textSettings.stickerConfig
                .loadFont()

        object : ThreadUtils.MainThreadRunnable() {
            override fun run() {
                layer.refreshTexture(false)
            }
        }.invoke()
    }
}
