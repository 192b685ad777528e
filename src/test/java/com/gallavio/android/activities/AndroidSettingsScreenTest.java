package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.network.NetworkConstraintObserver;
import com.gallavio.network.NetworkConstraint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class AndroidSettingsScreenTest {

    /**
     * The settings (opened by their screen id, as the transfer actions do) set uploads to Wi-Fi
     * only: the configuration keeps it and the network constraint that transfers follow changes.
     */
    @Test
    public void choosingWifiOnlyConstrainsTheTransfers() {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TestObserver<NetworkConstraint> constraints = NetworkConstraintObserver.getInstance().asObservable().test();

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.SETTINGS_SCREEN_ID);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AndroidSettingsScreen screen = Robolectric.buildActivity(AndroidSettingsScreen.class, open).setup().get();
        screen.findViewById(R.id.settings_bandwidth_saver_wifi_only).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Controller.getInstance().getConfiguration().getBandwidthSaverStatus());
        constraints.assertValues(NetworkConstraint.ANY, NetworkConstraint.WIFI_ONLY);
    }
}
