/*
 * Builds the ordered list of entries for the configuration screen from the user's feature list.
 * Each emission of the feature repository is turned into one list: the phone backup feature is
 * looked up by name, and each entry is built as a Single or Maybe. A Maybe that completes empty
 * drops its entry, and concat keeps the fixed order contacts, SMS, call log, app list, WhatsApp,
 * settings, help, privacy, about. Visibility depends on the backup feature's status, customization
 * flags and server capabilities. Each entry carries a localized title and a click listener that
 * either shows a screen through the display manager or opens the help web view or privacy page.
 */
package com.gallavio.client.controller;

import android.os.Build;
import android.view.View;

import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.dal.userfeature.IUserFeatureRepository;
import com.gallavio.dal.userfeature.UserFeature;
import com.gallavio.domain.privacy.PrivacyScreenOpener;
import com.gallavio.features.model.Feature;
import com.gallavio.util.RXUtils;
import com.gallavio.util.StringUtil;
import com.gallavio.whatsapp.IWhatsAppConfigurationPageEntryProvider;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ConfigurationScreenController {

    private final PrivacyScreenOpener privacyScreenOpener;
    /**
     * Taken from the Controller singleton once at construction and read by every screen-ID click
     * listener; showHelpScreen instead fetches its own DisplayManager at click time.
     */
    private DisplayManager displayManager;
    private IWhatsAppConfigurationPageEntryProvider whatsAppPageEntryProvider;
    private final FeaturesHelper featuresHelper;
    private final IUserFeatureRepository userFeatureRepository;

    public ConfigurationScreenController(PrivacyScreenOpener privacyScreenOpener,
                                         IWhatsAppConfigurationPageEntryProvider whatsAppPageEntryProvider,
                                         FeaturesHelper featuresHelper,
                                         IUserFeatureRepository userFeatureRepository) {
        this.privacyScreenOpener = privacyScreenOpener;
        // Requires Controller.getInstance() to already hold a display manager when this controller
        // is created.
        displayManager = Controller.getInstance().getDisplayManager();
        this.whatsAppPageEntryProvider = whatsAppPageEntryProvider;
        this.featuresHelper =  featuresHelper;
        this.userFeatureRepository = userFeatureRepository;
    }

    /**
     * Every feature list emitted by the repository yields one complete entry list. If no feature
     * carries the PHONEBACKUP name, phoneBackupFeature stays null and the SMS, call log, app list
     * and WhatsApp entries all complete empty.
     */
    public Observable<List<ConfigurationPageEntry>> getEntriesObservable() {
        return userFeatureRepository.getFeaturesObservable()
                .flatMap(features -> {
                    List<Observable<ConfigurationPageEntry>> observables = new ArrayList<>();

                    Feature phoneBackupFeature = null;

                    // Only the first feature with the matching name is used; the break stops the
                    // scan there.
                    for(Feature f : features){
                        if (f.getName().equals(UserFeature.PHONEBACKUP.getFeatureName())) {
                            phoneBackupFeature = f;
                            break;
                        }
                    }

                    // The order of these adds is the display order, because concat subscribes to
                    // each source only after the previous one completes.
                    observables.add(getContactsEntry().toObservable());
                    observables.add(getSmsEntry(phoneBackupFeature).toObservable());
                    observables.add(getCallLog(phoneBackupFeature).toObservable());
                    observables.add(getAppList(phoneBackupFeature).toObservable());
                    observables.add(getWhatsAppEntry(phoneBackupFeature).toObservable());
                    observables.add(getSettingsEntry().toObservable());
                    observables.add(getHelpEntry().toObservable());
                    observables.add(getPrivacyEntry().toObservable());
                    observables.add(getAboutEntry().toObservable());

                    // toList emits once, after all nine sources complete, and empty Maybes add
                    // nothing. For example, with backup inactive, no help URL and privacy
                    // disabled, the list is contacts, settings, about.
                    return Observable
                            .concat(observables)
                            .toList()
                            .toObservable();
                });

    }

    /**
     * Built with Single.just, so the contacts entry is present whatever the features say.
     */
    private Single<ConfigurationPageEntry> getContactsEntry() {
        return Single.just(toEntry(
                ConfigurationPageEntry.Icon.contacts,
                "type__contacts",
                Controller.ScreenID.CONTACTS_SCREEN_ID));
    }

    /**
     * Requires an active backup feature and server support for WhatsApp backup/restore; unlike the
     * SMS, call log and app list entries, the branding flag is not checked here.
     */
    private Maybe<ConfigurationPageEntry> getWhatsAppEntry(Feature phoneBackupFeature) {
        return isWhatsAppBackupObservable(phoneBackupFeature)
                .map(unused -> whatsAppPageEntryProvider.createConfigurationPageEntry());
    }

    /**
     * Present only when the backup feature is active and isPhoneBackupEnabledInBranding returns
     * true; the call log and app list entries use the same gate.
     */
    private Maybe<ConfigurationPageEntry> getSmsEntry(Feature phoneBackupFeature) {
        return isPhoneBackupObservable(phoneBackupFeature)
                .map(m -> toEntry(
                        ConfigurationPageEntry.Icon.sms,
                        "menu_sms",
                        Controller.ScreenID.SMS_BACKUP_SCREEN));

    }

    private Maybe<ConfigurationPageEntry> getCallLog(Feature phoneBackupFeature) {
        return isPhoneBackupObservable(phoneBackupFeature)
                .map(m -> toEntry(
                        ConfigurationPageEntry.Icon.call_log,
                        "menu_calllog",
                        Controller.ScreenID.CALL_LOG_BACKUP_SCREEN));
    }

    private Maybe<ConfigurationPageEntry> getAppList(Feature phoneBackupFeature) {
        return isPhoneBackupObservable(phoneBackupFeature)
                .map(m -> toEntry(
                        ConfigurationPageEntry.Icon.app_list,
                        "menu_applist",
                        Controller.ScreenID.APP_LIST_BACKUP_SCREEN)
                );
    }

    /**
     * Always present; Maybe.just never completes empty.
     */
    private Maybe<ConfigurationPageEntry> getSettingsEntry() {
        return Maybe.just(toEntry(
                ConfigurationPageEntry.Icon.settings,
                "menu_settings",
                Controller.ScreenID.SETTINGS_SCREEN_ID));
    }

    /**
     * The help URL check runs inside fromCallable when the concatenated stream reaches this
     * source. The entry uses a custom listener rather than a screen ID because the web view screen
     * needs URL, callback and title parameters.
     */
    private Maybe<ConfigurationPageEntry> getHelpEntry() {
        return Maybe.fromCallable(() ->
                StringUtil.isNotNullNorEmpty(
                        Controller.getInstance().getCustomization().getHelpFromUrl()
                )
        )
                .filter(RXUtils.FILTER_TRUE)
                .map(m -> toEntry(
                        ConfigurationPageEntry.Icon.help,
                        "menu_help",
                        v -> showHelpScreen()
                ));
    }

    /**
     * Present only when every check in isPrivacyEnabledObservable passes.
     */
    private Maybe<ConfigurationPageEntry> getPrivacyEntry() {
        return isPrivacyEnabledObservable()
                .map(m -> toEntry(
                        ConfigurationPageEntry.Icon.privacy,
                        "menu_privacy",
                        v -> showPrivacyScreen()
                ));
    }

    /**
     * Always present, opening the about screen by ID.
     */
    private Maybe<ConfigurationPageEntry> getAboutEntry() {
        return Maybe.just(toEntry(
                    ConfigurationPageEntry.Icon.about,
                    "menu_about",
                    Controller.ScreenID.ABOUT_SCREEN_ID
                ));
    }

    /**
     * The title key is resolved to localized text immediately, so the entry stores the text, not
     * the key.
     */
    private ConfigurationPageEntry toEntry(ConfigurationPageEntry.Icon icon, String titleKey, View.OnClickListener onClickListener) {
        return new ConfigurationPageEntry(icon, getString(titleKey), onClickListener);
    }

    /**
     * Wraps a screen ID into a listener. The lambda captures screenID and reads the displayManager
     * field at click time.
     */
    private ConfigurationPageEntry toEntry(ConfigurationPageEntry.Icon icon, String titleKey, Controller.ScreenID screenID) {
        return toEntry(icon, titleKey, v -> displayManager.showScreen(screenID));
    }

    /**
     * The URL and title are read when the entry is clicked, not when the list was built.
     */
    private void showPrivacyScreen() {
        String privacyUrl = Controller.getInstance().getCustomization().getPrivacyPageUrl();
        String screenTitle = Controller.getInstance().getLocalization().getLanguage("privacy_page_title");
        privacyScreenOpener.showPrivacyScreen(privacyUrl, screenTitle);
    }

    private void showHelpScreen() {
        Customization customization = Controller.getInstance().getCustomization();
        Localization loc = Controller.getInstance().getLocalization();
        DisplayManager dm = Controller.getInstance().getDisplayManager();

        // The help URL is checked again at click time; if it has become empty since the list was
        // built, the click does nothing.
        if (StringUtil.isNotNullNorEmpty(customization.getHelpFromUrl())) {
            String helpFromUrl = customization.getHelpFromUrl();
            String helpCallback = customization.getHelpCallback();
            String helpTitle = loc.getLanguage("helpscreen_title");
            Hashtable<String, String> params = new Hashtable<>();
            params.put("PARAM_URL", helpFromUrl);
            params.put("PARAM_CALLBACK", helpCallback);
            params.put("PARAM_TITLE", helpTitle);
            // The web view screen receives the URL, callback and title through the PARAM_URL,
            // PARAM_CALLBACK and PARAM_TITLE keys.
            dm.showScreen(Controller.ScreenID.WEB_VIEW_SCREEN_ID, params);
        }
    }

    private String getString(String key) {
        return Controller.getInstance().getLocalization().getLanguage(key);
    }

    /**
     * @return true if that should be possible to backup the SMS and call logs
     */
    protected boolean isPhoneBackupEnabledInBranding() {
        // Also gates the app list entry, not only SMS and call log. It is protected, so a subclass
        // can change the gate for all three entries.
        return Controller.getInstance().getCustomization().isSMSBackupEnabled();
    }

    /**
     * The checks run in order and stop at the first failure: API level at least LOLLIPOP, the
     * customization flag, a non-empty privacy URL, then server support for the web privacy page.
     * On older devices the server capability is never queried.
     */
    private Maybe<Boolean> isPrivacyEnabledObservable() {
        return Maybe.fromCallable(()->{
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            } else {
                Customization customization = Controller.getInstance().getCustomization();
                String privacyUrl = customization.getPrivacyPageUrl();
                if (!customization.isPrivacyEntryInConfigurationScreen()) {
                    return false;
                }

                if(StringUtil.isNullOrEmpty(privacyUrl)) {
                    return false;
                }

                return featuresHelper.isSupported(ServerCaps.Feature.WEB_PRIVACY_PAGE);
            }
        }).filter(RXUtils.FILTER_TRUE);
    }

    /**
     * The filter ignores the emitted value; the branding flag is consulted only when the feature
     * is active.
     */
    private Maybe<Boolean> isPhoneBackupObservable(Feature feature) {
       return isFeatureActive(feature)
               .filter(active -> isPhoneBackupEnabledInBranding());
    }

    private Maybe<Boolean> isWhatsAppBackupObservable(Feature feature) {
       return isFeatureActive(feature)
               .filter(active ->  featuresHelper.isSupported(ServerCaps.Feature.WHATSAPP_BACKUP_RESTORE));
    }

    /**
     * Emits true only for a non-null feature whose status is ACTIVE. The callers add further
     * filters, so an empty result here hides every dependent entry.
     */
    private Maybe<Boolean> isFeatureActive(Feature feature) {
        // A null result makes the Maybe complete empty
        return Maybe.fromCallable(() -> feature != null && feature.getStatus() == Feature.Status.ACTIVE ? true : null);
    }
}
