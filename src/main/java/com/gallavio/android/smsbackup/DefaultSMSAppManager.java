/*
 * Asks the user to make this app the default SMS handler. When SMS backup is enabled and the app
 * already holds that role, it prompts the user to hand the role back. Below Android Q it fires the
 * Telephony change-default intent. From Q on it uses the RoleManager SMS role request, or opens
 * the app details settings page. Every launch goes through startActivityForResult on the held
 * activity, with request code 2 when asking for the role and 3 when restoring, so the activity's
 * result handler can tell the two flows apart.
 */
package com.gallavio.android.smsbackup;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.localization.LocalizationUtils;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.PlatformFactory;

public class DefaultSMSAppManager {

    private Activity activity;

    /**
     * These codes are what the hosting activity must match in its result callback, so the two
     * values must stay distinct.
     */
    public static final int CHANGE_DEFAULT_APP_REQUEST_CODE = 2;
    public static final int RESTORE_DEFAULT_APP_REQUEST_CODE = 3;

    public DefaultSMSAppManager(Activity activity) {
        this.activity = activity;
    }

    public boolean isDefaultSMSApplication() {
        // equals is called on this app's own package name, so a null default SMS package gives
        // false rather than an exception.
        return getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(activity));
    }

    public void showChangeSMSAppDisclamer() {
        showChangeSMSAppDisclamer(getPackageName());
    }

    /**
     * Branches on API level because the pre-Q change-default intent carries an explicit package
     * name, while the Q role request always targets the calling app, so packageName has no effect
     * from Q on.
     */
    public void showChangeSMSAppDisclamer(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            showChangeSMSAppDisclamerPreQ(packageName);
        } else {
            showChangeSMSAppDisclamerPostQ();
        }
    }

    private void showChangeSMSAppDisclamerPostQ() {
        // ROLE_SERVICE exists only from Android Q, which is why this method is reached only
        // through the SDK check above.
        RoleManager roleManager = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
        activity.startActivityForResult(intent, CHANGE_DEFAULT_APP_REQUEST_CODE);
    }

    private void showChangeSMSAppDisclamerPreQ(String packageName) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
        activity.startActivityForResult(intent, CHANGE_DEFAULT_APP_REQUEST_CODE);
    }

    public void checkAndRestoreDefaultSMSApplication() {
        boolean enabled = Controller.getInstance().getCustomization().isSMSBackupEnabled();
        // Prompts only when both conditions hold; for example, with backup enabled but another app
        // as the default SMS handler, no dialog is shown.
        if (enabled && isDefaultSMSApplication()) {
            showRestoreDefaultDialog();
        }
    }

    private void showRestoreDefaultDialog() {
        Localization loc = Controller.getInstance().getLocalization();
        // A separate Q message is chosen because from Q the positive action opens the app details
        // settings instead of the change-default intent.
        String msg = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q?
                LocalizationUtils.getMessageWithAppName(loc, "change_default_sms_application") :
                LocalizationUtils.getMessageWithAppName(loc, "change_default_sms_application_post_q");
        String actionLabel = loc.getLanguage("change_default_sms_application_positive_action");

        // Only a positive action is passed: no negative button.
        PlatformFactory.getDialogManager().showAlertDialog((Screen) activity, null, msg, actionLabel, () -> handleDialogAction());
    }

    private void handleDialogAction() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            handleDialogActionPreQ();
        } else {
            handleDialogActionPostQ();
        }
    }

    private void handleDialogActionPostQ() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI with this app's package name makes the settings screen open this app's
        // own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, RESTORE_DEFAULT_APP_REQUEST_CODE);
    }

    private void handleDialogActionPreQ() {
        // Unlike the pre-Q request in showChangeSMSAppDisclamerPreQ, no EXTRA_PACKAGE_NAME is
        // added, so this request does not name this app.
        Intent changeDefaultSMSIntent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        activity.startActivityForResult(changeDefaultSMSIntent, RESTORE_DEFAULT_APP_REQUEST_CODE);
    }

    private String getPackageName() {
        return activity.getPackageName();
    }
}
