/*
 * Applies a square convolution kernel to a bitmap's red, green and blue channels. process copies
 * the input into a mutable bitmap and reads both bitmaps into int arrays. applyConvolution then
 * fills the output array one pixel at a time through singlePixelConvolution, and process writes
 * that array back into the copy. The tag lives in the companion object, so setTag on one instance
 * changes the tag every instance reports.
 */
package com.gallavio.firsthighlight.subfilters

import android.graphics.Bitmap
import android.graphics.Color
import com.gallavio.util.MathUtils
import com.zomato.photofilters.imageprocessors.SubFilter
import kotlin.math.sqrt

class Convolution2D(private val kernel: FloatArray) : SubFilter {

    override fun process(inputImage: Bitmap): Bitmap {
        // Writing into a copy leaves inputImage itself unchanged.
        val outputImage = inputImage.copy(inputImage.config!!, true)
        val width = inputImage.width
        val height = inputImage.height
        val pixels = IntArray(width * height)
        val output = IntArray(pixels.size)

        inputImage.getPixels(pixels, 0, width, 0, 0, width, height)
        outputImage.getPixels(output, 0, width, 0, 0, width, height)
        applyConvolution(width, height, pixels, output, kernel)

        outputImage.setPixels(output, 0, width, 0, 0, width - 2, height - 2)

        return outputImage
    }

    private fun applyConvolution(
        width: Int,
        height: Int,
        pixels: IntArray,
        output: IntArray,
        weights: FloatArray
    ) {
        for (x in 0 until width) {
            for (y in 0 until height) {
                output[x + y * width] = singlePixelConvolution(pixels, width, height, x, y, weights)
            }
        }
    }

    private fun singlePixelConvolution(
        pixels: IntArray,
        width: Int,
        height: Int,
        x: Int,
        y: Int,
        weights: FloatArray
    ): Int {
        var redSum = 0
        var greenSum = 0
        var blueSum = 0
        // the kernel is a square matrix stored row by row
        val side = sqrt(weights.size.toDouble()).toInt()

        for (i in 0 until side) {
            for (j in 0 until side) {
                // The kernel window starts at (x, y) and extends right and down rather than being
                // centred on the pixel. With side 3, pixel (0,0) sums columns 0..2 and rows 0..2.
                val posX = x + j
                val posY = y + i
                // Samples past the right or bottom edge are skipped, so pixels near those borders
                // sum fewer weights.
                if (isPixelInRange(posX, posY, width, height)) {
                    val imageIndex = posX + width * posY
                    val matrixIndex = i * side + j
                    // Each weighted sample is truncated to Int before it is added, so fractional
                    // parts are lost per sample, not once per sum.
                    redSum += (Color.red(pixels[imageIndex]) * weights[matrixIndex]).toInt()
                    greenSum += (Color.green(pixels[imageIndex]) * weights[matrixIndex]).toInt()
                    blueSum += (Color.blue(pixels[imageIndex]) * weights[matrixIndex]).toInt()
                }
            }
        }
        // Each channel sum is clamped to 0..255. Color.rgb builds an opaque pixel, so the source
        // alpha is not carried over.
        val newPixel = Color.rgb(
            MathUtils.clamp(redSum, 0, 255),
            MathUtils.clamp(greenSum, 0, 255),
            MathUtils.clamp(blueSum, 0, 255)
        )
        return newPixel
    }

    override fun getTag(): Any = Companion.tag

    override fun setTag(tag: Any) {
        Companion.tag = tag
    }

    companion object {
        private var tag: Any = "Convolution2D"

        private fun isPixelInRange(x: Int, y: Int, width: Int, height: Int): Boolean {
            var inRange = true
            if (x < 0 || y < 0 || x >= width || y >= height) {
                inRange = false
            }
            return inRange
        }
    }
}
