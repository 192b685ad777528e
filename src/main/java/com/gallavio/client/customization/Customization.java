/*
 * Declares, as bodiless accessors, every branding value the client reads: endpoint URLs and OAuth2
 * client data, sign-up and login options, feature and source switches, periods, thresholds, icons
 * and defaults. An implementation answers each call on its own; no method takes another's result,
 * and calls need no set order. Most methods take no argument. The rest look a value up by a source
 * id, a file extension, a seed or a ServerCaps.Feature.
 */
package com.gallavio.client.customization;

import com.gallavio.client.controller.MainScreenController;
import com.gallavio.client.controller.NotificationTriggerFactory;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.ui.ImageResource;
import com.gallavio.sync.client.StorageLimit;

import java.util.Map;

/**
 * Branding settings of the application: server and OAuth2 endpoints, login and sign-up options,
 * enabled sources and features, defaults and limits.
 */
public interface Customization {

    /**
     * How the OAuth2 login is shown: a web view, the operator's SSO or MobileConnect.
     */
    enum OAuthLoginScreenType {
        /**
         * getOauthLoginScreenType returns one of these constants. ordinal() follows the
         * declaration order, so inserting a constant before another shifts the ordinals of the
         * later ones.
         */
        WEBVIEW, SSO, MOBILECONNECT
    }

    String getVersion();

    boolean useWbXmlComposer();

    boolean isSignupFromExternalUrlAvailable();

    String getSignupUrl();

    String getSignupCallback();

    boolean isExternalUpgradeLinkUrl();

    String getExternalUpgradeLinkUrl();

    String getHelpFromUrl();

    String getHelpCallback();

    String getChangePasswordUrl();

    boolean changePasswordFromUrl();

    boolean isPrivacyEntryInConfigurationScreen();

    String getPrivacyPolicyUrl();

    String getTermsAndConditionsUrl();

    String getPrivacyPageUrl();

    boolean getMobileSignupEnabled();

    int getMobileSignupValidationModeDefault();

    String getAppDefaultActiveDeviceId();

    boolean isTerminateServiceButtonShown();

    boolean isCancelSubscriptionButtonEnabled();

    String getCredentialsRecoveryUrl();

    boolean useCredentialsRecoveryFallback();

    boolean enableReportingPhoneNumber();

    boolean isSubscriberIdReportingEnabled();

    String getCrashAndAnalyticsAppId();

    String getCrashAndAnalyticsStack();

    String getCrashAndAnalyticsApiKey();

    boolean isOauthWithAuthInBody();

    String getOAuth2ExtraParameters();

    boolean getOAuth2NonceValidationEnabled();

    /**
     * Returns name-to-value pairs as a Map rather than as one string, unlike
     * getOAuth2ExtraParameters.
     */
    Map<String, String> getOAuth2SignatureValidationValues();

    boolean externalUpgradeLinkWithSSOIntegration();

    String getExternalUpgradeLinkWithSSOIntegrationParameterName();

    String externalUpgradeLinkWithSSOIntegrationCallback();

    boolean usePinnedCertificates();

    int getAutoSyncPeriod();

    int getScheduledBackupPeriod();

    int getSafetyThresholdPercentageForStorage();

    int getBatteryLevelThreshold();

    int getMaxSelectableItemsCount();

    String getAppCopyright();

    boolean useTvPanel();

    String getTvPanelUrl();

    String getCustomPhotoEditorPackageListUrl();

    String getTvPanelEnabledUserPropertyName();

    String getUserDisabledErrorMessageUrl();

    boolean isShowInactiveSubscriptionsEnabled();

    NotificationTriggerFactory.Type getDefaultFeatureHintType();

    boolean isSMSBackupEnabled();

    boolean emailInvitationEnabled();

    int emailInvitationInitialDelayMinutes();

    /**
     * Returns a StorageLimit object rather than a plain number, unlike the long size getters.
     */
    StorageLimit getLocalStorageLimit();

    /**
     * This is the one feature switch keyed by a ServerCaps.Feature value; the other switches each
     * have their own boolean getter.
     */
    boolean isFeatureEnabled(ServerCaps.Feature feature);

    String getOAuth2LoggedOutUrl();

    String getOAuth2AccessTokenUri();

    String getSyncUrl();

    String getAppDefaultCredInfo();

    boolean isMonitorEnabled();

    String getAppDefaultLastName();

    String getAppDefaultFirstName();

    String getPasswordDefault();

    String getUserDefault();

    boolean isPuzzleAvailableInTheApp();

    /**
     * Takes the same int source id as the two empty-icon getters below, so one id selects both a
     * source's switch and its icons.
     */
    boolean isSourceActive(int sourceId);

    ImageResource getEmptySourceIcon(int sourceId);

    ImageResource getEmptyAlbumIcon(int sourceId);

    /**
     * Three lookups here take a file extension as a String: this preview icon, the int thumbnail
     * color and the music test.
     */
    ImageResource getFilePreviewIcon(String extension);

    /**
     * Takes a long seed, so the caller chooses which value drives the pick; the result is an int,
     * like getFileThumbnailIconColor's.
     */
    int pickColorForTrackIcon(long seed);

    int getFileThumbnailIconColor(String extension);

    boolean isMusicExtension(String extension);

    boolean isContactsSyncSupported();

    String getPortalUrl();

    String getAppDefaultPhoneNumber();

    int getBandwidthSaverStatus();

    boolean isDeviceCapabilitySupported();

    int getAuthTypeDefault();

    String getOAuth2RedirectUri();

    String getRemoteFeatureHintUrl();

    long getMaxAllowedFileSizeForItems();

    long getFeatureHintPeriodInDays();

    String getOAuth2ClientId();

    String getOAuth2ClientSecret();

    String getAppsflyerSdkKey();

    String getAdjustAppToken();

    /**
     * Returns the enum declared above, choosing which of its three login screens the OAuth2 flow
     * uses.
     */
    OAuthLoginScreenType getOauthLoginScreenType();

    boolean isExpandPhoneAlertEnabled();

    boolean externalUpgradeLinkButtonForcedToShown();

    boolean automaticImportItemsIntoDigitalLife();

    boolean isFaceDetectionEnabled();

    int getFaceDetectionMinimalFaceNumber();

    boolean isSendLogEnabled();

    boolean isLogSectionEnabled();

    /**
     * Returns a MainScreenController.WidgetId for the home screen's default widget.
     */
    MainScreenController.WidgetId getHomeDefaultWidgetId();

    long getFreeUpSpaceCriticalThresholdInMb();

    boolean isDayTime();

    boolean isSubscriptionsSupported();

    boolean getUseNewOnboardingFlow();

    boolean isSubscriptionButtonAvailable();

    long getExpandPhoneAlertThreshold();

    String getOAuth2AuthTokenUri();

    String getOAuth2RevokeTokenUrl();

    boolean getSecureStuffAlertCheckboxDefault();

    boolean getMyConnectionsCheckboxDefault();

    boolean getFamilyCreateSideMenuAlertCheckboxDefault();

    boolean getDefaultSkipWelcomeScreen();

    boolean getDefaultBackupModeSelectionEnabled();

    boolean getDefaultBackupModeSelectionCardEnabled();

    boolean getDefaultUseOnboardingFeatureOriented();

    boolean getDefaultSignupPhoneAutofillEnabled();

    int getBackupModeCardThresholdInMb();

    boolean useCustomTitleFont();

    boolean isUsingCustomFont();

    boolean getImportAllOnFirstScan();

    String getChromecastCastApiId();

    String getOAuth2Scope();

    String getMobileConnectRedirectUrl();

    String getMobileConnectLoginUrl();

    boolean isEmailRequestScreenEnabled();

    /**
     * Returns an array whose element order is the UI order of the refreshables.
     */
    String[] getRefreshablesUiOrder();

    String getSignupBrowserUrlForOAuth();

    int getRoamingSaverStatus();

    int getDefaultSyncMode();

    long getPuzzleNotificationExpectedHour();

    long getPuzzleNotificationPeriodInDays();

    long getMaxAllowedFileSizeThresholdForBWS();

    boolean getContactsImportEnabled();
}
