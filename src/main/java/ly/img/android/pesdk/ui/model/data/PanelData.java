/*
 * Describes a tool panel as an asset identifier paired with the panel class to build, and creates
 * that panel on demand through reflection with a StateHandler. Instances travel through Parcels:
 * the superclass fields are written first and then the class object, and the Parcel constructor
 * reads them back in that order.
 */
package ly.img.android.pesdk.ui.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

public class PanelData extends AbstractAsset
{
    public static final Parcelable.Creator<PanelData> CREATOR = new Parcelable.Creator<PanelData>()
    {
        @Override
        public PanelData createFromParcel(Parcel source)
        {
            return new PanelData(source);
        }

        @Override
        public PanelData[] newArray(int size)
        {
            return new PanelData[size];
        }
    };
     public Class<? extends AbstractToolPanel> panelClass;


    public PanelData(String identifier, Class<? extends AbstractToolPanel> panelClass)
    {
        super(identifier);
        this.panelClass = panelClass;
    }

    /**
     * Looks up the public constructor that takes exactly one StateHandler and invokes it. If the
     * class lacks that constructor, is abstract, or the constructor throws, the exception is
     * printed and null is returned, so callers must handle null.
     */
    public AbstractToolPanel createPanel(StateHandler stateHandler)
    {
        try
        {
            Constructor<? extends AbstractToolPanel> constructor =
                    panelClass.getConstructor(StateHandler.class);
            return constructor.newInstance(stateHandler);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return null;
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
        // Class objects are Serializable, so the panel class is written whole. The Parcel
        // constructor below must read it right after the superclass fields.
        dest.writeSerializable(this.panelClass);
    }

    @Override
    public Class<? extends AbstractAsset> getConfigType()
    {
        return PanelData.class;
    }

    protected PanelData(Parcel in)
    {
        super(in);
        this.panelClass = (Class<? extends AbstractToolPanel>) in.readSerializable();
    }
}
