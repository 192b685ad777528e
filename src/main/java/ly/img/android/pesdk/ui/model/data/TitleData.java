/*
 * Pairs an asset identifier with a display title that is resolved from a string resource id once,
 * at construction; only the resolved text is parcelled.
 */
package ly.img.android.pesdk.ui.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.ImgLyContext;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;

public class TitleData extends AbstractAsset
{

    public static final Parcelable.Creator<TitleData> CREATOR = new Parcelable.Creator<TitleData>()
    {
        @Override
        public TitleData createFromParcel(Parcel source)
        {
            return new TitleData(source);
        }

        @Override
        public TitleData[] newArray(int size)
        {
            return new TitleData[size];
        }
    };
    public String title;

    /**
     * Requires ImgLyContext.getAppContext() to return a Context here, since getString is called on
     * it. The title keeps the language active at this moment even if the locale changes later.
     */
    public TitleData(String identifier, int setTitle)
    {
        super(identifier);
        this.title = ImgLyContext.getAppContext().getString(setTitle);
    }

    @Override
    public Class<? extends AbstractAsset> getConfigType()
    {return TitleData.class;}

    public String getTitle()
    {return title;}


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
        dest.writeString(this.title);
    }

    /**
     * Reads the title after the superclass fields, matching writeToParcel.
     */
    protected TitleData(Parcel in)
    {
        super(in);
        this.title = in.readString();
    }

}
