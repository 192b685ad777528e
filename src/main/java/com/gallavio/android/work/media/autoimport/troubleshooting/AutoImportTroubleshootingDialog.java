/*
 * Shows an alert dialog for each auto-import problem status that the troubleshooting model emits.
 * It throttles repeats through a per-status dismissal timestamp in the app configuration. init
 * subscribes to the model and drops statuses still inside a one-day silent period. It then
 * switches to the main thread and drops statuses while a dialog is already up. render clears the
 * matching notification and builds either the auto-import or the battery-saver dialog. The button
 * runnables either dismiss a status for a day, possibly opening the system battery-optimization
 * request, or close it for good through the model.
 */
package com.gallavio.android.work.media.autoimport.troubleshooting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.android.AndroidLocalization;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.AndroidDialogManager;
import com.gallavio.platform.DialogManager;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AutoImportTroubleshootingDialog {

    private static final String TAG_LOG = AutoImportTroubleshootingDialog.class.getName();

    /**
     * Formatted with status.toString(), so each status has its own last-dismissed timestamp.
     */
    private static final String CONF_KEY_DIALOG_LAST_DISMISSED_FORMAT =
            "AUTO_IMPORT_DIALOG_LAST_DISMISSED_%s";
    /**
     * Persisted flag that checkAndStoreBatteryOptimizationFlag sets and
     * shouldShowBatteryOptimizationsDialog reads.
     */
    private static final String CONF_KEY_BATTERY_OPTIMIZATION_FLAG_ENABLED =
            "CONF_KEY_BATTERY_OPTIMIZATION_FLAG_ENABLED";

    private static final long SILENT_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(1);

    private final Screen screen;
    /**
     * Set true once a dialog is shown and reset by every button and cancel runnable; while true,
     * further statuses are dropped.
     */
    private boolean isShown = false;

    private AutoImportTroubleshootingDialog(Screen screen) {
        this.screen = screen;
    }

    public static AutoImportTroubleshootingDialog from(Screen screen) {
        return new AutoImportTroubleshootingDialog(screen);
    }

    /**
     * The silent-period check runs before the hop to the main thread, but isShown is tested only
     * after it, on the thread where render sets it. The caller owns the returned Disposable and
     * must dispose it to stop the dialogs.
     */
    public Disposable init() {
        return AutoImportTroubleshootingModel.getInstance()
                .getTroubleShootingStatus()
                .filter(this::notInSilentPeriod)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isNotShown)
                .subscribe(this::render, RXUtils.LOG_ERROR);
    }

    private boolean isNotShown(TroubleShootingStatus ignore) {
        return !isShown;
    }

    /**
     * A status that matches neither case, such as ALL_RIGHT, still sends the check event and
     * clears its notification, but shows nothing.
     */
    private void render(TroubleShootingStatus status) {
        Analytics.monitor.sendEvent(Event.AUTOIMPORT_STATUS_CHECK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //check and save battery optimization flag
            checkAndStoreBatteryOptimizationFlag();
        }

        dismissNotification(status);
        switch (status) {
            case AUTO_IMPORT_TROUBLE:
                Analytics.monitor.sendEvent(Event.AUTOIMPORT_STATUS_ERROR);
                showAutoImportDialog();
                break;
            case BATTERY_SAVER_TROUBLE:
                showBatterySaverDialog();
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean shouldShowBatteryOptimizationsDialog() {
        String packageName = screen.getUiScreen().getApplicationContext().getPackageName();
        PowerManager pm = (PowerManager) screen.getUiScreen().getSystemService(Context.POWER_SERVICE);
        if (wasOSbatteryFlagEnabledInThePast()) {
            boolean isIgnoringBatteryOptimizations;
            if (ContextCompat.checkSelfPermission(screen.getUiScreen(),
                    Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_GRANTED) {
                isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
            } else {
                isIgnoringBatteryOptimizations = true;
            }
            return !isIgnoringBatteryOptimizations;
        } else {
            //if flag is never enabled return true
            return true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkAndStoreBatteryOptimizationFlag() {
        String packageName = screen.getUiScreen().getApplicationContext().getPackageName();
        PowerManager pm = (PowerManager) screen.getUiScreen().getSystemService(Context.POWER_SERVICE);
        if (!wasOSbatteryFlagEnabledInThePast()) {
            saveOSbatteryFlagEnabled();
        } else if (ContextCompat.checkSelfPermission(screen.getUiScreen(),
                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_GRANTED
                && pm.isIgnoringBatteryOptimizations(packageName)) {
            saveOSbatteryFlagEnabled();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showSpecialBatterySettingsDialog() {
        String packageName = screen.getUiScreen().getApplicationContext().getPackageName();
        // Opens the system request to exempt this package, addressed by a "package:" URI, from
        // battery optimizations.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
        screen.getUiScreen().startActivity(intent);
    }

    private void showAutoImportDialog() {
        Localization localization = new AndroidLocalization(screen.getUiScreen());
        DialogManager.AlertDialogConfig config = new DialogManager.AlertDialogConfig();
        config.title = localization.getLanguage("autoimport_troubleshooting_dialog_generic_title");
        // The background wording is used only on M and later when the battery-optimization request
        // would also follow dismissal.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && shouldShowBatteryOptimizationsDialog()) {
            config.message = localization.getLanguage("autoimport_troubleshooting_dialog_background_generic_message");
        } else {
            config.message = localization.getLanguage("autoimport_troubleshooting_dialog_generic_message");
        }
        config.positiveActionText = localization.getLanguage("autoimport_troubleshooting_dialog_generic_positive_action");
        config.negativeActionText = localization.getLanguage("autoimport_troubleshooting_dialog_generic_negative_action");
        config.cancelable = true;
        // Negative closes the trouble permanently through the model; positive and cancel only
        // silence it for a day.
        config.negativeActionRunnable = closeTrouble(TroubleShootingStatus.AUTO_IMPORT_TROUBLE);
        config.positiveActionRunnable = dismissTrouble(TroubleShootingStatus.AUTO_IMPORT_TROUBLE);
        config.cancelActionRunnable = dismissTrouble(TroubleShootingStatus.AUTO_IMPORT_TROUBLE);

        new AndroidDialogManager().showAlertDialog(screen, config);
        isShown = true;
    }

    private void showBatterySaverDialog() {
        Localization localization = new AndroidLocalization(screen.getUiScreen());
        DialogManager.AlertDialogConfig config = new DialogManager.AlertDialogConfig();
        config.title = localization.getLanguage("autoimport_troubleshooting_dialog_battery_saver_title");
        config.message = localization.getLanguage("autoimport_troubleshooting_dialog_battery_saver_message");
        config.positiveActionText = localization.getLanguage("autoimport_troubleshooting_dialog_battery_saver_positive_action");
        config.negativeActionText = localization.getLanguage("autoimport_troubleshooting_dialog_battery_saver_negative_action");
        config.neutralActionText = localization.getLanguage("autoimport_troubleshooting_dialog_battery_saver_neutral_action");
        config.cancelable = true;
        // Positive first silences the status and then leaves for settings; neutral and cancel only
        // silence it, and negative closes it for good.
        config.positiveActionRunnable = goToBatterySaverSettings();
        config.negativeActionRunnable = closeTrouble(TroubleShootingStatus.BATTERY_SAVER_TROUBLE);
        config.neutralActionRunnable = dismissTrouble(TroubleShootingStatus.BATTERY_SAVER_TROUBLE);
        config.cancelActionRunnable = dismissTrouble(TroubleShootingStatus.BATTERY_SAVER_TROUBLE);
        new AndroidDialogManager().showAlertDialog(screen, config);
        isShown = true;
    }

    private void dismissNotification(TroubleShootingStatus status) {
        AutoImportTroubleshootingNotification.getInstance()
                .dismissNotification(status);
    }

    private Runnable goToBatterySaverSettings() {
        return () -> {
            // The status is dismissed before navigation, so the silent period and notification
            // clearing apply even if no settings screen opens.
            dismissTrouble(TroubleShootingStatus.BATTERY_SAVER_TROUBLE).run();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                // startActivity throws when no activity handles the intent; the dedicated battery
                // saver screen is tried first, then the general settings screen.
                if (!goToBatterySaverSettingsNative()) {
                    goToBatterySaverSettingsCompat();
                }
            } else {
                goToBatterySaverSettingsCompat();
            }
        };
    }

    private boolean goToBatterySaverSettingsNative() {
        try {
            Intent batterySettings = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            screen.getUiScreen().startActivity(batterySettings);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Its result is ignored by the caller; failure to open settings is silent.
     */
    private boolean goToBatterySaverSettingsCompat() {
        try {
            Intent batterySettings = new Intent(Settings.ACTION_SETTINGS);
            screen.getUiScreen().startActivity(batterySettings);
            return true;
        } catch (Exception ignored) {
            //nothing to do here
        }

        return false;
    }

    private Runnable dismissTrouble(TroubleShootingStatus status) {
        return () -> {
            isShown = false;
            dismissNotification(status);
            // The timestamp starts the silent period. For example, after a dismissal at time T,
            // notInSilentPeriod passes this status again only once the clock is later than T +
            // 86,400,000 ms.
            saveDialogLastDismissed(status, System.currentTimeMillis());
            showOSDialogIfNeeded(status);
        };
    }

    private void showOSDialogIfNeeded(TroubleShootingStatus status) {
        // The system battery-optimization request follows only the auto-import dialog, never the
        // battery-saver one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                status == TroubleShootingStatus.AUTO_IMPORT_TROUBLE && shouldShowBatteryOptimizationsDialog()) {
            showSpecialBatterySettingsDialog();
            Analytics.monitor.sendEvent(Event.AUTOIMPORT_STATUS_ERROR_SHOWING_SYSTEM_SCREEN);
        }
    }

    private Runnable closeTrouble(TroubleShootingStatus status) {
        return () -> {
            // Closing does not save a dismissal time; the model persists the closed status and
            // stops emitting it.
            isShown = false;
            AutoImportTroubleshootingModel.getInstance()
                    .closeTrouble(status);
        };
    }

    public static void resetDialogLastDismissed(TroubleShootingStatus status) {
        // Writing 0 makes notInSilentPeriod treat the status as never dismissed.
        saveDialogLastDismissed(status, 0L);
    }

    private static void saveDialogLastDismissed(TroubleShootingStatus status, long time) {
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.saveLongKey(String.format(CONF_KEY_DIALOG_LAST_DISMISSED_FORMAT, status.toString()), time);
        configuration.save();
    }

    private boolean notInSilentPeriod(TroubleShootingStatus status) {
        Configuration configuration = Controller.getInstance().getConfiguration();
        long lastDismissed =
                configuration.loadLongKey(String.format(CONF_KEY_DIALOG_LAST_DISMISSED_FORMAT, status.toString()), -1);
        // The default -1 and the reset value 0 both pass. At exactly the stored time plus one day,
        // the strict comparison still blocks the status.
        return lastDismissed <= 0 || lastDismissed + SILENT_PERIOD_MILLIS < System.currentTimeMillis();
    }

    private static void saveOSbatteryFlagEnabled() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.saveBooleanKey(CONF_KEY_BATTERY_OPTIMIZATION_FLAG_ENABLED, true);
        configuration.save();
    }

    private boolean wasOSbatteryFlagEnabledInThePast() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        return configuration.loadBooleanKey(CONF_KEY_BATTERY_OPTIMIZATION_FLAG_ENABLED, false);
    }
}
