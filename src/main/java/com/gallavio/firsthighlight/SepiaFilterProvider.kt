/*
 * Assembles one filter from four steps added in order: an emboss convolution, a vignette,
 * desaturation and a sepia colour overlay. Saturation 0 removes all colour first, so the overlay
 * alone sets the tint.
 */
package com.gallavio.firsthighlight

import com.gallavio.firsthighlight.subfilters.Convolution2D
import com.gallavio.firsthighlight.subfilters.Vignette
import com.zomato.photofilters.imageprocessors.Filter
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter

internal class SepiaFilterProvider {
    fun getSepiaFilter(): Filter {
        val sepiaFilter = Filter()

        sepiaFilter.addSubFilter(Convolution2D(getEmbossKernel(EMBOSS_STRENGTH)))
        sepiaFilter.addSubFilter(Vignette(VIGNETTE_INTENSITY))
        sepiaFilter.addSubFilter(SaturationSubFilter(0.0f))
        sepiaFilter.addSubFilter(
            ColorOverlaySubFilter(
                255,
                SEPIA_COLORS[0],
                SEPIA_COLORS[1],
                SEPIA_COLORS[2]
            )
        )

        return sepiaFilter
    }

    /**
     * Only the middle row is non-zero, weighting the left and right neighbours by -alpha and alpha
     * around an unchanged centre; with EMBOSS_STRENGTH 1 that row is -1, 1, 1.
     */
    fun getEmbossKernel(alpha: Float): FloatArray {
        val kernel = FloatArray(9)

        kernel[0] = 0.0f
        kernel[1] = 0.0f
        kernel[2] = 0.0f
        kernel[3] = -alpha
        kernel[4] = 1.0f
        kernel[5] = alpha
        kernel[6] = 0.0f
        kernel[7] = 0.0f
        kernel[8] = 0.0f

        return kernel
    }

    companion object {
        // red, green and blue components of the sepia overlay
        private val SEPIA_COLORS = arrayOf(0.438f, 0.258f, 0.078f)
        private const val VIGNETTE_INTENSITY = 0.75
        private const val EMBOSS_STRENGTH = 1.0f
    }

}
