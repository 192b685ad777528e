package com.gallavio.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallavio.util.Log;
import com.gallavio.util.bus.BusService;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Reads the active connection from ConnectivityManager and publishes it on every connectivity
 * change once init has registered for those broadcasts.
 */
public class NetworkStatusObserver {

    private static final String TAG_LOG = "NetworkStatusObserver";

    private static NetworkStatusObserver instance;

    private final Subject<NetworkStatus> networkStatusSubject = PublishSubject.create();

    private Context context;

    public static synchronized NetworkStatusObserver getInstance() {
        if (instance == null) {
            instance = new NetworkStatusObserver();
        }
        return instance;
    }

    protected NetworkStatusObserver() {
    }

    /**
     * Registers once for connectivity broadcasts on the application context.
     */
    @SuppressWarnings("deprecation")
    public synchronized void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkStatus status = getCurrentStatus();
                Log.debug(TAG_LOG, () -> "Network status changed: " + status);
                networkStatusSubject.onNext(status);
                BusService.sendMessage(new ConnectivityChangeMessage(status));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Each subscriber first gets the status read at subscription time; repeated equal values are
     * dropped.
     */
    public Observable<NetworkStatus> asObservable() {
        return networkStatusSubject
                .startWith(Observable.fromCallable(this::getCurrentStatus))
                .distinctUntilChanged();
    }

    /**
     * DISCONNECTED until init has given a context.
     */
    public NetworkStatus getCurrentStatus() {
        if (context == null) {
            return NetworkStatus.DISCONNECTED;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return toNetworkStatus(connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null);
    }

    /**
     * Wi-Fi and Ethernet count as Wi-Fi; any other connected network is mobile data, roaming when
     * the network says so.
     */
    @SuppressWarnings("deprecation")
    static NetworkStatus toNetworkStatus(NetworkInfo networkInfo) {
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NetworkStatus.DISCONNECTED;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkStatus.CONNECTED_WIFI;
            default:
                return networkInfo.isRoaming() ? NetworkStatus.CONNECTED_ROAMING : NetworkStatus.CONNECTED_3G;
        }
    }
}
