/*
 * Holds the text design tool's UI settings as ImglySettings delegated properties: the quick option
 * row, the selectable layouts, the preset colors and optional overrides for the default text color
 * and layout. The defaultTextColor and defaultLayoutId getters fall back to the first usable entry
 * of the color or layout list when no override is stored. They then write that result into the
 * override field, so later reads return it without looking at the list again. Instances are
 * restored from a Parcel through CREATOR, which hands the parcel to the ImglySettings constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorItem
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.panels.item.TextDesignQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.text_design.R
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The parcel, null by default, is passed unchanged to ImglySettings; CREATOR supplies a real one
 * when restoring.
 */
class UiConfigTextDesign(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The list of quick options of the text design tool.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by ImglySettings.SettingValue(
        DataSourceArrayList<OptionItem>().apply {
            // Options appear in the order they are added, and the two SpaceFillItem entries sit
            // between three groups: the two quick options, the invert and bring-to-front options,
            // and the two HistoryOption entries.
            add(TextDesignQuickOption(5))
            add(TextDesignQuickOption(2))
            add(SpaceFillItem(1))
            add(TextDesignInvertOption(0))
            add(ToggleOption(1, R.string.pesdk_textDesign_button_bringToFront, R.drawable.imgly_icon_to_front))
            add(SpaceFillItem(1))
            add(HistoryOption(3, R.drawable.imgly_icon_undo, false))
            add(HistoryOption(4, R.drawable.imgly_icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>()
    )

    /**
     * The list of text design layouts. A list with all integrated layouts is default.
     */
    val textDesignList: DataSourceIdItemList<TextDesignItem> by ImglySettings.SettingValue(
        DataSourceIdItemList<TextDesignItem>().apply {
            // This first entry is what defaultLayoutId falls back to when no layout id is set, so
            // reordering these lines changes that fallback; Rotated, Sunshine and Watercolor are
            // referenced through IDENTIFIER while the rest use defaultIdentifier.
            add(TextDesignItem(TextDesignBlocks.defaultIdentifier, R.string.pesdk_textDesign_asset_blocks, ImageSource.create(R.drawable.imgly_icon_text_design_blocks)))
            add(TextDesignItem(TextDesignRotated.IDENTIFIER, R.string.pesdk_textDesign_asset_rotated, ImageSource.create(R.drawable.imgly_icon_text_design_rotated)))
            add(TextDesignItem(TextDesignBlocksLight.defaultIdentifier, R.string.pesdk_textDesign_asset_blocksLight, ImageSource.create(R.drawable.imgly_icon_text_design_blocks_light)))
            add(TextDesignItem(TextDesignEqualWidth.defaultIdentifier, R.string.pesdk_textDesign_asset_equalWidth, ImageSource.create(R.drawable.imgly_icon_text_design_equal_width)))
            add(TextDesignItem(TextDesignMasked.defaultIdentifier, R.string.pesdk_textDesign_asset_masked, ImageSource.create(R.drawable.imgly_icon_text_design_masked)))
            add(TextDesignItem(TextDesignCelebrate.defaultIdentifier, R.string.pesdk_textDesign_asset_celebrate, ImageSource.create(R.drawable.imgly_icon_text_design_celebrate)))
            add(TextDesignItem(TextDesignSunshine.IDENTIFIER, R.string.pesdk_textDesign_asset_sunshine, ImageSource.create(R.drawable.imgly_icon_text_design_sunshine)))
            add(TextDesignItem(TextDesignMaskedBadge.defaultIdentifier, R.string.pesdk_textDesign_asset_maskedBadge, ImageSource.create(R.drawable.imgly_icon_text_design_masked_badge)))
            add(TextDesignItem(TextDesignBlocksCondensed.defaultIdentifier, R.string.pesdk_textDesign_asset_blocksCondensed, ImageSource.create(R.drawable.imgly_icon_text_design_blocks_condensed)))
            add(TextDesignItem(TextDesignCelebrateSimple.defaultIdentifier, R.string.pesdk_textDesign_asset_celebrateSimple, ImageSource.create(R.drawable.imgly_icon_text_design_celebrate_simple)))
            add(TextDesignItem(TextDesignEqualWidthFat.defaultIdentifier, R.string.pesdk_textDesign_asset_equalWidthFat, ImageSource.create(R.drawable.imgly_icon_text_design_equal_width_fat)))
            add(TextDesignItem(TextDesignWatercolor.IDENTIFIER, R.string.pesdk_textDesign_asset_watercolor, ImageSource.create(R.drawable.imgly_icon_text_design_watercolor)))
            add(TextDesignItem(TextDesignParticles.defaultIdentifier, R.string.pesdk_textDesign_asset_particles, ImageSource.create(R.drawable.imgly_icon_text_design_particles)))
            add(TextDesignItem(TextDesignMaskedSpeechBubble.defaultIdentifier, R.string.pesdk_textDesign_asset_maskedSpeechBubble, ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble)))
            add(TextDesignItem(TextDesignMaskedSpeechBubbleComic.defaultIdentifier, R.string.pesdk_textDesign_asset_maskedSpeechBubbleComic, ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble_comic)))
            add(TextDesignItem(TextDesignMultiline.defaultIdentifier, R.string.pesdk_textDesign_asset_multiline, ImageSource.create(R.drawable.imgly_icon_text_design_multiline)))
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>()
    )

    /**
     * The list of preset colors.
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by ImglySettings.SettingValue(
        DataSourceArrayList<ColorItem>().apply {
            // White
            add(TextDesignColorItem(R.string.pesdk_common_title_whiteColor, ColorAsset(Color.WHITE)))

            // Gray preset; like the named colors around it, the value is a packed color Int,
            // written as a negative literal because its top bit is set.
            add(TextDesignColorItem(R.string.pesdk_common_title_grayColor, ColorAsset(-0x828283)))

            // Black
            add(TextDesignColorItem(R.string.pesdk_common_title_blackColor, ColorAsset(Color.BLACK)))

            // Light Blue
            add(TextDesignColorItem(R.string.pesdk_common_title_lightBlueColor, ColorAsset(-0x993301)))

            // Blue
            add(TextDesignColorItem(R.string.pesdk_common_title_blueColor, ColorAsset(-0x997901)))

            // Purple
            add(TextDesignColorItem(R.string.pesdk_common_title_purpleColor, ColorAsset(-0x799901)))

            // Orchid
            add(TextDesignColorItem(R.string.pesdk_common_title_orchidColor, ColorAsset(-0x42981d)))

            // Pink
            add(TextDesignColorItem(R.string.pesdk_common_title_pinkColor, ColorAsset(-0x9a35)))

            // Red
            add(TextDesignColorItem(R.string.pesdk_common_title_redColor, ColorAsset(-0x18afb0)))

            // Orange
            add(TextDesignColorItem(R.string.pesdk_common_title_orangeColor, ColorAsset(-0xd77ab)))

            // Gold
            add(TextDesignColorItem(R.string.pesdk_common_title_goldColor, ColorAsset(-0x1339a)))

            // Yellow
            add(TextDesignColorItem(R.string.pesdk_common_title_yellowColor, ColorAsset(-0x89d)))

            // Olive
            add(TextDesignColorItem(R.string.pesdk_common_title_oliveColor, ColorAsset(-0x34009b)))

            // Green
            add(TextDesignColorItem(R.string.pesdk_common_title_greenColor, ColorAsset(-0x63106a)))

            // Aquamarine
            add(TextDesignColorItem(R.string.pesdk_common_title_aquamarinColor, ColorAsset(-0xab0016)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>()
    )

    /**
     * Default color override, null until it is set or until defaultTextColor caches its computed
     * fallback here.
     */
    private var defaultTextColorValue: Int? by ImglySettings.SettingValue(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>()
    )

    /**
     * Default layout override, null until it is set or until defaultLayoutId caches the first
     * layout's id here.
     */
    private var defaultLayoutIdValue: String? by ImglySettings.SettingValue(
        null,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>()
    )

    /**
     * The default text color
     */
    val defaultTextColor: Int
        get() {
            // An explicit or already cached value wins, so the color list is scanned only on the
            // first read that finds no value.
            val value = defaultTextColorValue
            if (value != null) {
                return value
            }
            // With an empty list there is nothing to fall back to, so this throws rather than
            // return some color.
            if (colorListValue.size <= 0) {
                throw RuntimeException("The UiConfigTextDesign.textColorList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultTextColor(int color)")
            }
            // Take the first item which is not a pipette item, else the last one
            var colorItem: ColorItem? = null
            // Each visited item is stored before the check, so the loop stops on the first
            // non-pipette item, and if every item is a ColorPipetteItem it ends holding the last
            // one; for example [pipette, white, black] yields white, and [pipette] alone yields
            // the pipette's color.
            for (item in colorListValue) {
                colorItem = item
                if (item !is ColorPipetteItem) {
                    break
                }
            }
            // colorItem cannot be null here because the size check above guarantees the loop ran
            // at least once.
            val color = colorItem!!.data.color
            // Once cached, later edits to the color list no longer change what defaultTextColor
            // returns.
            defaultTextColorValue = color
            return color
        }

    /**
     * Default Layout id
     */
    val defaultLayoutId: String
        get() {
            var id: String? = defaultLayoutIdValue
            if (id == null) {
                // An empty layout list throws for the same reason as the color getter.
                if (textDesignList.size <= 0) {
                    throw RuntimeException("The UiConfigTextDesign.textDesignList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultLayoutId((String id)")
                }
                // Takes the first layout's id and caches it; with the default list that is
                // TextDesignBlocks.defaultIdentifier, and later edits to textDesignList no longer
                // change the result.
                id = textDesignList[0]!!.id
                defaultLayoutIdValue = id
            }
            return id
        }

    /**
     * Returns the backing list itself, so callers that add or remove presets change what
     * defaultTextColor falls back to, as long as it has not cached a value yet.
     */
    fun getTextColorList(): ArrayList<ColorItem> {
        return colorListValue
    }

    /**
     * Returns false whatever settings have been written, including the values cached by the
     * getters above.
     */
    override fun hasChangedProperty(): Boolean {
        return false
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
            // Restores by handing the parcel to the constructor, which forwards it to
            // ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigTextDesign {
                return UiConfigTextDesign(source)
            }

            override fun newArray(size: Int): Array<UiConfigTextDesign?> {
                return arrayOfNulls(size)
            }
        }
    }
}
