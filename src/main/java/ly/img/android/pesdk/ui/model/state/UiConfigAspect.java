/*
 * Holds the crop tool's defaults: a list of aspect items and a ForceCrop setting. The constructor
 * fills the list with a reset item, a free-crop item, a square item and three toggle items.
 * ForceCrop starts at SHOW_TOOL_WHEN_CROP_UNMATCHED. Both travel through Parcels, the list as a
 * list and ForceCrop as its ordinal.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.transform.TransformIcons;
import ly.img.android.pesdk.ui.transform.TransformResourceIds;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigAspect extends Settings<UiConfigAspect.Event> implements Parcelable
{
    public static final Creator<UiConfigAspect> CREATOR = new Creator<UiConfigAspect>()
    {
        @Override
        public UiConfigAspect createFromParcel(Parcel source)
        {
            return new UiConfigAspect(source);
        }

        @Override
        public UiConfigAspect[] newArray(int size)
        {
            return new UiConfigAspect[size];
        }
    };
    private DataSourceIdItemList<CropAspectItem> cropAspectItems;
    private UiConfigAspect.ForceCrop forceCrop = ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED;

    public UiConfigAspect()
    {
        super(Event.class);
        cropAspectItems = new DataSourceIdItemList<>();

        cropAspectItems.add(
                new CropResetItem()
        );

        cropAspectItems.add(
                new CropAspectItem(
                        "imgly_crop_free",
                        TransformResourceIds.pesdk_transform_button_freeCrop,
                        ImageSource.create(TransformIcons.imgly_icon_custom_crop))
        );

        // Unlike the free-crop item above, this one is built without an icon argument.
        cropAspectItems.add(
                new CropAspectItem(
                        "imgly_crop_1_1",
                        TransformResourceIds.pesdk_transform_button_squareCrop)
        );

        // Each ToggleAspectItem wraps two CropAspectItems whose ids swap the two numbers, here
        // 16_9 with 9_16, and enters the list as one entry, so the list holds six entries in all.
        cropAspectItems.add(new ToggleAspectItem(
                new CropAspectItem("imgly_crop_16_9"),
                new CropAspectItem("imgly_crop_9_16")
        ));
        cropAspectItems.add(new ToggleAspectItem(
                new CropAspectItem("imgly_crop_4_3"),
                new CropAspectItem("imgly_crop_3_4")
        ));
        cropAspectItems.add(new ToggleAspectItem(
                new CropAspectItem("imgly_crop_3_2"),
                new CropAspectItem("imgly_crop_2_3")
        ));
    }


    //**********************************************************************************************
    //                               Event/Property
    //**********************************************************************************************
    enum Event {CONFIG_DIRTY}

    public DataSourceIdItemList<CropAspectItem> getCropAspectItems()
    {
        return cropAspectItems;
    }

    /**
     * Returns one of the three ForceCrop constants: SHOW_TOOL_WHEN_CROP_UNMATCHED unless a Parcel
     * carried another.
     */
    public UiConfigAspect.ForceCrop getForceCrop()
    {
        return forceCrop;
    }


    @Override
    public boolean hasChanges()
    {
        // Always reports no changes.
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
        dest.writeList(this.cropAspectItems);
        // ForceCrop is stored as its ordinal, so reordering or inserting enum constants changes
        // what parcelled values mean. For example, a written 1 reads back as whatever constant
        // then sits at index 1.
        dest.writeInt(this.forceCrop.ordinal());
    }

    protected UiConfigAspect(Parcel in)
    {
        super(in);
        this.cropAspectItems = DataSourceIdItemList.createTypedDataSourceIdItemList(in ,CropAspectItem.class.getClassLoader());
        int tmpForceCrop = in.readInt();
        // An ordinal outside 0 to 2 makes values()[...] throw ArrayIndexOutOfBoundsException. The
        // read order, list then int, must match writeToParcel.
        this.forceCrop = ForceCrop.values()[tmpForceCrop];
    }


    public enum ForceCrop
    {
        SHOW_TOOL_NEVER,
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        SHOW_TOOL_ALWAYS
    }
}
