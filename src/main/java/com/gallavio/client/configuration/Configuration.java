package com.gallavio.client.configuration;

import com.gallavio.client.controller.NotificationTriggerFactory;
import android.content.Context;
import com.gallavio.client.refreshable.RefreshablePlugin;

import com.gallavio.domain.profile.ProfileModel;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.platform.DeviceInfo;
import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.sapi.auth.OAuth2Credentials;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

import java.io.File;

/**
 * The persisted settings of the application: server, credentials, account state and the flags
 * the screens keep between sessions.
 * The values live in this object; load reads them from the key store and save writes them all
 * back. The key store (save/load...Key and commit) and the platform values are given by the
 * subclass, which also supplies the defaults of a fresh install.
 */
public abstract class Configuration {

    private static final String TAG_LOG = "Configuration";

    /*========================================================
     * Keys
     *======================================================*/
    protected static final String CONF_KEY_VERSION = "CONFIGURATION_VERSION";
    private static final String CONF_KEY_SYNC_URL = "SYNC_URL";
    private static final String CONF_KEY_AUTH_TYPE = "AUTH_TYPE";
    private static final String CONF_KEY_USERNAME = "USERNAME";
    private static final String CONF_KEY_PASSWORD = "PASSWORD";
    private static final String CONF_KEY_CREDENTIALS_INFO = "CREDENTIALS_INFO";
    private static final String CONF_KEY_DEVICE_ID = "DEVICE_ID";
    private static final String CONF_KEY_SERVER_DEVINF = "SERVER_DEVINF";
    private static final String CONF_KEY_OAUTH2_ACCESS_TOKEN = "OAUTH2_ACCESS_TOKEN";
    private static final String CONF_KEY_OAUTH2_REFRESH_TOKEN = "OAUTH2_REFRESH_TOKEN";
    private static final String CONF_KEY_OAUTH2_ESTIMATED_EXPIRATION_DATE = "OAUTH2_ESTIMATED_EXPIRATION_DATE";
    private static final String CONF_KEY_OAUTH2_EXPIRES_IN = "OAUTH2_EXPIRES_IN";
    private static final String CONF_KEY_OAUTH2_LAST_REFRESH_DATE = "OAUTH2_LAST_REFRESH_DATE";
    private static final String CONF_KEY_OAUTH2_MSISDN = "OAUTH2_MSISDN";
    private static final String CONF_KEY_OAUTH2_FORCED_TO_LOGOUT = "OAUTH2_FORCED_TO_LOGOUT";
    private static final String CONF_KEY_PROFILE_JSON = "PROFILE_JSON";
    private static final String CONF_KEY_USER_PICTURE = "USER_PICTURE";
    private static final String CONF_KEY_SYSTEM_INFORMATION_JSON = "SYSTEM_INFORMATION_JSON";
    private static final String CONF_KEY_SUBSCRIPTIONS_ENABLED = "SUBSCRIPTIONS_ENABLED";
    private static final String CONF_KEY_CREDENTIALS_CHECK_PENDING = "CREDENTIALS_CHECK_PENDING";
    private static final String CONF_KEY_LOGIN_ACCOUNT_CHANGED = "LOGIN_ACCOUNT_CHANGED";
    private static final String CONF_KEY_FORCE_LOGOUT_WARNING = "FORCE_LOGOUT_WARNING";
    private static final String CONF_KEY_USER_DISABLED_DIALOG = "USER_DISABLED_DIALOG";
    private static final String CONF_KEY_USER_DELETED_DIALOG = "USER_DELETED_DIALOG";
    private static final String CONF_KEY_EMAIL_REQUEST_PENDING = "EMAIL_REQUEST_PENDING";
    private static final String CONF_KEY_NEW_ACCOUNT_CREATED = "NEW_ACCOUNT_CREATED";
    private static final String CONF_KEY_MEDIA_VERY_FIRST_SYNC = "MEDIA_VERY_FIRST_SYNC";
    private static final String CONF_KEY_BANDWIDTH_SAVER_STATUS = "BANDWIDTH_SAVER_STATUS";
    private static final String CONF_KEY_ROAMING_SAVER_STATUS = "ROAMING_SAVER_STATUS";
    private static final String CONF_KEY_AUTOMATIC_IMPORT_INTO_DIGITAL_LIFE = "AUTOMATIC_IMPORT_ITEMS_INTO_DIGITAL_LIFE";
    private static final String CONF_KEY_LOG_LEVEL = "LOG_LEVEL";
    private static final String CONF_KEY_LAST_CRASH_REPORT = "LAST_CRASH_REPORT";
    private static final String CONF_KEY_LAST_NATIVE_NOTIFICATION_TIMESTAMP = "LAST_NATIVE_NOTIFICATION_USER_ALERT_TIMESTAMP";
    private static final String CONF_KEY_LAST_NATIVE_NOTIFICATION_TYPE = "LAST_NATIVE_NOTIFICATION_USER_ALERT_TYPE";
    private static final String CONF_KEY_MY_CONNECTIONS_CHECKBOX = "MY_CONNECTIONS_CHECKBOX_ENABLED";
    private static final String CONF_KEY_SECURE_STUFF_CHECKBOX = "SECURE_STUFF_ALERT_CHECKBOX_ENABLED";
    private static final String CONF_KEY_SECURE_STUFF_UNPROTECTED_ITEM = "SECURE_STUFF_HAS_UNPROTECTED_ITEM";
    private static final String CONF_KEY_OLD_SPACE_QUOTA = "OLD_SPACE_QUOTA";
    private static final String CONF_KEY_OLD_SPACE_USED = "OLD_SPACE_USED";
    private static final String CONF_KEY_OLD_SPACE_SOFT_DELETED = "OLD_SPACE_SOFT_DELETED";
    private static final String CONF_KEY_OLD_SPACE_UNLIMITED = "OLD_SPACE_UNLIMITED";
    private static final String CONF_KEY_MONTAGE_PLAYED = "MONTAGE_PLAYED";
    private static final String CONF_KEY_TRANSCODING_UPGRADE_PENDING = "TRANSCODING_UPGRADE_PENDING";
    private static final String CONF_KEY_LOCK_SCREEN_BACKGROUND = "LOCK_SCREEN_BACKGROUND_STATUS";
    private static final String CONF_KEY_TERMS_ACCEPTED = "TERMS_AND_CONDITIONS_ACCEPTED";
    private static final String CONF_KEY_TERMS_CHECKED_AT = "TERMS_AND_CONDITIONS_CHECKED_AT";
    private static final String CONF_KEY_RATE_ALREADY_SHOWN = "INVITATION_TO_RATE_ALREADY_SHOWN";
    private static final String CONF_KEY_RATE_LAUNCHES = "INVITATION_TO_RATE_LAUNCHES_SINCE_LAST_PROMPT";
    private static final String CONF_KEY_RATE_FIRST_LAUNCH = "INVITATION_TO_RATE_FIRST_LAUNCH_TIMESTAMP";
    private static final String CONF_KEY_GCM_TOKEN = "GOOGLE_CLOUD_MESSAGING_TOKEN";

    /*========================================================
     * Values
     *======================================================*/
    protected String syncUrl;
    protected int authType = CredentialsProvider.CRED_TYPE_NONE;
    protected String username;
    protected String password;
    protected String credentialsInfo;
    protected String deviceId;
    protected String serverDevInf;

    protected String oauth2AccessToken;
    protected String oauth2RefreshToken;
    protected long oauth2EstimatedExpirationDate;
    protected String oauth2ExpiresIn;
    protected long oauth2LastRefreshDate;
    protected String oauth2Msisdn;
    protected boolean oauth2ForcedToLogout;

    protected String profileJson;
    protected byte[] userPicture;
    protected String systemInformationJson;
    protected boolean subscriptionsEnabled;

    protected boolean credentialsCheckPending = true;
    protected boolean loginAccountChanged;
    protected boolean forceLogoutWarning;
    protected boolean userDisabledDialog;
    protected boolean userDeletedDialog;
    protected boolean emailRequestPending = true;
    protected boolean newAccountCreated;
    protected boolean mediaVeryFirstSync = true;

    protected int bandwidthSaverStatus;
    protected int roamingSaverStatus;
    protected boolean automaticImportItemsIntoDigitalLife;
    protected int logLevel = Log.INFO;
    protected String lastCrashReport;
    protected long lastNativeNotificationUserAlertTimestamp;
    protected boolean myConnectionsCheckBoxEnabled;
    protected boolean secureStuffAlertCheckBoxEnabled;
    protected boolean secureStuffHasUnprotectedItem;
    protected long oldSpaceQuota;
    protected long oldSpaceUsed;
    protected long oldSpaceSoftDeleted;
    protected boolean oldSpaceIsUnlimited;
    protected boolean montagePlayed;
    protected boolean transcodingUpgradePending;
    protected boolean lockScreenBackgroundStatus;
    protected boolean termsAndConditionsAccepted;
    protected long termsAndConditionsCheckedAt;
    protected boolean invitationToRateAlreadyShown;
    protected int invitationToRateNumberOfLaunchesSinceLastPrompt;
    protected long invitationToRateTimestampOfAbsoluteFirstLaunch;
    protected String googleCloudMessagingToken;

    private final CredentialsProvider credentialsProvider = new ConfigurationCredentialsProvider();

    /*========================================================
     * Key store, given by the platform
     *======================================================*/
    public abstract void saveStringKey(String key, String value);

    public abstract String loadStringKey(String key, String defaultValue);

    public abstract void saveIntKey(String key, int value);

    public abstract int loadIntKey(String key, int defaultValue);

    public abstract void saveLongKey(String key, long value);

    public abstract long loadLongKey(String key, long defaultValue);

    public abstract void saveBooleanKey(String key, boolean value);

    public abstract boolean loadBooleanKey(String key, boolean defaultValue);

    public abstract void saveByteArrayKey(String key, byte[] value);

    public abstract byte[] loadByteArrayKey(String key, byte[] defaultValue);

    /**
     * Makes the values saved with the save...Key methods persistent.
     */
    public abstract void commit();

    /*========================================================
     * Platform values and defaults
     *======================================================*/
    public abstract Context getAppContext();

    public abstract DeviceInfo getDeviceInfo();

    public abstract String getUserAgent();

    public abstract File getCacheDir();

    /**
     * The version of the application, stored with the values.
     */
    protected abstract String getAppVersion();

    protected abstract String getDefaultSyncUrl();

    protected abstract int getDefaultAuthType();

    protected abstract int getDefaultBandwidthSaverStatus();

    protected abstract int getDefaultRoamingSaverStatus();

    protected abstract boolean getDefaultAutomaticImportItemsIntoDigitalLife();

    protected abstract boolean getDefaultMyConnectionsCheckBoxEnabled();

    protected abstract boolean getDefaultSecureStuffAlertCheckBoxEnabled();

    /*========================================================
     * Load and save
     *======================================================*/

    /**
     * Reads every value from the key store; a value never saved takes its default.
     *
     * @return true if the store was written by another version of the application: it is then
     *         saved again, under this version.
     */
    public boolean load() {
        String storedVersion = loadStringKey(CONF_KEY_VERSION, null);
        boolean migrated = storedVersion != null && !storedVersion.equals(getAppVersion());
        if (migrated) {
            Log.info(TAG_LOG, () -> "Configuration saved by version " + storedVersion + ", migrating to " + getAppVersion());
        }

        syncUrl = loadStringKey(CONF_KEY_SYNC_URL, getDefaultSyncUrl());
        authType = loadIntKey(CONF_KEY_AUTH_TYPE, getDefaultAuthType());
        username = loadStringKey(CONF_KEY_USERNAME, null);
        password = loadStringKey(CONF_KEY_PASSWORD, null);
        credentialsInfo = loadStringKey(CONF_KEY_CREDENTIALS_INFO, null);
        deviceId = loadStringKey(CONF_KEY_DEVICE_ID, null);
        serverDevInf = loadStringKey(CONF_KEY_SERVER_DEVINF, null);

        oauth2AccessToken = loadStringKey(CONF_KEY_OAUTH2_ACCESS_TOKEN, null);
        oauth2RefreshToken = loadStringKey(CONF_KEY_OAUTH2_REFRESH_TOKEN, null);
        oauth2EstimatedExpirationDate = loadLongKey(CONF_KEY_OAUTH2_ESTIMATED_EXPIRATION_DATE, 0);
        oauth2ExpiresIn = loadStringKey(CONF_KEY_OAUTH2_EXPIRES_IN, null);
        oauth2LastRefreshDate = loadLongKey(CONF_KEY_OAUTH2_LAST_REFRESH_DATE, 0);
        oauth2Msisdn = loadStringKey(CONF_KEY_OAUTH2_MSISDN, null);
        oauth2ForcedToLogout = loadBooleanKey(CONF_KEY_OAUTH2_FORCED_TO_LOGOUT, false);

        profileJson = loadStringKey(CONF_KEY_PROFILE_JSON, null);
        userPicture = loadByteArrayKey(CONF_KEY_USER_PICTURE, null);
        systemInformationJson = loadStringKey(CONF_KEY_SYSTEM_INFORMATION_JSON, null);
        subscriptionsEnabled = loadBooleanKey(CONF_KEY_SUBSCRIPTIONS_ENABLED, false);

        credentialsCheckPending = loadBooleanKey(CONF_KEY_CREDENTIALS_CHECK_PENDING, true);
        loginAccountChanged = loadBooleanKey(CONF_KEY_LOGIN_ACCOUNT_CHANGED, false);
        forceLogoutWarning = loadBooleanKey(CONF_KEY_FORCE_LOGOUT_WARNING, false);
        userDisabledDialog = loadBooleanKey(CONF_KEY_USER_DISABLED_DIALOG, false);
        userDeletedDialog = loadBooleanKey(CONF_KEY_USER_DELETED_DIALOG, false);
        emailRequestPending = loadBooleanKey(CONF_KEY_EMAIL_REQUEST_PENDING, true);
        newAccountCreated = loadBooleanKey(CONF_KEY_NEW_ACCOUNT_CREATED, false);
        mediaVeryFirstSync = loadBooleanKey(CONF_KEY_MEDIA_VERY_FIRST_SYNC, true);

        bandwidthSaverStatus = loadIntKey(CONF_KEY_BANDWIDTH_SAVER_STATUS, getDefaultBandwidthSaverStatus());
        roamingSaverStatus = loadIntKey(CONF_KEY_ROAMING_SAVER_STATUS, getDefaultRoamingSaverStatus());
        automaticImportItemsIntoDigitalLife = loadBooleanKey(CONF_KEY_AUTOMATIC_IMPORT_INTO_DIGITAL_LIFE,
                getDefaultAutomaticImportItemsIntoDigitalLife());
        logLevel = loadIntKey(CONF_KEY_LOG_LEVEL, Log.INFO);
        lastCrashReport = loadStringKey(CONF_KEY_LAST_CRASH_REPORT, null);
        lastNativeNotificationUserAlertTimestamp = loadLongKey(CONF_KEY_LAST_NATIVE_NOTIFICATION_TIMESTAMP, 0);
        myConnectionsCheckBoxEnabled = loadBooleanKey(CONF_KEY_MY_CONNECTIONS_CHECKBOX, getDefaultMyConnectionsCheckBoxEnabled());
        secureStuffAlertCheckBoxEnabled = loadBooleanKey(CONF_KEY_SECURE_STUFF_CHECKBOX, getDefaultSecureStuffAlertCheckBoxEnabled());
        secureStuffHasUnprotectedItem = loadBooleanKey(CONF_KEY_SECURE_STUFF_UNPROTECTED_ITEM, false);
        oldSpaceQuota = loadLongKey(CONF_KEY_OLD_SPACE_QUOTA, 0);
        oldSpaceUsed = loadLongKey(CONF_KEY_OLD_SPACE_USED, 0);
        oldSpaceSoftDeleted = loadLongKey(CONF_KEY_OLD_SPACE_SOFT_DELETED, 0);
        oldSpaceIsUnlimited = loadBooleanKey(CONF_KEY_OLD_SPACE_UNLIMITED, false);
        montagePlayed = loadBooleanKey(CONF_KEY_MONTAGE_PLAYED, false);
        transcodingUpgradePending = loadBooleanKey(CONF_KEY_TRANSCODING_UPGRADE_PENDING, false);
        lockScreenBackgroundStatus = loadBooleanKey(CONF_KEY_LOCK_SCREEN_BACKGROUND, false);
        termsAndConditionsAccepted = loadBooleanKey(CONF_KEY_TERMS_ACCEPTED, false);
        termsAndConditionsCheckedAt = loadLongKey(CONF_KEY_TERMS_CHECKED_AT, 0);
        invitationToRateAlreadyShown = loadBooleanKey(CONF_KEY_RATE_ALREADY_SHOWN, false);
        invitationToRateNumberOfLaunchesSinceLastPrompt = loadIntKey(CONF_KEY_RATE_LAUNCHES, 0);
        invitationToRateTimestampOfAbsoluteFirstLaunch = loadLongKey(CONF_KEY_RATE_FIRST_LAUNCH, 0);
        googleCloudMessagingToken = loadStringKey(CONF_KEY_GCM_TOKEN, null);

        if (migrated) {
            save();
        }
        return migrated;
    }

    /**
     * Commits the keys a source's configuration wrote through the key store.
     */
    public void save(RefreshablePlugin refreshablePlugin) {
        commit();
    }

    /**
     * Writes every value to the key store and commits it.
     */
    public void save() {
        saveStringKey(CONF_KEY_VERSION, getAppVersion());
        saveStringKey(CONF_KEY_SYNC_URL, syncUrl);
        saveIntKey(CONF_KEY_AUTH_TYPE, authType);
        saveStringKey(CONF_KEY_USERNAME, username);
        saveStringKey(CONF_KEY_PASSWORD, password);
        saveStringKey(CONF_KEY_CREDENTIALS_INFO, credentialsInfo);
        saveStringKey(CONF_KEY_DEVICE_ID, deviceId);
        saveStringKey(CONF_KEY_SERVER_DEVINF, serverDevInf);

        saveStringKey(CONF_KEY_OAUTH2_ACCESS_TOKEN, oauth2AccessToken);
        saveStringKey(CONF_KEY_OAUTH2_REFRESH_TOKEN, oauth2RefreshToken);
        saveLongKey(CONF_KEY_OAUTH2_ESTIMATED_EXPIRATION_DATE, oauth2EstimatedExpirationDate);
        saveStringKey(CONF_KEY_OAUTH2_EXPIRES_IN, oauth2ExpiresIn);
        saveLongKey(CONF_KEY_OAUTH2_LAST_REFRESH_DATE, oauth2LastRefreshDate);
        saveStringKey(CONF_KEY_OAUTH2_MSISDN, oauth2Msisdn);
        saveBooleanKey(CONF_KEY_OAUTH2_FORCED_TO_LOGOUT, oauth2ForcedToLogout);

        saveStringKey(CONF_KEY_PROFILE_JSON, profileJson);
        saveByteArrayKey(CONF_KEY_USER_PICTURE, userPicture);
        saveStringKey(CONF_KEY_SYSTEM_INFORMATION_JSON, systemInformationJson);
        saveBooleanKey(CONF_KEY_SUBSCRIPTIONS_ENABLED, subscriptionsEnabled);

        saveBooleanKey(CONF_KEY_CREDENTIALS_CHECK_PENDING, credentialsCheckPending);
        saveBooleanKey(CONF_KEY_LOGIN_ACCOUNT_CHANGED, loginAccountChanged);
        saveBooleanKey(CONF_KEY_FORCE_LOGOUT_WARNING, forceLogoutWarning);
        saveBooleanKey(CONF_KEY_USER_DISABLED_DIALOG, userDisabledDialog);
        saveBooleanKey(CONF_KEY_USER_DELETED_DIALOG, userDeletedDialog);
        saveBooleanKey(CONF_KEY_EMAIL_REQUEST_PENDING, emailRequestPending);
        saveBooleanKey(CONF_KEY_NEW_ACCOUNT_CREATED, newAccountCreated);
        saveBooleanKey(CONF_KEY_MEDIA_VERY_FIRST_SYNC, mediaVeryFirstSync);

        saveIntKey(CONF_KEY_BANDWIDTH_SAVER_STATUS, bandwidthSaverStatus);
        saveIntKey(CONF_KEY_ROAMING_SAVER_STATUS, roamingSaverStatus);
        saveBooleanKey(CONF_KEY_AUTOMATIC_IMPORT_INTO_DIGITAL_LIFE, automaticImportItemsIntoDigitalLife);
        saveIntKey(CONF_KEY_LOG_LEVEL, logLevel);
        saveStringKey(CONF_KEY_LAST_CRASH_REPORT, lastCrashReport);
        saveLongKey(CONF_KEY_LAST_NATIVE_NOTIFICATION_TIMESTAMP, lastNativeNotificationUserAlertTimestamp);
        saveBooleanKey(CONF_KEY_MY_CONNECTIONS_CHECKBOX, myConnectionsCheckBoxEnabled);
        saveBooleanKey(CONF_KEY_SECURE_STUFF_CHECKBOX, secureStuffAlertCheckBoxEnabled);
        saveBooleanKey(CONF_KEY_SECURE_STUFF_UNPROTECTED_ITEM, secureStuffHasUnprotectedItem);
        saveLongKey(CONF_KEY_OLD_SPACE_QUOTA, oldSpaceQuota);
        saveLongKey(CONF_KEY_OLD_SPACE_USED, oldSpaceUsed);
        saveLongKey(CONF_KEY_OLD_SPACE_SOFT_DELETED, oldSpaceSoftDeleted);
        saveBooleanKey(CONF_KEY_OLD_SPACE_UNLIMITED, oldSpaceIsUnlimited);
        saveBooleanKey(CONF_KEY_MONTAGE_PLAYED, montagePlayed);
        saveBooleanKey(CONF_KEY_TRANSCODING_UPGRADE_PENDING, transcodingUpgradePending);
        saveBooleanKey(CONF_KEY_LOCK_SCREEN_BACKGROUND, lockScreenBackgroundStatus);
        saveBooleanKey(CONF_KEY_TERMS_ACCEPTED, termsAndConditionsAccepted);
        saveLongKey(CONF_KEY_TERMS_CHECKED_AT, termsAndConditionsCheckedAt);
        saveBooleanKey(CONF_KEY_RATE_ALREADY_SHOWN, invitationToRateAlreadyShown);
        saveIntKey(CONF_KEY_RATE_LAUNCHES, invitationToRateNumberOfLaunchesSinceLastPrompt);
        saveLongKey(CONF_KEY_RATE_FIRST_LAUNCH, invitationToRateTimestampOfAbsoluteFirstLaunch);
        saveStringKey(CONF_KEY_GCM_TOKEN, googleCloudMessagingToken);

        commit();
    }

    /**
     * Drops what belongs to the signed-in user (credentials, tokens, profile and account flags)
     * and saves. Server, device and the user's choices on this device are kept.
     */
    public void resetUserPreferences() {
        authType = getDefaultAuthType();
        username = null;
        password = null;
        credentialsInfo = null;
        serverDevInf = null;
        oauth2AccessToken = null;
        oauth2RefreshToken = null;
        oauth2EstimatedExpirationDate = 0;
        oauth2ExpiresIn = null;
        oauth2LastRefreshDate = 0;
        oauth2Msisdn = null;
        oauth2ForcedToLogout = false;
        profileJson = null;
        userPicture = null;
        systemInformationJson = null;
        subscriptionsEnabled = false;
        credentialsCheckPending = true;
        loginAccountChanged = false;
        forceLogoutWarning = false;
        emailRequestPending = true;
        newAccountCreated = false;
        mediaVeryFirstSync = true;
        termsAndConditionsAccepted = false;
        termsAndConditionsCheckedAt = 0;
        save();
    }

    /*========================================================
     * Server and credentials
     *======================================================*/
    public String getSyncUrl() {
        return syncUrl;
    }

    public void setSyncUrl(String syncUrl) {
        this.syncUrl = syncUrl;
    }

    /**
     * The scheme, host and port of the sync url, with no path: "https://host:8080/sync" gives
     * "https://host:8080".
     */
    public String getBaseServerAddress() {
        return syncUrl != null ? StringUtil.extractAddressFromUrl(syncUrl) : null;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    /**
     * The credentials kept here, of the kind the auth type names.
     */
    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The id of the signed-in user as the profile reports it, else the username.
     */
    public String getUserId() {
        if (profileJson != null) {
            try {
                JSONObject generic = new JSONObject(profileJson).getJSONObject("data")
                        .getJSONObject("user").getJSONObject("generic");
                if (generic.has("userid")) {
                    return generic.getString("userid");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "Invalid stored profile", e);
            }
        }
        return username;
    }

    /**
     * A device id kept once made: the platform's id, with the customization prefix.
     */
    public String getDeviceId() {
        if (deviceId == null) {
            deviceId = createDeviceId();
        }
        return deviceId;
    }

    protected abstract String createDeviceId();

    public void setServerDevInf(String serverDevInf) {
        this.serverDevInf = serverDevInf;
    }

    /*========================================================
     * OAuth2
     *======================================================*/
    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.oauth2AccessToken = accessToken;
    }

    public String getOAuth2RefreshToken() {
        return oauth2RefreshToken;
    }

    public void setOAuth2RefreshToken(String refreshToken) {
        this.oauth2RefreshToken = refreshToken;
    }

    public void setOAuth2EstimatedExpirationDate(long estimatedExpirationDate) {
        this.oauth2EstimatedExpirationDate = estimatedExpirationDate;
    }

    public void setOauth2ExpiresIn(String expiresIn) {
        this.oauth2ExpiresIn = expiresIn;
    }

    public void setOauth2LastRefreshDate(long lastRefreshDate) {
        this.oauth2LastRefreshDate = lastRefreshDate;
    }

    public void setOauth2Msisdn(String msisdn) {
        this.oauth2Msisdn = msisdn;
    }

    public void setOauth2ForcedToLogout(boolean forcedToLogout) {
        this.oauth2ForcedToLogout = forcedToLogout;
    }

    /*========================================================
     * Login and logout flags
     *======================================================*/
    public boolean isCredentialsCheckPending() {
        return credentialsCheckPending;
    }

    public void setCredentialsCheckPending(boolean credentialsCheckPending) {
        this.credentialsCheckPending = credentialsCheckPending;
    }

    public boolean isLoginAccountChanged() {
        return loginAccountChanged;
    }

    public void setLoginAccountChanged(boolean loginAccountChanged) {
        this.loginAccountChanged = loginAccountChanged;
    }

    public boolean isForceLogoutWarning() {
        return forceLogoutWarning;
    }

    public void setForceLogoutWarning(boolean forceLogoutWarning) {
        this.forceLogoutWarning = forceLogoutWarning;
    }

    public boolean getUserDisabledDialog() {
        return userDisabledDialog;
    }

    public void setUserDisabledDialog(boolean userDisabledDialog) {
        this.userDisabledDialog = userDisabledDialog;
    }

    public boolean getUserDeletedDialog() {
        return userDeletedDialog;
    }

    public void setUserDeletedDialog(boolean userDeletedDialog) {
        this.userDeletedDialog = userDeletedDialog;
    }

    /**
     * The last session was logged out on invalid OAuth2 credentials and the user was not told yet.
     */
    /**
     * Whether another account may sign in while the device holds the app's account: one account
     * per device in this build.
     */
    public boolean isMultipleAccountsAllowed() {
        return false;
    }

    public boolean isInvalidCredentialsErrorPending() {
        return oauth2ForcedToLogout;
    }

    public boolean isUserDisabledErrorPending() {
        return userDisabledDialog;
    }

    public boolean isUserDeletedErrorPending() {
        return userDeletedDialog;
    }

    /**
     * With false the pending login errors (invalid credentials, user disabled, user deleted) are
     * cleared and saved, once the user has seen them.
     */
    public void setLoginErrorPending(boolean pending) {
        if (!pending) {
            oauth2ForcedToLogout = false;
            userDisabledDialog = false;
            userDeletedDialog = false;
            save();
        }
    }

    public boolean isEmailRequestPending() {
        return emailRequestPending;
    }

    public void setEmailRequestPending(boolean emailRequestPending) {
        this.emailRequestPending = emailRequestPending;
    }

    public void setNewAccountCreated(boolean newAccountCreated) {
        this.newAccountCreated = newAccountCreated;
    }

    public boolean getMediaVeryFirstSync() {
        return mediaVeryFirstSync;
    }

    public void setMediaVeryFirstSync(boolean mediaVeryFirstSync) {
        this.mediaVeryFirstSync = mediaVeryFirstSync;
    }

    /*========================================================
     * Profile and server capabilities
     *======================================================*/
    public String getProfileJson() {
        return profileJson;
    }

    public void setProfileJson(String profileJson) {
        this.profileJson = profileJson;
    }

    /**
     * The profile last read from the server; an empty one when none is stored (or it is unreadable).
     */
    public ProfileModel getProfileModel() {
        if (profileJson != null) {
            try {
                return ProfileModel.fromJSON(new JSONObject(profileJson));
            } catch (JSONException e) {
                Log.error(TAG_LOG, "Invalid stored profile", e);
            }
        }
        return new ProfileModel();
    }

    /**
     * The user's picture, empty when there is none.
     */
    public byte[] getUserPicture() {
        return userPicture != null ? userPicture : new byte[0];
    }

    public void setUserPicture(byte[] userPicture) {
        this.userPicture = userPicture;
    }

    public void setSystemInformationJson(String systemInformationJson) {
        this.systemInformationJson = systemInformationJson;
    }

    /**
     * The server capabilities last read; with none stored (or an unreadable one) the model answers
     * its defaults.
     */
    public SystemInformationModel getSystemInformationModel() {
        JSONObject json = null;
        if (systemInformationJson != null) {
            try {
                json = new JSONObject(systemInformationJson);
            } catch (JSONException e) {
                Log.error(TAG_LOG, "Invalid stored system information", e);
            }
        }
        return SystemInformationModel.fromJSON(json);
    }

    /**
     * The largest upload the server accepts, in MB; 0 or less when the server does not say.
     */
    public long getUploadMaxFileSizeInMb() {
        return getSystemInformationModel().getMaxFileSizeInMB();
    }

    public boolean getSubscriptionsEnabled() {
        return subscriptionsEnabled;
    }

    public boolean isSubscriptionsEnabled() {
        return subscriptionsEnabled;
    }

    public void setSubscriptionsEnabled(boolean subscriptionsEnabled) {
        this.subscriptionsEnabled = subscriptionsEnabled;
    }

    public boolean getTermsAndConditionsAccepted() {
        return termsAndConditionsAccepted;
    }

    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;
    }

    public long getTermsAndConditionsCheckedAt() {
        return termsAndConditionsCheckedAt;
    }

    public void setTermsAndConditionsCheckedAt(long termsAndConditionsCheckedAt) {
        this.termsAndConditionsCheckedAt = termsAndConditionsCheckedAt;
    }

    /*========================================================
     * Network savers
     *======================================================*/

    /**
     * 1 uploads over Wi-Fi only, 2 uploads large items over Wi-Fi only, any other value is off.
     */
    public int getBandwidthSaverStatus() {
        return bandwidthSaverStatus;
    }

    public boolean isBandwidthSaverEnabled() {
        return bandwidthSaverStatus == 1 || bandwidthSaverStatus == 2;
    }

    public int getRoamingSaverStatus() {
        return roamingSaverStatus;
    }

    /**
     * Tells the bus (a ConfigurationChangeMessage of type 5) when the status changes.
     */
    public void setRoamingSaverStatus(int roamingSaverStatus) {
        boolean changed = this.roamingSaverStatus != roamingSaverStatus;
        this.roamingSaverStatus = roamingSaverStatus;
        if (changed) {
            BusService.sendMessage(new ConfigurationChangeMessage(ConfigurationChangeMessage.ROAMING_SAVER_STATUS));
        }
    }

    public boolean isAutomaticImportItemsIntoDigitalLife() {
        return automaticImportItemsIntoDigitalLife;
    }

    /*========================================================
     * Log
     *======================================================*/
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Raises the log level until restoreLogLevel, without storing it.
     */
    public void setTempLogLevel(int level) {
        Log.setLogLevel(level);
    }

    public void restoreLogLevel() {
        Log.setLogLevel(logLevel);
    }

    public String getLastCrashReport() {
        return lastCrashReport;
    }

    public void setLastCrashReport(String lastCrashReport) {
        this.lastCrashReport = lastCrashReport;
    }

    /*========================================================
     * Notifications and alerts
     *======================================================*/
    public void setLastNativeNotificationUserAlertTimestamp(long timestamp) {
        this.lastNativeNotificationUserAlertTimestamp = timestamp;
    }

    public long getLastNativeNotificationUserAlertTimestamp() {
        return lastNativeNotificationUserAlertTimestamp;
    }

    /**
     * The type of the last native notification; before the first one, the last type, so that the
     * rotation starts from the first.
     */
    public NotificationTriggerFactory.Type getLastNativeNotificationUserAlertType() {
        NotificationTriggerFactory.Type[] types = NotificationTriggerFactory.Type.values();
        NotificationTriggerFactory.Type type = NotificationTriggerFactory.getTypeFromString(
                loadStringKey(CONF_KEY_LAST_NATIVE_NOTIFICATION_TYPE, null));
        return type != null ? type : types[types.length - 1];
    }

    public void setLastNativeNotificationUserAlertType(NotificationTriggerFactory.Type type) {
        saveStringKey(CONF_KEY_LAST_NATIVE_NOTIFICATION_TYPE, type.name());
    }

    public boolean isMyConnectionsCheckBoxEnabled() {
        return myConnectionsCheckBoxEnabled;
    }

    public boolean isMyConnectionsNotificationEnabled() {
        return myConnectionsCheckBoxEnabled;
    }

    public boolean isSecureStuffAlertCheckBoxEnabled() {
        return secureStuffAlertCheckBoxEnabled;
    }

    public void setSecureStuffHasUnprotectedItem(boolean hasUnprotectedItem) {
        this.secureStuffHasUnprotectedItem = hasUnprotectedItem;
    }

    public String getGoogleCloudMessagingToken() {
        return googleCloudMessagingToken;
    }

    /*========================================================
     * Invitation to rate
     *======================================================*/
    public boolean isInvitationToRateAlreadyShown() {
        return invitationToRateAlreadyShown;
    }

    public void setInvitationToRateAlreadyShown(boolean alreadyShown) {
        this.invitationToRateAlreadyShown = alreadyShown;
    }

    public int getInvitationToRateNumberOfLaunchesSinceLastPrompt() {
        return invitationToRateNumberOfLaunchesSinceLastPrompt;
    }

    public void setInvitationToRateNumberOfLaunchesSinceLastPrompt(int launches) {
        this.invitationToRateNumberOfLaunchesSinceLastPrompt = launches;
    }

    public long getInvitationToRateTimestampOfAbsoluteFirstLaunch() {
        return invitationToRateTimestampOfAbsoluteFirstLaunch;
    }

    public void setInvitationToRateTimestampOfAbsoluteFirstLaunch(long timestamp) {
        this.invitationToRateTimestampOfAbsoluteFirstLaunch = timestamp;
    }

    /*========================================================
     * Storage and features
     *======================================================*/
    public long getOldSpaceQuota() {
        return oldSpaceQuota;
    }

    public long getOldSpaceUsed() {
        return oldSpaceUsed;
    }

    public long getOldSpaceSoftDeleted() {
        return oldSpaceSoftDeleted;
    }

    public boolean isOldSpaceIsUnlimited() {
        return oldSpaceIsUnlimited;
    }

    public void setOldSpace(long quota, long used, long softDeleted, boolean unlimited) {
        this.oldSpaceQuota = quota;
        this.oldSpaceUsed = used;
        this.oldSpaceSoftDeleted = softDeleted;
        this.oldSpaceIsUnlimited = unlimited;
    }

    public boolean getMontagePlayed() {
        return montagePlayed;
    }

    public boolean isTranscodingUpgradePending() {
        return transcodingUpgradePending;
    }

    public void setTranscodingUpgradePending(boolean pending) {
        this.transcodingUpgradePending = pending;
    }

    public boolean getLockScreenBackgroundStatus() {
        return lockScreenBackgroundStatus;
    }

    /*========================================================
     * Credentials provider
     *======================================================*/

    /**
     * Reads and writes the credentials held by the configuration. Updates are kept in the
     * values; the caller saves.
     */
    private class ConfigurationCredentialsProvider extends CredentialsProvider {

        @Override
        public int getCredType() {
            return authType;
        }

        /**
         * Null unless the auth type is basic. The object is a copy: changes go back through
         * updateBasicCredentials.
         */
        @Override
        public BasicCredentials getBasicCredentials() {
            if (authType != CRED_TYPE_BASIC) {
                return null;
            }
            return new BasicCredentials(username, password, credentialsInfo);
        }

        @Override
        public void updateBasicCredentials(BasicCredentials credentials) {
            username = credentials.getUsername();
            password = credentials.getPassword();
            credentialsInfo = credentials.getCredentialsInfo();
        }

        /**
         * Null unless an access token is held.
         */
        @Override
        public OAuth2Credentials getOAuth2Credentials() {
            if (oauth2AccessToken == null) {
                return null;
            }
            return new OAuth2Credentials(oauth2AccessToken, oauth2RefreshToken, null,
                    oauth2EstimatedExpirationDate, oauth2ExpiresIn, oauth2LastRefreshDate, oauth2Msisdn);
        }

        @Override
        public void updatOAuth2Credentials(OAuth2Credentials credentials) {
            oauth2AccessToken = credentials.getAccessToken();
            oauth2RefreshToken = credentials.getRefreshToken();
            oauth2EstimatedExpirationDate = credentials.getEstimatedExpirationDate();
            oauth2ExpiresIn = credentials.getExpiresIn();
            oauth2LastRefreshDate = credentials.getServerLastRefreshDate();
        }

        /**
         * Blanks the password and the tokens; the username stays, to be offered at the next login.
         */
        @Override
        public void resetCredentials() {
            password = "";
            oauth2AccessToken = null;
            oauth2RefreshToken = null;
            oauth2EstimatedExpirationDate = 0;
            oauth2ExpiresIn = null;
        }
    }

    /*========================================================
     * Change notices
     *======================================================*/

    /**
     * Sent on the bus when a setting that observers follow changes.
     */
    public static class ConfigurationChangeMessage extends BusMessage {

        public static final int ROAMING_SAVER_STATUS = 5;

        private final int type;

        public ConfigurationChangeMessage(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
