/*
 * Contract for drawing a text design's decorative background onto a canvas of a given size, using
 * relative insets, an alpha value and a pseudo-random source.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import ly.img.android.pesdk.utils.random.PseudoRandomChooser
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.SizeValue

interface TextDesignBackground {
  fun draw(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect, alpha: Int, pseudoRandom: PseudoRandomChooser)
}
