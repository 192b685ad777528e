/*
 * Holds a particle frame; contentFrame returns a caller-owned copy inset on every side by a tenth
 * of the frame width, so a 120-wide frame becomes 96 wide.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.model.chunk.MultiRect

data class TextDesignParticle(val frame: MultiRect) {
  fun contentFrame(): MultiRect {
    val scaleOffset = frame.width * 0.1f
    return MultiRect.obtainCopy(frame).apply {
      top += scaleOffset
      left += scaleOffset
      right -= scaleOffset
      bottom -= scaleOffset
    }
  }
}
