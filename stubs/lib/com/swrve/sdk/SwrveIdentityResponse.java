/*
 * Stand-in for Swrve's SwrveIdentityResponse (com.swrve.sdk.android:swrve-core; an outside
 * analytics service, not served by any registry): the callback of SwrveSDK.identify, with the two
 * methods the app implements.
 */
package com.swrve.sdk;

public interface SwrveIdentityResponse {

    void onSuccess(String status, String swrveId);

    void onError(int responseCode, String errorMessage);
}
