/*
 * Pins the blocks-light design to its 3.5.0 behavior. CREATOR rebuilds an instance from a Parcel
 * through the parcel constructor, and getVersion reports 3.5.0. layoutLines builds one row per
 * line from that line's index and font.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.Version
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignBlocksLight_V3_5_0 : TextDesignBlocksLight {

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight_V3_5_0> {
      override fun createFromParcel(source: Parcel): TextDesignBlocksLight_V3_5_0 = TextDesignBlocksLight_V3_5_0(source)
      override fun newArray(size: Int): Array<TextDesignBlocksLight_V3_5_0?> = arrayOfNulls(size)
    }
  }

  override fun getVersion(): ly.img.android.pesdk.backend.model.config.Version = Version(3, 5, 0)

  /**
   * Constructs TextDesignBlocksLight_V3_5_0 without its parameters.
   */
  constructor() : super()

  /**
   * For parcel. Use [CREATOR] for creating an instance.
   * @see Parcel
   */
  constructor(parcel: Parcel) : super(parcel)

  override fun layoutLines(lines: ArrayList<Words>, scale: Float): List<TextDesignLayout> {
    // Sized to lines.size because exactly one layout is added per line, so an empty input returns
    // an empty list.
    val line = ArrayList<TextDesignLayout>(lines.size)

    for (index in lines.indices) {
      // Each row gets fresh attributes holding only the font chosen for this index and its words.
      // updateElements runs on the row before it is added, so the returned rows are already
      // updated and keep the input order.
      line += createLine(lines[index], index, scale, TextDesignAttributes(font = getFontForLine(index, lines[index]))).apply {
        updateElements()
      }
    }
    return line
  }
}
