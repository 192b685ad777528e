package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.TextDesignAssets
import ly.img.android.pesdk.kotlin_extension.KParcelable

/**
 * Describes how a banderole looks and which font and insets it uses.
 *
 */
data class TextDesignBanderole(
  /** The source of the image that should be used for this banderole. */
  val image: ImageSource,
  /**
   * The font that should be used for this Banderole.
   */
  val fontId: String,
  /**
   * The relative inset the text should have inside the banderole.
   *
   * To receive the absolute insets use [scaledInsets].
   */
  val relativeInsets: MultiRect
) : KParcelable {

  /**
   * Returns a copy [MultiRect] of the [relativeInsets] but all values are multiplied with the given [scale].
   *
   * @param scale that should be multiplied with all values to calculated the absolute inset.
   */
  fun scaledInsets(scale: Float): MultiRect {
    // Scales a copy so the shared relativeInsets stays unchanged across calls. For example, a left
    // inset of 0.2 scaled by 500 gives 100.
    val copy = MultiRect.obtainCopy(relativeInsets)
    copy.scale(scale)
    return copy
  }

  /**
   * These presets are shared instances, so callers should read their insets through scaledInsets
   * rather than change them in place.
   */
  companion object {
    @JvmField
    val SMALL: TextDesignBanderole = TextDesignBanderole(
      image = ImageSource.create(TextDesignAssets.imgly_text_design_asset_banderole_small),
      fontId = "imgly_font_campton_bold",
      relativeInsets = MultiRect.obtain().apply {
        // The insets are fractions of the scale. With a scale of 1000 they become 50 on top and
        // bottom and 200 on the left and right.
        setTopClamped(.05f)
        setLeftClamped(.2f)
        setBottomClamped(.05f)
        setRightClamped(.2f)
      }
    )
    @JvmField
    val BLACK_BACKGROUND: TextDesignBanderole = TextDesignBanderole(
      image = ImageSource.create(TextDesignAssets.imgly_text_design_asset_black_background),
      fontId = "imgly_font_campton_bold",
      relativeInsets = MultiRect.obtain().apply {
        setTopClamped(.05f)
        setLeftClamped(.05f)
        setBottomClamped(.05f)
        setRightClamped(.05f)
      }
    )

    @JvmField
    val CELEBRATE_01: TextDesignBanderole = TextDesignBanderole(
      image = ImageSource.create(TextDesignAssets.imgly_text_design_asset_celebrate_01),
      fontId = "imgly_font_rasa_500",
      relativeInsets = MultiRect.obtain().apply {
        setTopClamped(.05f)
        setLeftClamped(.2f)
        setBottomClamped(.05f)
        setRightClamped(.2f)
      }
    )

    @JvmField
    val CELEBRATE_02: TextDesignBanderole = TextDesignBanderole(
      image = ImageSource.create(TextDesignAssets.imgly_text_design_asset_celebrate_02),
      fontId = "imgly_font_rasa_500",
      relativeInsets = MultiRect.obtain().apply {
        setTopClamped(.05f)
        setLeftClamped(.2f)
        setBottomClamped(.05f)
        setRightClamped(.2f)
      }
    )

    /**
     * Creator.
     * @see KParcelable
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignBanderole> = object : Parcelable.Creator<TextDesignBanderole> {
      override fun createFromParcel(source: Parcel): TextDesignBanderole = TextDesignBanderole(source)
      override fun newArray(size: Int): Array<TextDesignBanderole?> = arrayOfNulls(size)
    }
  }

  /**{@inheritDoc}*/
  override fun describeContents(): Int = super.describeContents()

  /**{@inheritDoc}*/
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The write order (image, fontId, relativeInsets) must match the read order in the parcel
    // constructor.
    dest.writeParcelable(image, 0)
    dest.writeString(fontId)
    dest.writeParcelable(relativeInsets, 0)
  }

  /**
   * The fields are read in the order they were written. Each `!!` throws if the parcel holds null
   * for that field.
   */
  constructor(parcel: Parcel) : this(
    image = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
    fontId = parcel.readString()!!,
    relativeInsets = parcel.readParcelable(MultiRect::class.java.classLoader)!!
  )
}
