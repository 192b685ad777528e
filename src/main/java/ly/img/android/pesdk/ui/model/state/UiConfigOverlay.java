/*
 * Holds the overlay tool's two item lists. Overlay items start empty and are supplied through
 * setOverlayItems. Blend modes are filled by the constructor with nine BlendModeItem entries, each
 * pairing a label resource with a BlendMode. Getters return the held lists themselves, and both
 * lists travel through Parcels after the superclass fields, overlays first.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.overlay.OverlayResourceIds;
import ly.img.android.pesdk.ui.panels.item.BlendModeItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigOverlay extends Settings<UiConfigOverlay.Event> implements Parcelable
{
    public static final Creator<UiConfigOverlay> CREATOR = new Creator<UiConfigOverlay>()
    {
        @Override
        public UiConfigOverlay createFromParcel(Parcel source)
        {
            return new UiConfigOverlay(source);
        }

        @Override
        public UiConfigOverlay[] newArray(int size)
        {
            return new UiConfigOverlay[size];
        }
    };
    private DataSourceIdItemList<OverlayItem> overlayItems;
    private DataSourceIdItemList<BlendModeItem> blendModeItems;

    public UiConfigOverlay()
    {
        super(Event.class);
        overlayItems = new DataSourceIdItemList<>();

        blendModeItems = new DataSourceIdItemList<>();
        // Insertion order is kept: NORMAL first, then MULTIPLY, OVERLAY, SCREEN, LIGHTEN,
        // SOFT_LIGHT, HARD_LIGHT, DARKEN and COLOR_BURN, each appearing once.
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeNormal, BlendMode.NORMAL));
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeMultiply, BlendMode.MULTIPLY));
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeOverlay, BlendMode.OVERLAY));
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeScreen, BlendMode.SCREEN));
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeLighten, BlendMode.LIGHTEN));
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeSoftLight, BlendMode.SOFT_LIGHT));
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeHardLight, BlendMode.HARD_LIGHT));
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeDarken, BlendMode.DARKEN));
        blendModeItems.add(new BlendModeItem(OverlayResourceIds.pesdk_overlay_button_blendModeColorBurn, BlendMode.COLOR_BURN));
    }

    public void setOverlayItems(ArrayList<OverlayItem> setItems)
    {
        // Replaces the contents of the existing list rather than swapping in a new one, so
        // references taken earlier from getOverlayItems see the new items.
        overlayItems.set(setItems);
    }

    @Override
    public boolean hasChanges()
    {
        // Always false, whether or not items were set.
        return false;
    }

    public DataSourceIdItemList<BlendModeItem> getBlendModeItems()
    {
        // Returns the live list, so changes made through it alter this config.
        return blendModeItems;
    }

    public DataSourceIdItemList<OverlayItem> getOverlayItems()
    {
        return overlayItems;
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
        dest.writeList(this.overlayItems);
        // Written overlays first, then blend modes, and the Parcel constructor reads them in this
        // same order. Swapping either side would load each list with the other's entries.
        dest.writeList(this.blendModeItems);
    }

    protected UiConfigOverlay(Parcel in)
    {
        super(in);
        this.overlayItems = DataSourceIdItemList.createTypedDataSourceIdItemList(in ,OverlayItem.class.getClassLoader());
        // Each list is rebuilt with its own element class's loader.
        this.blendModeItems = DataSourceIdItemList.createTypedDataSourceIdItemList(in ,BlendModeItem.class.getClassLoader());
    }

    enum Event {CONFIG_DIRTY}
}
