/*
 * Holds one theme setting on top of ImglySettings, an Int that defaults to 0 and uses
 * RevertStrategy.NONE; the class is open, and its protected parcel constructor serves CREATOR and
 * subclasses.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UiConfigTheme : ImglySettings {

    /**
     * The main theme of the SDK.
     */
    var theme: Int by ImglySettings.SettingValue(0, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf<String>())

    constructor()

    /**
     * Protected, so only CREATOR and subclasses rebuild a theme config from a parcel.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel): UiConfigTheme {
                return UiConfigTheme(source)
            }

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
}
