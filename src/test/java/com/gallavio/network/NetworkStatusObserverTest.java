/*
 * Tests NetworkStatusObserver: the static mapping from a NetworkInfo to a NetworkStatus, and the
 * observable that picks up a new status when a connectivity broadcast arrives. NetworkInfo values
 * are built through Robolectric's shadow with connection state and roaming set as needed.
 */
package com.gallavio.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusObserverTest {

    private static NetworkInfo network(int type, boolean connected, boolean roaming) {
        // Both the detailed state and the state follow the connected flag; the subtype is 0 and
        // the info is marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        info.setRoaming(roaming);
        return info;
    }

    @Test
    public void mapsTheActiveNetworkToATransferNetworkStatus() {
        assertEquals(NetworkStatus.CONNECTED_WIFI,
                NetworkStatusObserver.toNetworkStatus(network(ConnectivityManager.TYPE_WIFI, true, false)));
        assertEquals(NetworkStatus.CONNECTED_3G,
                NetworkStatusObserver.toNetworkStatus(network(ConnectivityManager.TYPE_MOBILE, true, false)));
        // A mobile network that is roaming maps to CONNECTED_ROAMING instead of CONNECTED_3G.
        assertEquals(NetworkStatus.CONNECTED_ROAMING,
                NetworkStatusObserver.toNetworkStatus(network(ConnectivityManager.TYPE_MOBILE, true, true)));
        // A disconnected network maps to DISCONNECTED whatever its type, and so does a null info
        // on the next line.
        assertEquals(NetworkStatus.DISCONNECTED,
                NetworkStatusObserver.toNetworkStatus(network(ConnectivityManager.TYPE_WIFI, false, false)));
        assertEquals(NetworkStatus.DISCONNECTED, NetworkStatusObserver.toNetworkStatus(null));
    }

    @Test
    public void publishesTheNewStatusOnAConnectivityBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before init, so the observer starts from Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true, false));
        NetworkStatusObserver observer = new NetworkStatusObserver();
        observer.init(app);
        // The subscriber joins after init yet receives CONNECTED_WIFI first, so the observable
        // hands new subscribers the current status.
        TestObserver<NetworkStatus> statuses = observer.asObservable().test();

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers the broadcast to the observer's receiver.
        ShadowLooper.idleMainLooper();

        statuses.assertValues(NetworkStatus.CONNECTED_WIFI, NetworkStatus.CONNECTED_3G);
        assertEquals(NetworkStatus.CONNECTED_3G, observer.getCurrentStatus());
    }
}
