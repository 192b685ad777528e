package com.gallavio.sapisync.sapi;

import com.gallavio.network.RoamingConstraint;
import com.gallavio.client.network.RoamingConstraintObserver;
import com.gallavio.platform.PlatformFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * With the roaming saver on, no call goes out while the data connection is over a roaming
 * network: it fails with an IOException instead.
 */
public class RoamingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (RoamingConstraintObserver.getInstance().getStatus() == RoamingConstraint.ON
                && PlatformFactory.createNetworkStatus().isDataConnectionOverNetworkRoaming()) {
            throw new IOException("No network calls while roaming: the roaming saver is on");
        }
        return chain.proceed(chain.request());
    }
}
