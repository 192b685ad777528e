/*
 * Float width and height with value equality over both fields; width can only be set from inside
 * the class.
 */
package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.ImageSize

class SizeValue(
  width: Float,
  var height: Float
) {

  var width: Float = width
    private set

  constructor(size: ImageSize) : this(size.width, size.height)

  /**
   * Width over height, e.g. 200x100 gives 2.0; a zero height yields infinity or NaN under float
   * division.
   */
  val aspectRatio: Float
    get() = width / height

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SizeValue

    if (width != other.width) return false
    return height == other.height
  }

  override fun hashCode(): Int = width.hashCode() * 31 + height.hashCode()

  override fun toString(): String = "SizeValue{ width=$width, height=$height }"

  companion object {
    val ZERO = SizeValue(0f, 0f)
  }
}
