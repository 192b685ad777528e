package com.gallavio.android.cast.chromecast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.gallavio.androidsync.R;

public class ChromecastMediaRouteButton extends MediaRouteButton {

    public ChromecastMediaRouteButton(Context context) {
        super(context);
        setRouteSelector(ChromecastController.getInstance().getRouteSelector());
        setDialogFactory(new ChromecastMediaRouteDialogFactory());
    }

    /**
     * Tints the remote indicator with the theme's gallavioMediaRouteButtonColor when the theme
     * defines it. Otherwise the drawable keeps its own colors.
     */
    @Override
    public void setRemoteIndicatorDrawable(Drawable remoteIndicatorDrawable) {
        super.setRemoteIndicatorDrawable(remoteIndicatorDrawable);
        // A null drawable still reaches the superclass, but there is nothing to tint.
        if (remoteIndicatorDrawable == null) {
            return;
        }

        TypedValue colorValue = new TypedValue();
        if (getContext().getTheme().resolveAttribute(R.attr.gallavioMediaRouteButtonColor, colorValue, true)) {
            // set the color to the one defined in the attribute
            DrawableCompat.setTint(remoteIndicatorDrawable, colorValue.data);
        }
    }
}
