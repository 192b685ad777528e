/*
 * Checks the decision TransferTrigger.Companion.action makes for a transfer queue from the
 * network, pending, runnable, control, battery and forced inputs, with one assertEquals per case.
 * The local helper fixes the roaming constraint to RoamingConstraint.OFF and the sixth argument to
 * false, so each case varies only the other six.
 */
package com.gallavio.transfer;

import static org.junit.Assert.assertEquals;

import com.gallavio.battery.BatteryLevelControllerI.BatteryStatus;
import com.gallavio.network.NetworkStatus;
import com.gallavio.network.RoamingConstraint;
import com.gallavio.transfer.TransferTrigger.Action;

import org.junit.Test;

public class TransferTriggerTest {

    /**
     * Wraps the eight-argument companion call so that each case fits on one line, placing the
     * fixed values in the fourth and sixth positions.
     */
    private static Action action(NetworkStatus status, boolean pending, boolean runnable,
                                 TransferControlStatus control, BatteryStatus battery, boolean forced) {
        return TransferTrigger.Companion.action(status, pending, runnable, RoamingConstraint.OFF, control,
                false, battery, forced);
    }

    @Test
    public void startsWhenAQueuedTransferMayRunAndWaitsForTheNetworkOtherwise() {
        TransferControlStatus playing = TransferControlStatus.Playing;

        assertEquals(Action.NONE, action(NetworkStatus.CONNECTED_WIFI, false, false, playing, BatteryStatus.OK, false));
        assertEquals(Action.START, action(NetworkStatus.CONNECTED_WIFI, true, true, playing, BatteryStatus.OK, false));
        // Pending but not runnable while disconnected gives WAIT_FOR_NETWORK rather than NONE,
        // which separates a queue blocked by the network from one with nothing to do.
        assertEquals(Action.WAIT_FOR_NETWORK, action(NetworkStatus.DISCONNECTED, true, false, playing, BatteryStatus.OK, false));
        // Items held for Wi-Fi on mobile data wait for Wi-Fi.
        assertEquals(Action.WAIT_FOR_NETWORK, action(NetworkStatus.CONNECTED_3G, true, false, playing, BatteryStatus.OK, false));
        // Paused, low battery and roaming with the roaming saver off hold the queue.
        assertEquals(Action.NONE, action(NetworkStatus.CONNECTED_WIFI, true, true, TransferControlStatus.Paused, BatteryStatus.OK, false));
        assertEquals(Action.NONE, action(NetworkStatus.CONNECTED_WIFI, true, true, playing, BatteryStatus.LOW, false));
        // The roaming case is decided with the RoamingConstraint.OFF that the helper passes, so
        // changing that argument changes what this case proves.
        assertEquals(Action.NONE, action(NetworkStatus.CONNECTED_ROAMING, true, true, playing, BatteryStatus.OK, false));
        // A forced transfer goes on with a low battery.
        assertEquals(Action.START, action(NetworkStatus.CONNECTED_WIFI, true, true, playing, BatteryStatus.LOW, true));
    }
}
