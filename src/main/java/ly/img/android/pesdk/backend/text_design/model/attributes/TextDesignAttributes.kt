/*
 * Bundles the font, colours, alignment and line spacing read by text-design layouts; textColor
 * defaults to tintColor when it is not given.
 */
package ly.img.android.pesdk.backend.text_design.model.attributes

import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.config.FontAsset

data class TextDesignAttributes(
    var font: FontAsset,
    var tintColor: Int = Color.WHITE,
    var textColor: Int = tintColor,
    var alignment: Paint.Align = Paint.Align.LEFT,
    var lineSpacing: Float = 1.0f
) {

    companion object {
        /**
         * Shared instance with mutable fields, so changing it affects every user.
         */
        @JvmField
        val DEFAULT = TextDesignAttributes(FontAsset("", ""))
    }
}
