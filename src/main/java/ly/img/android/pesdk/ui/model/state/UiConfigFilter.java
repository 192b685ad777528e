/*
 * Holds the filter tool's item list, which starts empty and is filled through setFilterItems. The
 * list object is created once per instance and travels through Parcels after the superclass
 * fields.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigFilter extends Settings<UiConfigFilter.Event> implements Parcelable
{
    public static final Creator<UiConfigFilter> CREATOR = new Creator<UiConfigFilter>()
    {
        @Override
        public UiConfigFilter createFromParcel(Parcel source)
        {
            return new UiConfigFilter(source);
        }

        @Override
        public UiConfigFilter[] newArray(int size)
        {
            return new UiConfigFilter[size];
        }
    };
    private DataSourceIdItemList<AbstractIdItem> filterItems;

    public UiConfigFilter()
    {
        super(Event.class);
        filterItems = new DataSourceIdItemList<>();
    }

    //**********************************************************************************************
    //                               Get/Setter
    //**********************************************************************************************
    public void setFilterItems(ArrayList<AbstractIdItem> setItems)
    {
        // Replaces the contents through the existing list's set method instead of assigning a new
        // list. A reference obtained earlier from getFilterItems therefore still points at the
        // list this config holds.
        filterItems.set(setItems);
    }

    public DataSourceIdItemList<AbstractIdItem> getFilterItems()
    {
        // Returns the held list itself, not a copy.
        return filterItems;
    }



    @Override
    public boolean hasChanges()
    {
        // Always false, even after setFilterItems.
        return false;
    }


    enum Event {CONFIG_DIRTY}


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
        dest.writeList(this.filterItems);
    }

    protected UiConfigFilter(Parcel in)
    {
        super(in);
        // Rebuilds the list with AbstractIdItem's class loader. It must be the first thing read
        // after the superclass fields, matching writeToParcel.
        this.filterItems = DataSourceIdItemList .createTypedDataSourceIdItemList(in,AbstractIdItem.class.getClassLoader());
    }
}
