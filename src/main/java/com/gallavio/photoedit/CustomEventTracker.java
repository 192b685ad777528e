/*
 * Tracks editor tool openings in the app's analytics and can be passed through a Parcel.
 * trackToolOpen takes the asset from uiState.l(), compares its e() string with two fixed tool
 * names and fires the matching analytics event. A null asset or any other string sends nothing.
 * The class adds no fields of its own, so the parent class handles all parceling.
 */
package com.gallavio.photoedit;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallavio.analytics.AnalyticsHolder;
import com.gallavio.analytics.constants.Event;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.state.manager.EventTracker;
import ly.img.android.pesdk.ui.model.state.UiState;

public class CustomEventTracker extends EventTracker
{
    /**
     * Android needs this to rebuild the tracker from a Parcel; it goes through the protected
     * Parcel constructor below.
     */
    public static final Parcelable.Creator<CustomEventTracker> CREATOR = new Parcelable.Creator<CustomEventTracker>()
    {
        @Override
        public CustomEventTracker createFromParcel(Parcel in)
        {
            return new CustomEventTracker(in);
        }

        @Override
        public CustomEventTracker[] newArray(int size)
        {
            return new CustomEventTracker[size];
        }
    };

    public CustomEventTracker()
    {
        super();
    }

    protected void trackToolOpen(UiState uiState)
    {
        AbstractAsset selectedTool = uiState.l();

        if(selectedTool != null)
        {
            if(selectedTool.e().equals("imgly_tool_frame"))
            {
                AnalyticsHolder.analytics.trackEvent(Event.EDIT_PICTURE_OPEN_FRAME);
            }
            else if(selectedTool.e().equals("imgly_tool_sticker_selection"))
            {
                AnalyticsHolder.analytics.trackEvent(Event.EDIT_PICTURE_OPEN_STICKER);
            }
        }
    }

    /**
     * This only delegates, so the Parcel constructor must read exactly what the parent wrote.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }

    protected CustomEventTracker(Parcel in)
    {
        super(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
