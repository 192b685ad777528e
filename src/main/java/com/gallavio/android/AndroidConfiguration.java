/*
 * Backs the shared Configuration with one private SharedPreferences file. Loads read the file
 * directly, while saves collect in one lazily made Editor that commit writes out and then drops.
 * Until commit, loads still return the old values, since they never look at the pending editor.
 * Defaults, the device id, the user agent and the version come from the customization and Build.
 * sendConfigurationInfoToMonitor reports the device and subscriber through Analytics.monitor,
 * which Analytics.init must have set.
 */
package com.gallavio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.AppInfoKey;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.platform.AndroidDeviceInfo;
import com.gallavio.platform.DeviceInfo;

import java.io.File;
import java.util.UUID;

/**
 * The configuration kept in the application's shared preferences. The defaults of a fresh install
 * come from the customization: the sync url is the server named by its app_server_* resources,
 * until a login or a runner saves another one.
 */
public class AndroidConfiguration extends Configuration {

    /**
     * Name of the preference file; changing it leaves settings saved earlier behind in the old
     * file.
     */
    private static final String PREFERENCES_NAME = "fnblConfig";

    /**
     * The application context, so the configuration never holds an activity.
     */
    private final Context appContext;
    private final AndroidCustomization customization;
    private final RefreshablePluginManager refreshablePluginManager;
    private final SharedPreferences preferences;
    private final DeviceInfo deviceInfo;
    /**
     * The pending edits, null when there are none. editor() creates it and commit clears it, both
     * under this object's lock.
     */
    private SharedPreferences.Editor editor;
    private Controller controller;

    public AndroidConfiguration(Context context, AndroidCustomization customization, RefreshablePluginManager refreshablePluginManager) {
        this.appContext = context.getApplicationContext();
        this.customization = customization;
        this.refreshablePluginManager = refreshablePluginManager;
        // MODE_PRIVATE keeps the file readable only by this app.
        this.preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.deviceInfo = new AndroidDeviceInfo(appContext);
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Reports the device and, when a user is known, the subscriber to the analytics monitor.
     *
     * @param withUser whether the subscriber id is sent too, where the customization allows it
     */
    public void sendConfigurationInfoToMonitor(boolean withUser) {
        // Sent every time, with or without withUser, as manufacturer and model joined by a space:
        // for example manufacturer "M" and model "X1" give "M X1".
        Analytics.monitor.sendAppInfo(AppInfoKey.USER_DEVICE, Build.MANUFACTURER + " " + Build.MODEL);
        String userId = getUserId();
        // All three must hold: withUser is asked, the user id is known and the customization
        // allows it; otherwise only the device is sent.
        if (withUser && userId != null && customization.isSubscriberIdReportingEnabled()) {
            Analytics.monitor.sendAppInfo(AppInfoKey.SUBSCRIBERID, userId);
        }
    }

    /*========================================================
     * Key store
     *======================================================*/
    private synchronized SharedPreferences.Editor editor() {
        // One editor is reused for all saves until commit, so several saves are written together.
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    @Override
    public void saveStringKey(String key, String value) {
        // Pending until commit; loadStringKey keeps returning the stored value in the meantime.
        editor().putString(key, value);
    }

    @Override
    public String loadStringKey(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void saveIntKey(String key, int value) {
        editor().putInt(key, value);
    }

    @Override
    public int loadIntKey(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public void saveLongKey(String key, long value) {
        editor().putLong(key, value);
    }

    @Override
    public long loadLongKey(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void saveBooleanKey(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    @Override
    public boolean loadBooleanKey(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Stored as Base64 text; null removes the key.
     */
    @Override
    public void saveByteArrayKey(String key, byte[] value) {
        if (value == null) {
            editor().remove(key);
        } else {
            editor().putString(key, Base64.encodeToString(value, Base64.NO_WRAP));
        }
    }

    @Override
    public byte[] loadByteArrayKey(String key, byte[] defaultValue) {
        // A missing key gives defaultValue without decoding; NO_WRAP on both sides keeps the
        // encoded text on one line.
        String value = preferences.getString(key, null);
        return value != null ? Base64.decode(value, Base64.NO_WRAP) : defaultValue;
    }

    @Override
    public synchronized void commit() {
        // When nothing was saved since the last commit, there is nothing to write.
        if (editor != null) {
            // commit writes synchronously and returns once the file is stored, so callers block on
            // disk.
            editor.commit();
            // Dropping the editor makes the next save start a fresh batch.
            editor = null;
        }
    }

    /*========================================================
     * Platform values and defaults
     *======================================================*/
    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // One instance, made in the constructor and shared by every caller.
        return deviceInfo;
    }

    /**
     * The customization prefix, the application version and the platform, for example
     * "Gallavio/2.0.1 (Android 10; Pixel 3)".
     */
    @Override
    public String getUserAgent() {
        return customization.getUserAgentPrefix() + "/" + customization.getVersion()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    @Override
    public File getCacheDir() {
        // The app's private cache directory, which the system may clear when space runs low.
        return appContext.getCacheDir();
    }

    /**
     * The customization prefix followed by the Android id, or a random id where there is none.
     */
    @Override
    protected String createDeviceId() {
        // A null or empty id falls back to a random UUID, which is new on each call, so two calls
        // can then return different ids.
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            androidId = UUID.randomUUID().toString();
        }
        // For example, prefix "g-" and id "abc" give "g-abc".
        return customization.getDeviceIdPrefix() + androidId;
    }

    @Override
    protected String getAppVersion() {
        return customization.getVersion();
    }

    /**
     * Like the other getDefault methods below, a plain pass-through of the customization's value.
     */
    @Override
    protected String getDefaultSyncUrl() {
        return customization.getSyncUrl();
    }

    @Override
    protected int getDefaultAuthType() {
        return customization.getAuthTypeDefault();
    }

    @Override
    protected int getDefaultBandwidthSaverStatus() {
        return customization.getBandwidthSaverStatus();
    }

    @Override
    protected int getDefaultRoamingSaverStatus() {
        return customization.getRoamingSaverStatus();
    }

    @Override
    protected boolean getDefaultAutomaticImportItemsIntoDigitalLife() {
        return customization.automaticImportItemsIntoDigitalLife();
    }

    @Override
    protected boolean getDefaultMyConnectionsCheckBoxEnabled() {
        return customization.getMyConnectionsCheckboxDefault();
    }

    @Override
    protected boolean getDefaultSecureStuffAlertCheckBoxEnabled() {
        return customization.getSecureStuffAlertCheckboxDefault();
    }

    /** The branding's choice. */
    @Override
    protected boolean getDefaultLockScreenBackgroundStatus() {
        // Read from a bool resource on each call rather than from the customization.
        return appContext.getResources().getBoolean(R.bool.lock_screen_background_default);
    }
}
