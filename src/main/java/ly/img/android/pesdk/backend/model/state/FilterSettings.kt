package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils

/**
 * Settings Object which stores informations about the selected filter Object
 */

open class FilterSettings : ImglySettings {

  /**
   * Starts as FilterAsset.NONE, meaning no filter.
   */
  private var filterValue by SettingDelegate(
    FilterAsset.NONE,
    FilterAsset::class.java,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf("FilterSettings.FILTER")
  )
  /**
   * Starts at full intensity. javaObjectType passes the boxed Float class because the stored value
   * is an object.
   */
  private var filterIntensityValue by SettingDelegate(
    1f,
    Float::class.javaObjectType,
    RevertStrategy.PRIMITIVE,
    true,
    arrayOf("FilterSettings.INTENSITY")
  )

  constructor() : super()

  /**
   * Constructor needed by Parcelable
   *
   * do not use this constructor, use static CREATOR instead
   *
   * @param parcel the parcel object where all stored data are located
   * @see .CREATOR
   */
  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * Sets the filter object and assign it to the settings.
   *
   * @param value the filterroperation which should be used.
   */
  fun setFilterAsset(value: FilterAsset) {
    filterValue = value
  }

  /**
   * This is final. The filter can only be edited while Feature.FILTER is enabled.
   */
  final override val isEditable: Boolean
    get() = isFeatureEnabled(Feature.FILTER)


  /**
   * Returns the current filter asset.
   *
   * @return the current filter
   */
  val filterAsset: FilterAsset
    get() = filterValue

  /**
   * Gets the current filter intensity.
   *
   * @return the filter intensity
   */

  /**
   * Sets the filter intensity. Must be between 0 and 1.
   *
   * @param value the filter intensity
   */
  var filterIntensity: Float
    get() = filterIntensityValue
    set(value) {
      // Out-of-range values are clamped, not rejected. For example, 1.5 becomes 1 and -0.2 becomes
      // 0.
      filterIntensityValue = MathUtils.clamp(value, 0f, 1f)
    }


  override fun attach(stateHandler: StateHandler) {
    super.attach(stateHandler)
    // Values are initialized only after super.attach(), once the state handler is attached.
    initializeValues()
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<FilterSettings> = object :
      Parcelable.Creator<FilterSettings> {
      override fun createFromParcel(source: Parcel): FilterSettings {
        return FilterSettings(source)
      }

      override fun newArray(size: Int): Array<FilterSettings?> {
        return arrayOfNulls(size)
      }
    }
  }

}
