/*
 * Answers connectivity and telephony questions on Android by querying ConnectivityManager,
 * TelephonyManager and global settings on every call. Only the context and the two service handles
 * obtained in the constructor are kept. The constructor needs PlatformEnvironment to already hold
 * a PlatformEnvironmentImpl with an application context; otherwise the cast or getSystemService
 * fails.
 */
package com.gallavio.platform.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformEnvironment;
import com.gallavio.platform.PlatformEnvironmentImpl;

public class AndroidNetworkStatus implements NetworkStatus {

    private Context mContext;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    public AndroidNetworkStatus() {
        mContext = ((PlatformEnvironmentImpl) PlatformEnvironment.getInstance()).getAppContext();
        this.connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public boolean isWiFiConnected() {
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            return wifi.getState() ==  NetworkInfo.State.CONNECTED;
        }
        return false;
    }

    @Override
    public boolean isMobileConnected() {
        boolean isConnected = false;
        // Mobile counts as connected when either the mobile or the WiMAX network is in CONNECTED
        // state. WiMAX is queried only when mobile is not connected.
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED) {
            isConnected = true;
        }

        if (!isConnected) {
            gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if (gprs != null) {
                isConnected = gprs.getState() == NetworkInfo.State.CONNECTED;
            }
        }

        return isConnected;
    }

    @Override
    public int getMobileNetworkType() {
        // Only UMTS yields 2. Every other network type, including unknown, yields 1.
        boolean is3G = telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS;
        return is3G ? 2 : 1;
    }

    @Override
    public boolean isConnected() {
        // isConnected and isDisconnected are not exact opposites: while the active network is
        // still connecting, both return false. With no active network at all, isConnected is false
        // and isDisconnected is true.
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        if (active != null) {
            return active.isConnected();
        }
        return false;
    }

    @Override
    public boolean isDisconnected() {
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        if (active != null) {
            return !active.isConnectedOrConnecting();
        }
        return true;
    }

    @Override
    public boolean isNetworkRoaming() {
        return telephonyManager.isNetworkRoaming();
    }

    @Override
    public boolean isDataConnectionOverNetworkRoaming() {
        // True only when all three hold: roaming, Wi-Fi down and mobile up. That is the case where
        // data actually travels over the roaming network.
        return isNetworkRoaming() && !isWiFiConnected() && isMobileConnected();
    }

    @Override
    public boolean isRadioOff() {
        // The airplane mode flag is read with a default of 0, so a missing setting reads as radio
        // on.
        int state = Settings.Global.getInt(mContext.getContentResolver(),
                                       Settings.Global.AIRPLANE_MODE_ON, 0);
        return state != 0;
    }

    @Override
    public boolean isDataRoamingEnable() {
        boolean enable = false;
        try {
            // This getInt overload has no default and throws SettingNotFoundException when the
            // setting is absent. The exception is swallowed and the result stays false. Only the
            // value 1 counts as enabled.
            enable = Settings.Global.getInt(mContext.getContentResolver(),
                                       Settings.Global.DATA_ROAMING) == 1;
        } catch (Settings.SettingNotFoundException e) {
            // Nothing to do
        }
        return enable;
    }

    @Override
    public String getCarrierName() {
        return telephonyManager.getNetworkOperatorName();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("Active network info: %s", connectivityManager.getActiveNetworkInfo()));
        return builder.toString();
    }
}
