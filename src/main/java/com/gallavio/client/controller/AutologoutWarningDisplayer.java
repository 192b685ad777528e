/*
 * Shows a one-button alert on the given screen that explains why the session ended: invalid
 * credentials, a disabled user or a deleted user. Pressing OK clears the matching pending flags in
 * the Configuration and saves it. Each public method builds its localized message and hands it,
 * with its clearing action, to show.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.StringUtil;

/**
 * Tells the user, on the first screen after a forced logout, why the last session ended. The
 * pending flag is cleared once the user has seen the message.
 */
public class AutologoutWarningDisplayer {

    private AutologoutWarningDisplayer() {
    }

    public static void invalidCredentials(Controller controller, Screen screen) {
        Configuration configuration = controller.getConfiguration();
        show(controller, screen, controller.getLocalization().getLanguage("notification_invalid_credentials"), () -> {
            // Both forced-logout flags are reset and saved only in the OK callback, not when the
            // dialog is shown.
            configuration.setOauth2ForcedToLogout(false);
            configuration.setForceLogoutWarning(false);
            configuration.save();
        });
    }

    public static void userDisabled(Controller controller, Screen screen) {
        Configuration configuration = controller.getConfiguration();
        // OAuth2 accounts get their own wording of the disabled-user message.
        String key = configuration.getCredentialsProvider().isOAuth2Credentials()
                ? "status_user_disabled_on_login_oauth" : "status_user_disabled_on_login";
        show(controller, screen, withAppName(controller.getLocalization(), key), () -> {
            configuration.setUserDisabledDialog(false);
            configuration.save();
        });
    }

    public static void userDeleted(Controller controller, Screen screen) {
        Configuration configuration = controller.getConfiguration();
        show(controller, screen, withAppName(controller.getLocalization(), "status_user_deleted_on_login"), () -> {
            configuration.setUserDeletedDialog(false);
            configuration.save();
        });
    }

    private static String withAppName(Localization localization, String key) {
        // Every ${APP_NAME} placeholder in the localized text is replaced with the localized
        // app_name string.
        return StringUtil.replaceAll(localization.getLanguage(key), "${APP_NAME}", localization.getLanguage("app_name"));
    }

    private static void show(Controller controller, Screen screen, String message, Runnable onOk) {
        // The title is null, and the single button uses the localized dialog_ok label and runs
        // onOk when pressed.
        PlatformFactory.getDialogManager().showAlertDialog(screen, null, message,
                controller.getLocalization().getLanguage("dialog_ok"), onOk);
    }
}
