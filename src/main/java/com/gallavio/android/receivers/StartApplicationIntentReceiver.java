/*
 * Turns a broadcast into a launch of the main screen. IntentBuilder makes a broadcast intent aimed
 * at this receiver, with the widget id as a serializable extra. onReceive reads that extra back
 * and hands it to the main screen's own intent builder.
 */
package com.gallavio.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.ui.MainScreen;

/**
 * Opens the app from a notification's broadcast: the main screen, on the widget the broadcast names.
 */
public class StartApplicationIntentReceiver extends BroadcastReceiver {

    public static IntentBuilder getIntentBuilder() {
        return new IntentBuilder();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidMainScreen.IntentBuilder builder = AndroidMainScreen.getIntentBuilder();
        // A missing extras bundle, or an extra of another type, leaves the builder without a
        // widget, so the main screen is opened with no widget named.
        Object widget = intent.getExtras() != null ? intent.getExtras().get(MainScreen.EXTRA_WIDGET_ID) : null;
        if (widget instanceof MainScreenController.WidgetId) {
            builder.withWidget((MainScreenController.WidgetId) widget);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
        context.startActivity(builder.build(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static class IntentBuilder {
        private final Bundle extras = new Bundle();

        public IntentBuilder withWidget(MainScreenController.WidgetId widgetId) {
            extras.putSerializable(MainScreen.EXTRA_WIDGET_ID, widgetId);
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, StartApplicationIntentReceiver.class).putExtras(extras);
        }
    }
}
