package com.gallavio.android.cast.chromecast;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * Dialogs of the cast button: the media router's route chooser, and the app's own controller
 * dialog once a route is chosen.
 */
public class ChromecastMediaRouteDialogFactory extends MediaRouteDialogFactory {

    @NonNull
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new ControllerDialogFragment();
    }

    public static class ControllerDialogFragment extends MediaRouteControllerDialogFragment {
        @Override
        public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
            return new ChromecastMediaRouteControllerDialog(context);
        }
    }
}
