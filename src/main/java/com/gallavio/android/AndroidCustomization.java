/*
 * Supplies the app's branding and behaviour settings by reading Android resources (booleans,
 * integers, strings and string arrays) through the application context, usually with one fresh
 * lookup per call and no caching. Construction fills lookup tables for the gallery, music and
 * files sources and for file-extension icons and colors. It then checks that the feature list for
 * the configured product version names only known ServerCaps.Feature values, and fails at once if
 * not. URL getters pass resource values through resolveUrl, which turns relative paths into
 * absolute URLs. It prefers the server from the loaded configuration and falls back to the server
 * resources.
 */
package com.gallavio.android;

import android.net.Uri;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;

import app.security.crypto.Decryptor;

import com.gallavio.android.device.DeviceCapabilities;
import com.gallavio.androidsync.OAuthKeys;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.controller.NotificationTriggerFactory;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.ui.ImageResource;
import com.gallavio.sync.client.StorageLimit;
import com.gallavio.sync.client.ThresholdStorageLimit;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.globalcom.androidsync.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AndroidCustomization implements Customization {

    /**
     * Holds the application context rather than the caller's, so a long-lived instance does not
     * keep an activity alive; every resource read goes through it.
     */
    private final Context appContext;

    /**
     * Source id to enabled flag, filled by initSources from boolean resources.
     */
    private final Hashtable<Integer, Boolean> enabledSources = new Hashtable<Integer, Boolean>();
    private final Hashtable<Integer, ImageResource> primaryIcons = new Hashtable<Integer, ImageResource>();
    /**
     * Icon returned by getEmptySourceIcon for each registered source id.
     */
    private final Hashtable<Integer, ImageResource> secondaryIcons = new Hashtable<Integer, ImageResource>();
    /**
     * Icon returned by getEmptyAlbumIcon for each registered source id.
     */
    private final Hashtable<Integer, ImageResource> albumIcons = new Hashtable<Integer, ImageResource>();

    /**
     * Keyed by whole extension arrays, which hash by identity. A lookup therefore cannot call get
     * with a newly built array; it scans the keys and then calls get with the key instance it
     * found.
     */
    private final Map<String[], ImageResource> extensionIcons = new Hashtable<String[], ImageResource>();
    /**
     * Same layout as extensionIcons, but the values are color resource ids, not resolved color
     * values.
     */
    private final Map<String[], Integer> extensionColors = new Hashtable<String[], Integer>();

    public AndroidCustomization(final Context appContext) {
        this.appContext = appContext.getApplicationContext();
        // Sources are registered before validation runs; if the feature check throws, the
        // constructor throws and no instance is created.
        initSources();
        validateFeatures();
    }

    private void initSources() {
        Log.info("AndroidCustomization", () -> "Initializing sources info");

        // Gallery source
        if (Log.isLoggable(2)) {
            // The debug message string is only built when the logger accepts that level.
            Log.debug("AndroidCustomization", "Initializing source: " + 2048);
        }
        // Each source id gets its enabled flag from a resource boolean, plus three icon variants.
        // Ids not registered here are reported as disabled by isSourceActive.
        enabledSources.put(2048, getBoolean2(R.bool.gallery_enabled));
        // Primary and secondary icons share one drawable per source, while the album icon uses a
        // separate drawable.
        primaryIcons.put(2048, new ImageResource(R.drawable.empty_gallery));
        secondaryIcons.put(2048, new ImageResource(R.drawable.empty_gallery));
        albumIcons.put(2048, new ImageResource(R.drawable.empty_gallery_album));

        // Music source
        if (Log.isLoggable(2)) {
            Log.debug("AndroidCustomization", "Initializing source: " + 512);
        }
        enabledSources.put(512, getBoolean2(R.bool.music_enabled));
        primaryIcons.put(512, new ImageResource(R.drawable.empty_music));
        secondaryIcons.put(512, new ImageResource(R.drawable.empty_music));
        albumIcons.put(512, new ImageResource(R.drawable.empty_music_album));

        // File extension icons
        extensionIcons.put(getStringArray2(R.array.extensions_archive), new ImageResource(R.drawable.archive));
        extensionIcons.put(getStringArray2(R.array.extensions_document), new ImageResource(R.drawable.doc));
        extensionIcons.put(getStringArray2(R.array.extensions_pdf), new ImageResource(R.drawable.pdf));
        extensionIcons.put(getStringArray2(R.array.extensions_image), new ImageResource(R.drawable.media));
        extensionIcons.put(getStringArray2(R.array.extensions_music), new ImageResource(R.drawable.music_thumbnail));
        extensionIcons.put(getStringArray2(R.array.extensions_presentation), new ImageResource(R.drawable.presentation));
        extensionIcons.put(getStringArray2(R.array.extensions_spreadsheet), new ImageResource(R.drawable.spreadsheet));
        extensionIcons.put(getStringArray2(R.array.extensions_text), new ImageResource(R.drawable.doc));
        extensionIcons.put(getStringArray2(R.array.extensions_video), new ImageResource(R.drawable.media));
        extensionIcons.put(getStringArray2(R.array.extensions_webpage), new ImageResource(R.drawable.html));
        extensionIcons.put(getStringArray2(R.array.extensions_snapshot_backup), new ImageResource(R.drawable.restore_backup));

        // File extension colors
        extensionColors.put(getStringArray2(R.array.extensions_document), R.color.files_color_document);
        extensionColors.put(getStringArray2(R.array.extensions_pdf), R.color.files_color_pdf_document);
        extensionColors.put(getStringArray2(R.array.extensions_spreadsheet), R.color.files_color_spreadsheet);
        extensionColors.put(getStringArray2(R.array.extensions_image), R.color.files_color_image);
        extensionColors.put(getStringArray2(R.array.extensions_text), R.color.files_color_text);
        extensionColors.put(getStringArray2(R.array.extensions_video), R.color.files_color_video);
        extensionColors.put(getStringArray2(R.array.extensions_archive), R.color.files_color_archive);
        extensionColors.put(getStringArray2(R.array.extensions_webpage), R.color.files_color_webpage);
        extensionColors.put(getStringArray2(R.array.extensions_music), R.color.files_color_music);
        extensionColors.put(getStringArray2(R.array.extensions_presentation), R.color.files_color_presentation);
        extensionColors.put(getStringArray2(R.array.extensions_snapshot_backup), R.color.files_color_unknown);

        // Files source
        if (Log.isLoggable(2)) {
            Log.debug("AndroidCustomization", "Initializing source: " + 256);
        }
        enabledSources.put(256, getBoolean2(R.bool.files_enabled));
        primaryIcons.put(256, new ImageResource(R.drawable.empty_docs));
        secondaryIcons.put(256, new ImageResource(R.drawable.empty_docs));
        albumIcons.put(256, new ImageResource(R.drawable.empty_sets));
    }

    /**
     * Reads the array named enabled_features__ followed by the product_version string, so each
     * product version has its own list. getIdentifier returns 0 when no such array exists, and
     * getStringArray(0) then throws Resources.NotFoundException, which both callers catch.
     */
    private String[] getEnabledFeatures() {
        String productVersion = getString2(R.string.product_version);
        if (StringUtil.isNullOrEmpty(productVersion)) {
            // An empty version would produce a name ending in the double underscore, so it is
            // rejected with the exception type the callers already handle.
            throw new Resources.NotFoundException("product_version parameter is mandatory but it is empty");
        }
        String arrayName = String.format("enabled_features__%s", productVersion);
        int resId = appContext.getResources().getIdentifier(arrayName, "array", appContext.getPackageName());
        return appContext.getResources().getStringArray(resId);
    }

    /**
     * The disabled list is optional: a missing resource yields id 0 and an empty array instead of
     * an exception.
     */
    private String[] getDisabledFeatures() {
        int resId = appContext.getResources().getIdentifier("disabled_features", "array", appContext.getPackageName());
        if (resId > 0) {
            return appContext.getResources().getStringArray(resId);
        } else {
            return new String[] {};
        }
    }

    /**
     * Runs once, at construction. Each enabled name must match a ServerCaps.Feature constant
     * exactly, because valueOf is case-sensitive; the first unknown name aborts with a
     * RuntimeException naming it.
     */
    private void validateFeatures() {
        try {
            String[] enabledFeatures = getEnabledFeatures();
            for (String featureName : enabledFeatures) {
                try {
                    ServerCaps.Feature.valueOf(featureName);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(String.format("Feature %s does not exist but it is present inside 'enabled_features' parameter", featureName));
                }
            }
        } catch (Resources.NotFoundException e) {
            // Only lookup failures from getEnabledFeatures reach this handler. The unknown-feature
            // RuntimeException thrown in the loop is not a NotFoundException and propagates
            // unchanged.
            throw new RuntimeException("enabled_features or product_version parameters are not defined: please check the branding configuration");
        }
    }

    /**
     * Fetched from the application context on each call; nothing in this class caches Resources.
     */
    private Resources getResources() {
        return appContext.getResources();
    }

    public boolean isContactsEnabled() {
        return getBoolean2(R.bool.contacts_enabled);
    }

    public boolean isContactsSyncSupportsDisplayName() {
        return getBoolean2(R.bool.contacts_sync_supports_display_name);
    }

    public boolean getContactsImportEnabled() {
        return getBoolean2(R.bool.contacts_import_enabled);
    }

    /**
     * Always null, with no resource lookup.
     */
    public String getNullPlaceholder() {
        return null;
    }

    public String getGallavioSQLiteDbName() {
        return getString2(R.string.sqlite_db_name);
    }

    public String getDeviceIdPrefix() {
        return getString2(R.string.app_device_id_prefix);
    }

    /**
     * Throws Resources.NotFoundException for an unknown id; most string getters in this class go
     * through it.
     */
    public String getString2(int stringResId) {
        return getResources().getString(stringResId);
    }

    public String[] getStringArray2(int arrayResId) {
        return getResources().getStringArray(arrayResId);
    }

    @Override
    public String getVersion() {
        // Fixed string, not read from resources.
        return "2.0.1";
    }

    public String getUserAgentPrefix() {
        return getString2(R.string.app_user_agent_prefix);
    }

    @Override
    public boolean useWbXmlComposer() {
        return getBoolean2(R.bool.use_wbxml);
    }

    private boolean getBoolean2(int resId) {
        return getResources().getBoolean(resId);
    }

    private int getInteger2(int resId) {
        return getResources().getInteger(resId);
    }

    /**
     * True only when the signup resource is non-empty, since resolveUrl maps an empty value to
     * null.
     */
    @Override
    public boolean isSignupFromExternalUrlAvailable() {
        return StringUtil.isNotNullNorEmpty(getSignupUrl());
    }

    @Override
    public String getSignupUrl() {
        return resolveUrl(getString2(R.string.signup_web_view_url));
    }

    @Override
    public String getSignupCallback() {
        return getString2(R.string.signup_web_view_callback);
    }

    @Override
    public boolean isExternalUpgradeLinkUrl() {
        // Relies on resolveUrl returning null for an empty resource, so any non-empty value,
        // absolute or relative, counts as a link.
        return getExternalUpgradeLinkUrl() != null;
    }

    @Override
    public String getExternalUpgradeLinkUrl() {
        return resolveUrl(getString2(R.string.external_upgrade_url));
    }

    @Override
    public String getHelpFromUrl() {
        // Unlike the signup and privacy URLs, this value is returned raw, so a relative path is
        // not expanded to a server address.
        return getString2(R.string.help_web_view_url);
    }

    @Override
    public String getHelpCallback() {
        return getString2(R.string.help_web_view_callback);
    }

    @Override
    public String getChangePasswordUrl() {
        return resolveUrl(getString2(R.string.change_password_url));
    }

    @Override
    public boolean changePasswordFromUrl() {
        return getBoolean2(R.bool.change_password_from_url);
    }

    @Override
    public boolean isPrivacyEntryInConfigurationScreen() {
        return getBoolean2(R.bool.configuration_screen_privacy_enabled);
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return resolveUrl(getString2(R.string.privacy_policy_url));
    }

    @Override
    public String getTermsAndConditionsUrl() {
        return resolveUrl(getString2(R.string.terms_and_conditions_url));
    }

    @Override
    public String getPrivacyPageUrl() {
        return resolveUrl(getString2(R.string.privacy_page_url));
    }

    @Override
    public boolean getMobileSignupEnabled() {
        return getBoolean2(R.bool.mobile_signup_enabled);
    }

    @Override
    public int getMobileSignupValidationModeDefault() {
        return getInteger2(R.integer.mobile_signup_validation_mode_default);
    }

    @Override
    public String getAppDefaultActiveDeviceId() {
        return getString2(R.string.app_default_active_device_id);
    }

    @Override
    public boolean isTerminateServiceButtonShown() {
        return getBoolean2(R.bool.terminate_service_button_enabled);
    }

    @Override
    public boolean isCancelSubscriptionButtonEnabled() {
        return getBoolean2(R.bool.cancel_subscription_button_enabled);
    }

    @Override
    public String getCredentialsRecoveryUrl() {
        return resolveUrl(getString2(R.string.credentials_recovery_url));
    }

    @Override
    public boolean useCredentialsRecoveryFallback() {
        return getBoolean2(R.bool.credentials_recovery_from_url);
    }

    @Override
    public boolean enableReportingPhoneNumber() {
        return getBoolean2(R.bool.reporting_phone_number);
    }

    @Override
    public boolean isSubscriberIdReportingEnabled() {
        return getBoolean2(R.bool.reporting_subscriber_id);
    }

    @Override
    public String getCrashAndAnalyticsAppId() {
        return getString2(R.string.swrve_app_id);
    }

    @Override
    public String getCrashAndAnalyticsStack() {
        return getString2(R.string.swrve_stack);
    }

    @Override
    public String getCrashAndAnalyticsApiKey() {
        return getString2(R.string.swrve_api_key);
    }

    @Override
    public boolean isOauthWithAuthInBody() {
        return getBoolean2(R.bool.oauth2_authentication_in_body);
    }

    @Override
    public String getOAuth2ExtraParameters() {
        return getString2(R.string.oauth2_extra_parameters);
    }

    @Override
    public boolean getOAuth2NonceValidationEnabled() {
        return getBoolean2(R.bool.oauth2_nonce_validation_enabled);
    }

    /**
     * Pairs keys and values by index and stops at the shorter array, so extra entries in either
     * array are dropped. A repeated key keeps the value from its last position: keys {a, b, a}
     * with values {1, 2, 3, 4} give {a=3, b=2}.
     */
    @Override
    public Map<String, String> getOAuth2SignatureValidationValues() {
        String[] keyArray = getStringArray2(R.array.oauth2_signature_validation_keys);
        String[] valuesArray = getStringArray2(R.array.oauth2_signature_validation_values);
        Map<String, String> map = new HashMap<String, String>();
        if (keyArray != null && valuesArray != null) {
            for (int i = 0; i < keyArray.length && i < valuesArray.length; i++) {
                String key = keyArray[i];
                String value = valuesArray[i];
                map.put(key, value);
            }
        }
        return map;
    }

    @Override
    public boolean externalUpgradeLinkWithSSOIntegration() {
        return getBoolean2(R.bool.external_upgrade_with_sso_integration);
    }

    @Override
    public String getExternalUpgradeLinkWithSSOIntegrationParameterName() {
        return getString2(R.string.external_upgrade_with_sso_integration_parameter_name);
    }

    @Override
    public String externalUpgradeLinkWithSSOIntegrationCallback() {
        return getString2(R.string.external_upgrade_with_sso_integration_callback);
    }

    @Override
    public boolean usePinnedCertificates() {
        return getBoolean2(R.bool.certificate_transparency_enabled);
    }

    @Override
    public int getAutoSyncPeriod() {
        return getInteger2(R.integer.scheduled_sync_period);
    }

    @Override
    public int getScheduledBackupPeriod() {
        return getInteger2(R.integer.scheduled_backup_period);
    }

    @Override
    public int getSafetyThresholdPercentageForStorage() {
        return getInteger2(R.integer.smart_backup_threshold_percentage);
    }

    @Override
    public int getBatteryLevelThreshold() {
        return getInteger2(R.integer.battery_level_threshold);
    }

    @Override
    public int getMaxSelectableItemsCount() {
        return getInteger2(R.integer.max_selectable_items_count);
    }

    @Override
    public String getAppCopyright() {
        // Replaces the year placeholder first, then the customer-name placeholder. An exception in
        // either step returns whatever was replaced so far; if the customer-name lookup fails, the
        // year is already substituted.
        String copyright = getString2(R.string.app_copyright);
        try {
            Calendar rightNow = Calendar.getInstance();
            int currentYear = rightNow.get(Calendar.YEAR);
            copyright = copyright.replace("${CURRENT_YEAR}", String.valueOf(currentYear));
            copyright = copyright.replace("${CUSTOMER_NAME}", getString2(R.string.copyright_customer_name));
        } catch (Exception e) {
            // In case of error fallback to copyright string
        }
        return copyright;
    }

    @Override
    public boolean useTvPanel() {
        return getBoolean2(R.bool.tv_panel_enabled);
    }

    @Override
    public String getTvPanelUrl() {
        return getString2(R.string.tv_panel_url);
    }

    @Override
    public String getCustomPhotoEditorPackageListUrl() {
        return getString2(R.string.custom_photo_editor_packages_url);
    }

    @Override
    public String getTvPanelEnabledUserPropertyName() {
        return getString2(R.string.tv_panel_enabled_user_property_name);
    }

    @Override
    public String getUserDisabledErrorMessageUrl() {
        return getString2(R.string.user_disabled_error_message_url);
    }

    @Override
    public boolean isShowInactiveSubscriptionsEnabled() {
        // Reads the resource directly instead of through getBoolean2, with the same result.
        return getResources().getBoolean(R.bool.show_inactive_subscriptions);
    }

    @Override
    public NotificationTriggerFactory.Type getDefaultFeatureHintType() {
        return NotificationTriggerFactory.getTypeFromString(getString2(R.string.default_feature_hint));
    }

    @Override
    public boolean isSMSBackupEnabled() {
        // Needs both the branding flag and the telephony system feature, so a device without
        // telephony reports SMS backup as disabled whatever the flag says.
        return getBoolean2(R.bool.enable_sms_backup) && hasTelephony();
    }

    @Override
    public boolean emailInvitationEnabled() {
        return getBoolean2(R.bool.email_invitation_enabled);
    }

    @Override
    public int emailInvitationInitialDelayMinutes() {
        return getInteger2(R.integer.email_invitation_initial_delay_minutes);
    }

    @Override
    public StorageLimit getLocalStorageLimit() {
        // A new limit object is built on every call from the integer resource.
        return new ThresholdStorageLimit(getInteger2(R.integer.local_storage_safety_threshold));
    }

    private boolean hasTelephony() {
        return appContext.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    /**
     * Both feature lists are re-read on every call, and names are compared through
     * feature.toString(). A name in disabled_features wins over the same name in the enabled list.
     * Any failure, including a missing enabled list, is logged and reported as disabled instead of
     * being thrown.
     */
    @Override
    public boolean isFeatureEnabled(ServerCaps.Feature feature) {
        try {
            String[] enabledFeatures = getEnabledFeatures();
            List<String> disabledFeatures = Arrays.asList(getDisabledFeatures());
            if (disabledFeatures.contains(feature.toString())) {
                return false;
            } else {
                return Arrays.asList(enabledFeatures).contains(feature.toString());
            }
        } catch (Exception e) {
            String tag = "AndroidCustomization";
            Log.error(tag, () -> "Cannot understand if this feature is enabled branding side. Return false: " + feature, e);
            return false;
        }
    }

    @Override
    public String getOAuth2LoggedOutUrl() {
        return getString2(R.string.oauth2_logged_out_url);
    }

    public boolean isSwrveAppIdSet() {
        return StringUtil.isNotNullNorEmpty(getCrashAndAnalyticsAppId());
    }

    @Override
    public String getOAuth2AccessTokenUri() {
        return getString2(R.string.oauth2_access_token_uri);
    }

    @Override
    public String getSyncUrl() {
        // Always built from the branding resources, not from the runtime configuration that
        // resolveUrl prefers; buildUrl joins the parts.
        String protocol = getString2(R.string.app_server_scheme);
        String host = getString2(R.string.app_server_host);
        String port = getString2(R.string.app_server_port);
        String path = getString2(R.string.app_server_path_sync);
        return buildUrl(protocol, host, port, path);
    }

    private String resolveUrl(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        } else {
            if (!value.startsWith("http://") && !value.startsWith("https://")) {
                // A path is on the server the app is set to use, once that setting is loaded.
                if (AppInitializer.isInitialized()
                        && StringUtil.isNotNullNorEmpty(Controller.getInstance().getConfiguration().getSyncUrl())) {
                    // Only the scheme and authority of the configured URL are kept; its path is
                    // dropped and the value is appended as is, so a value without a leading slash
                    // runs straight into the host.
                    Uri server = Uri.parse(Controller.getInstance().getConfiguration().getSyncUrl());
                    return server.getScheme() + "://" + server.getEncodedAuthority() + value;
                }
                // Before initialization, or when no sync URL is configured, the path is attached
                // to the branding server resources instead.
                String protocol = getString2(R.string.app_server_scheme);
                String host = getString2(R.string.app_server_host);
                String port = getString2(R.string.app_server_port);
                return buildUrl(protocol, host, port, value);
            } else {
                return value;
            }
        }
    }

    /**
     * Joins the scheme, "://", the host, an optional ":port" and the path with no separators
     * added. Only the exact text 80 omits the port, so 443 still appears after an https host. For
     * example, port 8080 and path /sync produce host:8080/sync after the scheme.
     */
    private String buildUrl(String protocol, String host, String port, String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(protocol);
        sb.append("://");
        sb.append(host);
        if (!port.equals("80")) {
            sb.append(":").append(port);
        }
        sb.append(path);
        return sb.toString();
    }

    @Override
    public String getAppDefaultCredInfo() {
        return getString2(R.string.app_default_credinfo);
    }

    @Override
    public boolean isMonitorEnabled() {
        return getBoolean2(R.bool.monitor_enabled);
    }

    @Override
    public String getAppDefaultLastName() {
        return getString2(R.string.app_default_lastName);
    }

    @Override
    public String getAppDefaultFirstName() {
        return getString2(R.string.app_default_firstname);
    }

    @Override
    public String getPasswordDefault() {
        return getString2(R.string.app_default_password);
    }

    @Override
    public String getUserDefault() {
        return getString2(R.string.app_default_username);
    }

    public boolean isResetPimCommandEnabled() {
        return getBoolean2(R.bool.reset_pim_command_enabled);
    }

    public boolean forceTraceLog() {
        return getBoolean2(R.bool.force_trace_log);
    }

    /**
     * An empty db_directory keeps the storage system's default database path, so null is returned.
     */
    public String getDBDirectory() {
        String dbDirectory = getString2(R.string.db_directory);
        return StringUtil.isNullOrEmpty(dbDirectory) ? null : dbDirectory;
    }

    public boolean isWakeLockEnabled() {
        return getBoolean2(R.bool.wake_lock_enabled);
    }

    public boolean isSwrveEnabled() {
        return getBoolean2(R.bool.monitor_swrve_enabled);
    }

    public int getInvitationToRateMinLaunchesUntilPrompt() {
        return getInteger2(R.integer.invitation_to_rate_min_launches_until_prompt);
    }

    public int getInvitationToRateMinDaysUntilPrompt() {
        return getInteger2(R.integer.invitation_to_rate_min_days_until_prompt);
    }

    public String getInvitationToRateUrl() {
        return resolveUrl(getString2(R.string.invitation_to_rate_url));
    }

    @Override
    public boolean isPuzzleAvailableInTheApp() {
        return getBoolean2(R.bool.remote_config_default_puzzle_available_in_the_app);
    }

    /**
     * This returns every registered id, including those whose flag is false, as a live view of the
     * table. Callers still need isSourceActive.
     */
    public Set<Integer> getAvailableSources() {
        return enabledSources.keySet();
    }

    /**
     * The containsKey check avoids unboxing a null for ids that initSources never registered.
     */
    @Override
    public boolean isSourceActive(int sourceId) {
        if (enabledSources.containsKey(sourceId)) {
            return enabledSources.get(sourceId).booleanValue();
        }
        return false;
    }

    @Override
    public ImageResource getEmptySourceIcon(int sourceId) {
        // Returns null for an id with no registered icon.
        return secondaryIcons.get(sourceId);
    }

    @Override
    public ImageResource getEmptyAlbumIcon(int sourceId) {
        return albumIcons.get(sourceId);
    }

    /**
     * Matches case-insensitively against each extension array; a null or unmatched extension gets
     * a new unknown-file icon. If an extension appears in more than one array, which entry wins
     * depends on Hashtable iteration order.
     */
    @Override
    public ImageResource getFilePreviewIcon(String extension) {
        if (extension != null) {
            Set<String[]> extensionsSet = extensionIcons.keySet();
            for (String[] extensions : extensionsSet) {
                for (String ext : extensions) {
                    if (extension.equalsIgnoreCase(ext)) {
                        return extensionIcons.get(extensions);
                    }
                }
            }
        }
        int resId = R.drawable.unknown;
        return new ImageResource(resId);
    }

    @Override
    public int pickColorForTrackIcon(long seed) {
        // Picks a stable color for a seed. The seed is cast to int, keeping its low 32 bits, then
        // reduced modulo the array length with a double modulo so negative seeds land in range.
        // Example: seed -3 with 5 colors gives (-3 % 5 + 5) % 5 = 2.
        TypedArray colors = getResources().obtainTypedArray(R.array.track_icon_colors_rgb);
        int len = colors.length();
        int index = (((int) seed) % len + len) % len;
        // Returns 0 if the entry at that index has no color; the value is read before recycle,
        // after which the TypedArray must not be used.
        int color = colors.getColor(index, 0);
        colors.recycle();
        return color;
    }

    /**
     * Returns a color resource id, not a resolved color value, unlike pickColorForTrackIcon. It
     * uses the same case-insensitive scan over array keys as getFilePreviewIcon, and null or
     * unmatched extensions get files_color_unknown.
     */
    @Override
    public int getFileThumbnailIconColor(String extension) {
        if (extension != null) {
            Set<String[]> colorsSet = extensionColors.keySet();
            for (String[] colors : colorsSet) {
                for (String color : colors) {
                    if (extension.equalsIgnoreCase(color)) {
                        return extensionColors.get(colors);
                    }
                }
            }
        }
        return R.color.files_color_unknown;
    }

    @Override
    public boolean isMusicExtension(String extension) {
        int musicExtensionsResId = R.array.extensions_music;
        // Reads the music array again on each call. A null extension never matches, because
        // equalsIgnoreCase is called on the array element and returns false for null.
        String[] musicExtensions = getStringArray2(musicExtensionsResId);
        for (String musicExt : musicExtensions) {
            if (musicExt.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isContactsSyncSupported() {
        return true;
    }

    @Override
    public String getPortalUrl() {
        return getString2(R.string.portal_url);
    }

    @Override
    public String getAppDefaultPhoneNumber() {
        return getString2(R.string.app_default_phone_number);
    }

    @Override
    public int getBandwidthSaverStatus() {
        return getInteger2(R.integer.bandwidth_saver_status_default_value);
    }

    @Override
    public boolean isDeviceCapabilitySupported() {
        // Any exception from the capability check is reported as unsupported.
        try {
            return DeviceCapabilities.getInstance().isSupported();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getAuthTypeDefault() {
        return getInteger2(R.integer.auth_type_default);
    }

    @Override
    public String getOAuth2RedirectUri() {
        return getString2(R.string.oauth2_redirect_uri);
    }

    @Override
    public String getRemoteFeatureHintUrl() {
        return getString2(R.string.remote_feature_hint_url);
    }

    @Override
    public long getMaxAllowedFileSizeForItems() {
        // A positive configured limit is taken as megabytes and converted to bytes, so 100 becomes
        // 100 * 1024 * 1024 = 104857600. Zero or a negative value falls back to the resource
        // string. That string is parsed with Long.parseLong, which throws NumberFormatException on
        // non-numeric text.
        long configMaxItemsSizeOnServer = Controller.getInstance().getConfiguration().getUploadMaxFileSizeInMb();
        return configMaxItemsSizeOnServer <= 0
                ? Long.parseLong(getString2(R.string.max_file_size_for_local_items))
                : configMaxItemsSizeOnServer * 1024 * 1024;
    }

    @Override
    public long getFeatureHintPeriodInDays() {
        return getInteger2(R.integer.feature_hint_period_in_days);
    }

    @Override
    public String getOAuth2ClientId() {
        // Base64-decodes the three OAuthKeys.ClientId fields and passes them to Decryptor.decrypt.
        // The resulting bytes become a String in the platform default charset. Any decoding or
        // decryption failure is rethrown as IllegalArgumentException with the cause kept.
        try {
            byte[] part1 = Base64.decode(OAuthKeys.ClientId.encrypted, Base64.DEFAULT);
            byte[] part2 = Base64.decode(OAuthKeys.ClientId.key, Base64.DEFAULT);
            byte[] part3 = Base64.decode(OAuthKeys.ClientId.iv, Base64.DEFAULT);
            return new String(Decryptor.decrypt(part1, part2, part3));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid OAuth2 client id", e);
        }
    }

    @Override
    public String getOAuth2ClientSecret() {
        // Same steps as getOAuth2ClientId, using the ClientSecret fields.
        try {
            byte[] part1 = Base64.decode(OAuthKeys.ClientSecret.encrypted, Base64.DEFAULT);
            byte[] part2 = Base64.decode(OAuthKeys.ClientSecret.key, Base64.DEFAULT);
            byte[] part3 = Base64.decode(OAuthKeys.ClientSecret.iv, Base64.DEFAULT);
            return new String(Decryptor.decrypt(part1, part2, part3));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid OAuth2 client secret", e);
        }
    }

    @Override
    public String getAppsflyerSdkKey() {
        return getString2(R.string.appsflyer_sdk_key);
    }

    @Override
    public String getAdjustAppToken() {
        return getString2(R.string.adjust_app_token);
    }

    @Override
    public OAuthLoginScreenType getOauthLoginScreenType() {
        try {
            // Upper-cases the resource so it matches the enum constant in any letter case; a
            // missing or unknown value is logged and falls back to WEBVIEW.
            String oauthLoginScreenTypeString = getString2(R.string.oauth_login_screen_type).toUpperCase();
            return OAuthLoginScreenType.valueOf(oauthLoginScreenTypeString);
        } catch (Exception e) {
            final String tag = "AndroidCustomization";
            Log.error(tag, () -> "unable to find suggested oauth login type, returning webview");
            return OAuthLoginScreenType.WEBVIEW;
        }
    }

    @Override
    public boolean isExpandPhoneAlertEnabled() {
        return getBoolean2(R.bool.expandphone_alert_enabled);
    }

    @Override
    public boolean externalUpgradeLinkButtonForcedToShown() {
        return getBoolean2(R.bool.external_upgrade_button_forced_to_shown);
    }

    @Override
    public boolean automaticImportItemsIntoDigitalLife() {
        return getBoolean2(R.bool.automatic_import_items_into_digital_life);
    }

    @Override
    public boolean isFaceDetectionEnabled() {
        return getBoolean2(R.bool.face_detection_enabled);
    }

    @Override
    public int getFaceDetectionMinimalFaceNumber() {
        return getInteger2(R.integer.face_detection_minimal_face_number);
    }

    @Override
    public boolean isSendLogEnabled() {
        return getBoolean2(R.bool.send_log_enabled);
    }

    @Override
    public boolean isLogSectionEnabled() {
        return getBoolean2(R.bool.log_section_enabled);
    }

    public String[] getNativeAddressBook() {
        Resources res = getResources();
        return res.getStringArray(R.array.nativeaddressbook);
    }

    @Override
    public MainScreenController.WidgetId getHomeDefaultWidgetId() {
        // Catches Throwable, so any failure to map the resource to a WidgetId, including an
        // unknown name, returns GALLERY_WIDGET. The log message reads the resource a second time.
        try {
            String id = getString2(R.string.home_default_widget_id);
            return MainScreenController.WidgetId.valueOf(id);
        } catch (Throwable t) {
            String tag = "AndroidCustomization";
            Log.error(tag, () -> "Failed to compute widget id from: " + getString2(R.string.home_default_widget_id));

            return MainScreenController.WidgetId.GALLERY_WIDGET;
        }
    }

    @Override
    public long getFreeUpSpaceCriticalThresholdInMb() {
        return getInteger2(R.integer.free_up_space_critical_threshold_in_mb);
    }

    public long getDayTimeEndHours() {
        return getInteger2(R.integer.day_time_end_hours);
    }

    public long getDayTimeStartHours() {
        return getInteger2(R.integer.day_time_start_hours);
    }

    @Override
    public boolean isDayTime() {
        // Both bounds are inclusive and compare the hour of day only. With start 8 and end 20,
        // every time from 08:00 through 20:59 counts as day time.
        Calendar now = GregorianCalendar.getInstance();
        now.setTime(new Date());
        return getDayTimeStartHours() <= now.get(Calendar.HOUR_OF_DAY)
                && getDayTimeEndHours() >= now.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public boolean isSubscriptionsSupported() {
        return getBoolean2(R.bool.subscriptions_supported);
    }

    @Override
    public boolean getUseNewOnboardingFlow() {
        return getBoolean2(R.bool.use_new_onboarding_flow);
    }

    @Override
    public boolean isSubscriptionButtonAvailable() {
        return getBoolean2(R.bool.subscriptions_button_in_account_screen_enabled);
    }

    @Override
    public long getExpandPhoneAlertThreshold() {
        return getInteger2(R.integer.expandphone_alert_threshold);
    }

    @Override
    public String getOAuth2AuthTokenUri() {
        return getString2(R.string.oauth2_auth_token_uri);
    }

    @Override
    public String getOAuth2RevokeTokenUrl() {
        return getString2(R.string.oauth2_revoke_token_url);
    }

    @Override
    public boolean getSecureStuffAlertCheckboxDefault() {
        return getBoolean2(R.bool.securestuff_alert_checkbox_default);
    }

    @Override
    public boolean getMyConnectionsCheckboxDefault() {
        return getBoolean2(R.bool.my_connections_checkbox_default);
    }

    @Override
    public boolean getFamilyCreateSideMenuAlertCheckboxDefault() {
        return getBoolean2(R.bool.familycreate_sidemenu_alert_checkbox_default);
    }

    @Override
    public boolean getDefaultSkipWelcomeScreen() {
        return getBoolean2(R.bool.remote_config_default_skip_welcome_screen);
    }

    @Override
    public boolean getDefaultBackupModeSelectionEnabled() {
        return getBoolean2(R.bool.remote_config_default_backup_mode_selection_enabled);
    }

    @Override
    public boolean getDefaultBackupModeSelectionCardEnabled() {
        return getBoolean2(R.bool.remote_config_default_backup_mode_selection_card_enabled);
    }

    @Override
    public boolean getDefaultUseOnboardingFeatureOriented() {
        return getBoolean2(R.bool.remote_config_default_use_onboarding_feature_oriented_android);
    }

    @Override
    public boolean getDefaultSignupPhoneAutofillEnabled() {
        return getBoolean2(R.bool.remote_config_default_signup_phone_autofill_enabled);
    }

    @Override
    public int getBackupModeCardThresholdInMb() {
        return getInteger2(R.integer.backup_mode_card_threshold_in_mb);
    }

    @Override
    public boolean useCustomTitleFont() {
        return getBoolean2(R.bool.use_custom_title_font);
    }

    @Override
    public boolean isUsingCustomFont() {
        return getBoolean2(R.bool.use_custom_font);
    }

    @Override
    public boolean getImportAllOnFirstScan() {
        return getBoolean2(R.bool.import_all_on_first_scan);
    }

    @Override
    public String getChromecastCastApiId() {
        return getString2(R.string.chromecast_cast_api_id);
    }

    @Override
    public String getOAuth2Scope() {
        return getString2(R.string.oauth2_scope);
    }

    @Override
    public String getMobileConnectRedirectUrl() {
        return resolveUrl(getString2(R.string.mobile_connect_redirect_url));
    }

    @Override
    public String getMobileConnectLoginUrl() {
        return resolveUrl(getString2(R.string.mobile_connect_login_url));
    }

    @Override
    public boolean isEmailRequestScreenEnabled() {
        return getBoolean2(R.bool.email_request_screen_enabled);
    }

    @Override
    public String[] getRefreshablesUiOrder() {
        return getStringArray2(R.array.refreshables_ui_order);
    }

    @Override
    public String getSignupBrowserUrlForOAuth() {
        return getString2(R.string.signup_browser_url_for_oauth);
    }

    @Override
    public int getRoamingSaverStatus() {
        return getInteger2(R.integer.roaming_saver_status_default);
    }

    @Override
    public int getDefaultSyncMode() {
        return getInteger2(R.integer.sync_mode_default);
    }

    @Override
    public long getPuzzleNotificationExpectedHour() {
        return getInteger2(R.integer.puzzle_notitification_expected_hour);
    }

    @Override
    public long getPuzzleNotificationPeriodInDays() {
        return getInteger2(R.integer.puzzle_notification_period_in_days);
    }

    @Override
    public long getMaxAllowedFileSizeThresholdForBWS() {
        // Parsed from a string resource, so a non-numeric value throws NumberFormatException.
        return Long.parseLong(getString2(R.string.bandwidth_saver_large_items_max_file_size));
    }
}
