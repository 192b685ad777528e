/*
 * Scatters randomly chosen images as particles in the margin around a text design. draw works in a
 * 1000-unit square, marks the inner area left after removing the insets, and tries random particle
 * rects, keeping only those that miss the inner area and every earlier particle. The kept frames
 * are then shrunk, scaled to the real size and drawn with a random image and opacity. All
 * randomness comes from pseudoRandom, so the order of its calls decides which value each step
 * receives.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.roundToInt
import ly.img.android.pesdk.utils.random.PseudoRandomChooser
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.applyAlpha
import ly.img.android.pesdk.kotlin_extension.drawImage

open class TextDesignParticlesBackground(
  private val images: List<ImageSource>,
  private val relativeParticleRadius: Float = 0.04f,
  private val maxParticleCount: Int = 50
) : TextDesignBackground {
  val paint by lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
    }
  }

  companion object

  override fun draw(
    canvas: Canvas,
    size: SizeValue,
    relativeInsets: MultiRect,
    alpha: Int,
    pseudoRandom: PseudoRandomChooser
  ) {
    // An empty image list is rejected before any placement work starts.
    if (images.isEmpty()) {
      throw RuntimeException("Images are empty!")
    }

    // the size for the working rect
    val scaleBaseSize = 1000f
    val boundRect = MultiRect.obtainFromFloats(0f, 0f, scaleBaseSize, scaleBaseSize)

    // Vertical insets are also multiplied by the aspect ratio, matching how radiusHeight is
    // derived below.
    boundRect.top += (relativeInsets.top * scaleBaseSize * size.aspectRatio).roundToInt()
    boundRect.left += (relativeInsets.left * scaleBaseSize).roundToInt()
    boundRect.right -= (relativeInsets.right * scaleBaseSize).roundToInt()
    boundRect.bottom -= (relativeInsets.bottom * scaleBaseSize * size.aspectRatio).roundToInt()

    var particleCount = 0
    var createCounter = 0
    val particleList = mutableListOf<TextDesignParticle>()

    // at most 1000 placement attempts
    while (particleCount < maxParticleCount && createCounter++ < 1000) {
      val radiusWidth = (relativeParticleRadius * scaleBaseSize).roundToInt()
      val radiusHeight = (relativeParticleRadius * scaleBaseSize * size.aspectRatio).roundToInt()
      // Centers keep the whole particle inside the square; e.g. a radius of 0.06 gives radiusWidth
      // 60 and centerX in 60..940.
      val centerX = pseudoRandom.nextInt(radiusWidth..(scaleBaseSize.toInt() - radiusWidth))
      val centerY = pseudoRandom.nextInt(radiusHeight..(scaleBaseSize.toInt() - radiusHeight))

      val particle = MultiRect.obtainFromFloats(
        (centerX - radiusWidth).toFloat(), (centerY - radiusHeight).toFloat(),
        (centerX + radiusWidth).toFloat(), (centerY + radiusHeight).toFloat()
      )

      // A candidate is kept only if it does not intersect the inner bound rect and overlaps no
      // particle already kept.
      if (particle.intersect(boundRect).not() && isPositionFree(particleList, particle)) {
        particleList.add(TextDesignParticle(particle))
        particleCount++
      }
    }

    paint.applyAlpha(alpha)
    canvas.save()

    particleList.forEach {
      val image = pseudoRandom.pickOne(images)
      // Opacity is a random 140..230 scaled by the caller's alpha; e.g. 200 at alpha 128 gives
      // 200*128/255 = 100.
      paint.alpha = pseudoRandom.nextInt(140..230) * alpha / 255
      val contentFrame = it.contentFrame()
      // scale the frame from scaleBaseSize to the target size
      contentFrame.scaleBy(size.width / scaleBaseSize, size.height / scaleBaseSize)
      canvas.drawImage(image, contentFrame, paint, ImageDrawMode.FIT)
      // Each contentFrame copy is recycled after drawing, while the stored particle frames stay in
      // working units.
      contentFrame.recycle()
    }

    canvas.restore()
  }

  /**
   * Linear check against every kept particle, so each placement test costs up to the list size,
   * which is at most 50 by default.
   */
  private fun isPositionFree(particleList: List<TextDesignParticle>, particle: MultiRect): Boolean {
    for (p in particleList) {
      if (particle.intersect(p.frame)) {
        return false
      }
    }
    return true
  }

}
