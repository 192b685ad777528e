/*
 * Holds the default option lists for the adjustment tool. The first list has thirteen AdjustOption
 * entries, each pairing a type id with a label resource and an icon. The second is a row of option
 * items: a space filler followed by undo and redo history buttons. Both lists are built in the
 * no-argument constructor and handed out directly by the getters, so callers share, and can
 * change, the same list objects. The state travels through Parcels as the superclass fields and
 * then the two lists, in a fixed order that the Parcel constructor reads back.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.adjustment.AdjustmentIcons;
import ly.img.android.pesdk.ui.adjustment.AdjustmentResourceIds;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.HistoryOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

public class UiConfigAdjustment extends Settings<UiConfigAdjustment.Event> implements Parcelable
{
    public static final Creator<UiConfigAdjustment> CREATOR = new Creator<UiConfigAdjustment>()
    {
        @Override
        public UiConfigAdjustment createFromParcel(Parcel source)
        {
            return new UiConfigAdjustment(source);
        }

        @Override
        public UiConfigAdjustment[] newArray(int size)
        {
            return new UiConfigAdjustment[size];
        }
    };
    private DataSourceArrayList<AdjustOption> adjustOptions;
    private DataSourceArrayList<OptionItem> optionItems;


    /**
     * Each call builds fresh lists and option objects, so two newly built configs start with
     * nothing shared between them.
     */
    public UiConfigAdjustment()
    {
        super(Event.class);

        // Entries keep insertion order, with reset first. The type ids run 14, 7, 5, 6, 4, 11, 9,
        // 10, 3, 12, 13, 8, 15, so each of 3 through 15 appears once and list position does not
        // follow id order.
        adjustOptions = new DataSourceArrayList<>();
        // the first argument of each option is its adjustment type id
        adjustOptions.add(
                new AdjustOption(
                        14,
                        AdjustmentResourceIds.pesdk_adjustments_button_reset,
                        ImageSource.create(AdjustmentIcons.imgly_icon_reset)));

        adjustOptions.add(
                new AdjustOption(
                        7,
                        AdjustmentResourceIds.pesdk_adjustments_button_brightnessTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_brightness)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        5,
                        AdjustmentResourceIds.pesdk_adjustments_button_contrastTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_contrast)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        6,
                        AdjustmentResourceIds.pesdk_adjustments_button_saturationTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_saturation)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        4,
                        AdjustmentResourceIds.pesdk_adjustments_button_clarityTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_clarity)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        11,
                        AdjustmentResourceIds.pesdk_adjustments_button_shadowTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_shadow)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        9,
                        AdjustmentResourceIds.pesdk_adjustments_button_highlightTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_highlight)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        10,
                        AdjustmentResourceIds.pesdk_adjustments_button_exposureTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_exposure)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        3,
                        AdjustmentResourceIds.pesdk_adjustments_button_gammaTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_gamma)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        12,
                        AdjustmentResourceIds.pesdk_adjustments_button_blacksTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_blacks)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        13,
                        AdjustmentResourceIds.pesdk_adjustments_button_whitesTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_whites)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        8,
                        AdjustmentResourceIds.pesdk_adjustments_button_temperatureTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_tempature)
                )
        );
        adjustOptions.add(
                new AdjustOption(
                        15,
                        AdjustmentResourceIds.pesdk_adjustments_button_sharpnessTool,
                        ImageSource.create(AdjustmentIcons.imgly_icon_option_sharpness)
                )
        );

        optionItems = new DataSourceArrayList<>();
        // The filler sits first in the list, ahead of the two history buttons added next.
        optionItems.add(new SpaceFillItem(1));

        // 0 = undo, 1 = redo
        optionItems.add(
                new HistoryOption(
                        0,
                        AdjustmentIcons.imgly_icon_undo,
                        false)
        );
        optionItems.add(
                new HistoryOption(
                        1,
                        AdjustmentIcons.imgly_icon_redo,
                        false)
        );
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this config's
     * state.
     */
    public DataSourceArrayList<AdjustOption> getAdjustOptions()
    {
        return adjustOptions;
    }

    /**
     * Also returned live; callers see the row order set in the constructor until someone changes
     * it.
     */
    public DataSourceArrayList<OptionItem> getOptionItems()
    {
        return optionItems;
    }



    /**
     * Always reports no changes, whatever the list contents are.
     */
    @Override
    public boolean hasChanges()
    {
        return false;
    }

    //**********************************************************************************************
    //                               Parcelable
    //**********************************************************************************************
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Lists are written after the superclass fields, adjustOptions before optionItems. The
        // Parcel constructor must read them in exactly this order; changing one side without the
        // other would hand each list the other's data.
        dest.writeList(this.adjustOptions);
        dest.writeList(this.optionItems);
    }

    protected UiConfigAdjustment(Parcel in)
    {
        super(in);
        // Each list is rebuilt with the class loader of its element type, so the parcelled items
        // can be recreated by their own classes.
        this.adjustOptions = DataSourceArrayList .createTypedDataSourceArrayList(in ,AdjustOption.class.getClassLoader());
        this.optionItems = DataSourceArrayList.createTypedDataSourceArrayList(in ,OptionItem.class.getClassLoader());
    }

    /**
     * The only event type this config declares; its class is passed to the Settings constructor.
     */
    enum Event {CONFIG_DIRTY}
}
