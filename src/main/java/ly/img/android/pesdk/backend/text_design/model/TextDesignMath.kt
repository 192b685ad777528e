package ly.img.android.pesdk.backend.text_design.model

class TextDesignMath {

  companion object {
    /**
     * Splits the given [height] by the given ratios.
     *
     * @returns floatArrayOf(h1, h2, h1, height - h2)
     */
    fun splitVertical(height: Float, ratioA: Float, ratioM: Float, ratioB: Float, ratioC: Float): FloatArray {
      // Both parts share one denominator, which produces Infinity or NaN if it is zero. With all
      // ratios at 1 and a height of 10, the result is 5, 5, 5, 5.
      val h1 = ratioA * ratioB * height / (ratioC * ratioA + ratioM * ratioB)
      val h2 = ratioM * ratioB * height / (ratioC * ratioA + ratioM * ratioB)
      return floatArrayOf(
        h1, h2, h1, height - h2
      )
    }

    /**
     * Splits the given [width] by the given ratios.
     *
     * @returns floatArrayOf(h1, h2, width - h1, h2)
     */
    fun splitHorizontal(width: Float, ratioA: Float, ratioM: Float, ratioB: Float, ratioC: Float): FloatArray {
      // The same as splitVertical, but with the ratio pairs swapped in the denominator.
      val h1 = ratioA * ratioC * width / (ratioB * ratioM + ratioA * ratioC)
      val h2 = ratioM * ratioC * width / (ratioB * ratioM + ratioA * ratioC)
      return floatArrayOf(
        h1, h2, width - h1, h2
      )
    }
  }

}
