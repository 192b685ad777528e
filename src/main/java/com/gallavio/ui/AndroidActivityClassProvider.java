/*
 * Maps each Controller screen id to the Activity class that shows it. The map is filled once in
 * the constructor and only read after that, through getScreenClass. Navigation code passes a
 * ScreenID and gets back a class to start, or null for any id that is not listed. getBlogActivity
 * looks up the same map with a fixed key, so it follows whatever class is registered for
 * BLOG_SCREEN.
 */
package com.gallavio.ui;

import android.app.Activity;

import com.gallavio.android.activities.AndroidAccountSettingsScreen;
import com.gallavio.android.activities.AndroidAlbumView;
import com.gallavio.android.activities.AndroidChooseSubscriptionScreen;
import com.gallavio.android.activities.AndroidEmailRequestScreen;
import com.gallavio.android.activities.AndroidLabelPickerScreen;
import com.gallavio.android.activities.AndroidLoginScreen;
import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.android.activities.AndroidMobileConnectLoginScreen;
import com.gallavio.android.activities.AndroidMyConnectionsScreen;
import com.gallavio.android.activities.AndroidOAuth2WebViewScreen;
import com.gallavio.android.activities.AndroidWebViewScreen;
import com.gallavio.android.activities.AndroidContactsScreen;
import com.gallavio.android.activities.AndroidSmsBackupScreen;
import com.gallavio.android.activities.AndroidCallLogBackupScreen;
import com.gallavio.android.activities.AndroidAppListBackupScreen;
import com.gallavio.android.activities.AndroidPickItemsFromSource;
import com.gallavio.android.activities.AndroidPromotedPlanScreen;
import com.gallavio.android.activities.AndroidSaveToScreen;
import com.gallavio.android.activities.AndroidSearchScreen;
import com.gallavio.android.activities.AndroidSecureStuffScreen;
import com.gallavio.android.activities.AndroidServiceAuthenticatorScreen;
import com.gallavio.android.activities.AndroidServiceSettingsScreen;
import com.gallavio.android.activities.AndroidServiceViewConnectionScreen;
import com.gallavio.android.activities.AndroidSettingsScreen;
import com.gallavio.android.activities.AndroidSignupScreen;
import com.gallavio.android.activities.AndroidSourceSelectiveUploadScreen;
import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.android.activities.AndroidSubscriptionPlanUpdateConfirmationScreen;
import com.gallavio.android.activities.AndroidTermsOfServiceScreen;
import com.gallavio.android.activities.AndroidWelcomeScreen;
import com.gallavio.android.activities.ExpandPhoneActivity;
import com.gallavio.android.activities.SimpleEditProfileActivity;
import com.gallavio.android.activities.onboarding.AndroidOnboardingScreen;
import com.gallavio.android.activities.AndroidWatchFolderSelectionScreen;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.sso.SSOLoginActivity;
import com.gallavio.firsthighlight.ui.POTDPreviewActivity;
import com.gallavio.folders.ui.FoldersScreen;
import com.gallavio.ui.blog.listpost.MainBlogActivity;
import com.gallavio.ui.family.FamilyActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * The Activity that shows each screen id. Screen ids with no Activity give null.
 */
public class AndroidActivityClassProvider {

    /**
     * EnumMap is indexed by the enum's ordinal. It rejects null keys on put, and get(null) returns
     * null rather than throwing.
     */
    private final Map<Controller.ScreenID, Class<? extends Activity>> activities =
            new EnumMap<>(Controller.ScreenID.class);

    /**
     * Each id is put once here. Putting the same id a second time would silently replace the
     * earlier class, because map keys are unique.
     */
    public AndroidActivityClassProvider() {
        activities.put(Controller.ScreenID.SPLASH_SCREEN_ID, AndroidSplashScreen.class);
        activities.put(Controller.ScreenID.ONBOARDING_SCREEN_ID, AndroidOnboardingScreen.class);
        activities.put(Controller.ScreenID.WELCOME_SCREEN_ID, AndroidWelcomeScreen.class);
        activities.put(Controller.ScreenID.LOGIN_SCREEN_ID, AndroidLoginScreen.class);
        activities.put(Controller.ScreenID.SIGNUP_SCREEN_ID, AndroidSignupScreen.class);
        activities.put(Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID, AndroidTermsOfServiceScreen.class);
        activities.put(Controller.ScreenID.CHOOSE_SUBSCRIPTION_SCREEN_ID, AndroidChooseSubscriptionScreen.class);
        activities.put(Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID, AndroidEmailRequestScreen.class);
        // The home id opens the main screen, which is where the app lands after login and
        // onboarding.
        activities.put(Controller.ScreenID.HOME_SCREEN_ID, AndroidMainScreen.class);
        activities.put(Controller.ScreenID.PICK_ITEMS_FROM_SOURCE_SCREEN_ID, AndroidPickItemsFromSource.class);
        activities.put(Controller.ScreenID.SAVE_TO_SCREEN_ID, AndroidSaveToScreen.class);
        activities.put(Controller.ScreenID.SECURE_STUFF_SCREEN_ID, AndroidSecureStuffScreen.class);
        // Some screens use Activity classes outside the Android* naming, such as this one and the
        // edit-profile screen below. The map is the only link from id to class, so names cannot be
        // relied on.
        activities.put(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID, ExpandPhoneActivity.class);
        activities.put(Controller.ScreenID.BASIC_EDIT_PROFILE_SCREEN_ID, SimpleEditProfileActivity.class);
        activities.put(Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID, AndroidOAuth2WebViewScreen.class);
        activities.put(Controller.ScreenID.WEB_VIEW_SCREEN_ID, AndroidWebViewScreen.class);
        activities.put(Controller.ScreenID.CONTACTS_SCREEN_ID, AndroidContactsScreen.class);
        activities.put(Controller.ScreenID.SMS_BACKUP_SCREEN, AndroidSmsBackupScreen.class);
        activities.put(Controller.ScreenID.CALL_LOG_BACKUP_SCREEN, AndroidCallLogBackupScreen.class);
        activities.put(Controller.ScreenID.APP_LIST_BACKUP_SCREEN, AndroidAppListBackupScreen.class);
        activities.put(Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN, AndroidMobileConnectLoginScreen.class);
        // The highlight preview lives in the firsthighlight package, not in android.activities.
        activities.put(Controller.ScreenID.POTD_PREVIEW_SCREEN_ID, POTDPreviewActivity.class);
        activities.put(Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID, AndroidAccountSettingsScreen.class);
        // MainBlogActivity reports BLOG_SCREEN from its own getScreenId, so this entry and the
        // activity agree on the id. The blog detail and name-editing activities report
        // UNDEFINED_SCREEN_ID and have no entry here.
        activities.put(Controller.ScreenID.BLOG_SCREEN, MainBlogActivity.class);
        activities.put(Controller.ScreenID.FAMILY_SCREEN, FamilyActivity.class);
        activities.put(Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID, AndroidMyConnectionsScreen.class);
        activities.put(Controller.ScreenID.SERVICE_VIEW_CONNECTION_SCREEN_ID, AndroidServiceViewConnectionScreen.class);
        activities.put(Controller.ScreenID.SERVICE_SETTINGS_SCREEN_ID, AndroidServiceSettingsScreen.class);
        activities.put(Controller.ScreenID.SERVICE_AUTHENTICATOR_SCREEN_ID, AndroidServiceAuthenticatorScreen.class);
        activities.put(Controller.ScreenID.PROMOTED_PLAN_SCREEN_ID, AndroidPromotedPlanScreen.class);
        activities.put(Controller.ScreenID.SUBSCRIPTION_PLAN_UPDATE_CONFIRMATION_SCREEN_ID, AndroidSubscriptionPlanUpdateConfirmationScreen.class);
        activities.put(Controller.ScreenID.SETTINGS_SCREEN_ID, AndroidSettingsScreen.class);
        // The SSO login comes from the client.sso package rather than the activities package.
        activities.put(Controller.ScreenID.SSO_LOGIN_SCREEN_ID, SSOLoginActivity.class);
        activities.put(Controller.ScreenID.ALBUM_COLLECTION_SCREEN_ID, AndroidAlbumView.class);
        activities.put(Controller.ScreenID.SELECTIVE_UPLOAD_SCREEN_ID, AndroidSourceSelectiveUploadScreen.class);
        activities.put(Controller.ScreenID.SEARCH_SCREEN_GALLERY_ID, AndroidSearchScreen.class);
        activities.put(Controller.ScreenID.LABEL_PICKER_SCREEN_ID, AndroidLabelPickerScreen.class);
        // The folders screen comes from the folders.ui package.
        activities.put(Controller.ScreenID.FOLDER_SCREEN_ID, FoldersScreen.class);
        activities.put(Controller.ScreenID.WATCHFOLDER_SELECTION_SCREEN_ID, AndroidWatchFolderSelectionScreen.class);
    }

    /**
     * Returns null for any id without an entry, for example UNDEFINED_SCREEN_ID, so callers must
     * handle null before building an intent.
     */
    public Class<? extends Activity> getScreenClass(Controller.ScreenID screenId) {
        return activities.get(screenId);
    }

    /**
     * The Activity of the blog screen, opened from the blog notices; null while none shows it.
     */
    public Class<? extends Activity> getBlogActivity() {
        // Goes through the map, so changing the BLOG_SCREEN entry in the constructor also changes
        // what this returns.
        return getScreenClass(Controller.ScreenID.BLOG_SCREEN);
    }
}
