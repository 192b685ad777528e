/*
 * Scales every pixel's RGB by a factor that peaks near the centre of the image and falls toward
 * zero at its edges. process reads the pixels into an array and rewrites them in place. It then
 * writes them back into the same bitmap it received and returns that bitmap, so no copy is made.
 */
package com.gallavio.firsthighlight.subfilters

import android.graphics.Bitmap
import android.graphics.Color
import com.gallavio.util.MathUtils
import com.zomato.photofilters.imageprocessors.SubFilter
import kotlin.math.pow

class Vignette(private val strength: Double) : SubFilter {

    override fun process(inputImage: Bitmap): Bitmap {
        val width = inputImage.width
        val height = inputImage.height
        val pixels = IntArray(width * height)

        inputImage.getPixels(pixels, 0, width, 0, 0, width, height)
        applyVignette(pixels, width, height)
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height)

        return inputImage
    }

    private fun applyVignette(pixels: IntArray, width: Int, height: Int) {
        val uStrength: Double = 1.0f.toDouble()

        for (x in 0 until width) {
            for (y in 0 until height) {
                val u: Double = x / width.toDouble()
                val v: Double = y / height.toDouble()
                val time: Double = 15.0
                // u(1-u) and v(1-v) each peak at 0.25 mid-image, so the centre factor before the
                // power is 0.25*0.25*15 = 0.9375. With strength 1, a red of 200 becomes 187. At u
                // = 0 or v = 0 the factor is 0, which makes the pixel black for a positive
                // strength.
                val dx: Double = u * (uStrength - u) * (v * (uStrength - v)) * time
                val r = dx.pow(strength).toFloat()
                val index: Int = y * width + x
                val redPixel: Float = Color.red(pixels[index]) * r
                val greenPixel: Float = Color.green(pixels[index]) * r
                val bluePixel: Float = Color.blue(pixels[index]) * r
                pixels[index] = Color.rgb(MathUtils.clamp(redPixel.toInt(), 0, 255),
                    MathUtils.clamp(greenPixel.toInt(), 0, 255),
                    MathUtils.clamp(bluePixel.toInt(), 0, 255))
            }
        }
    }

    override fun getTag(): Any = Companion.tag

    override fun setTag(tag: Any) {
        Companion.tag = tag
    }

    companion object {
        private var tag: Any = "Vignette"
    }
}
