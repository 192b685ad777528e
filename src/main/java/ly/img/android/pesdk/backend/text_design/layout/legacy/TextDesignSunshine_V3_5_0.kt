/*
 * Fixes the sunshine design to its 3.5.0 settings. Both the fresh and the parcel constructors
 * overwrite the padding and row scale after the superclass has set them up, so restored instances
 * end up with the same values as new ones.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.Version
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine

open class TextDesignSunshine_V3_5_0 : TextDesignSunshine {


  /**
   * Constructs TextDesignSunshine_V3_5_0 without its parameters.
   */
  constructor() : super() {
    // These run after super(), so they replace whatever the superclass constructor set: horizontal
    // padding of .3 and no vertical padding.
    padding.setTopClamped(0f)
    padding.setLeftClamped(.3f)
    padding.setBottomClamped(0f)
    padding.setRightClamped(.3f)
    @Suppress("LeakingThis")
    rowScale = spacing
  }

  override fun getVersion(): ly.img.android.pesdk.backend.model.config.Version = Version(3, 5, 0)

  /**
   * For parcel. Use [CREATOR] for creating an instance.
   * @see Parcel
   */
  constructor(parcel: Parcel) : super(parcel) {
    padding.setTopClamped(0f)
    padding.setLeftClamped(.3f)
    padding.setBottomClamped(0f)
    padding.setRightClamped(.3f)
    @Suppress("LeakingThis")
    rowScale = spacing
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignSunshine_V3_5_0> {
      override fun createFromParcel(source: Parcel): TextDesignSunshine_V3_5_0 = TextDesignSunshine_V3_5_0(source)
      override fun newArray(size: Int): Array<TextDesignSunshine_V3_5_0?> = arrayOfNulls(size)
    }

    /**
     * The row scale given to every instance at construction.
     */
    private var spacing: Float = .025f
  }

}
