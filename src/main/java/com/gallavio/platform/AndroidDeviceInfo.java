/*
 * Answers the DeviceInfo questions from static Build fields, the default time zone, global
 * settings, the telephony service and the current resource configuration. Each value is read fresh
 * on every call, so none is cached. Only getCarrier, getDeviceName and isTablet use the stored
 * context.
 */
package com.gallavio.platform;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

/**
 * DeviceInfo read from the Android build, settings and telephony services.
 */
public class AndroidDeviceInfo implements DeviceInfo {

    /**
     * Devices whose smallest screen side reaches this width (in dp) are tablets.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    private final Context context;

    public AndroidDeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getCarrier() {
        // A device without a telephony service gives a null manager. Both that case and a null
        // operator name end as an empty string.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = tm != null ? tm.getNetworkOperatorName() : null;
        return carrier != null ? carrier : "";
    }

    @Override
    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    @Override
    public String getDeviceName() {
        // An unset or empty setting falls back to Build.MODEL.
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return name != null && !name.isEmpty() ? name : Build.MODEL;
    }

    @Override
    public boolean isTablet() {
        Configuration configuration = context.getResources().getConfiguration();
        // Reads the current configuration on each call. A smallest width of 600 counts as a tablet
        // and 599 does not.
        return configuration.smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }
}
