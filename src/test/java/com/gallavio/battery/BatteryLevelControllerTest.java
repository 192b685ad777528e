/*
 * Checks how the app's battery controller turns ACTION_BATTERY_CHANGED intents into a status.
 */
package com.gallavio.battery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import com.gallavio.ui.CompositionRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.gallavio.battery.BatteryLevelControllerI.BatteryStatus;

@RunWith(RobolectricTestRunner.class)
public class BatteryLevelControllerTest {

    /**
     * The scale is fixed at 100, so the level reads directly as a percentage.
     */
    private static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void batteryIsLowAtOrBelowTheThresholdUnlessPluggedIn() {
        // The app's controller, with the customization's threshold (20).
        BatteryLevelController controller = (BatteryLevelController) CompositionRoot.getBatteryLevelController();

        // 20 of 100 sits at the threshold and counts as LOW, and 21 is OK. At 5 with USB plugged
        // in the status is CHARGING, so being plugged in wins over a low level.
        assertEquals(BatteryStatus.LOW, controller.toBatteryStatus(battery(20, 0)));
        assertEquals(BatteryStatus.OK, controller.toBatteryStatus(battery(21, 0)));
        assertEquals(BatteryStatus.CHARGING, controller.toBatteryStatus(battery(5, BatteryManager.BATTERY_PLUGGED_USB)));

        // The sticky broadcast at level 10, unplugged, is expected to reach the controller and
        // leave its last status at LOW.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(10, 0));
        assertEquals(BatteryStatus.LOW, controller.getLastBatteryStatus());
    }
}
