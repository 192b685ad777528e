package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * A text element of a text design with its frame and font.
 *
 */
data class TextDesignElement(
 /** The text that should be rendered inside the element */
 val text: String,
 /** The relative frame rect of the element */
 val frame: MultiRect,
 /** The font that should be used for this element */
 val font: FontAsset,
 /** The text scale, default = 1f */
 var scale: Float = 1f,
 /** Whether the text offset should be fixed, default = false */
 val fixOffset: Boolean = false
)
