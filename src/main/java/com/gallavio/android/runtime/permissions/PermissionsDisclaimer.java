/*
 * Builds and shows, through the platform DialogManager, the two permission dialogs used by
 * Permissions.Request. One is a non-cancelable disclaimer that lists the groups about to be
 * requested, and its OK button runs an action the caller supplies. The other is a non-cancelable
 * denial warning that either opens the app's system settings or closes the Activity. Texts come
 * from an AndroidLocalization built on the application context, and each dialog step may report an
 * analytics event. The Activity must also be a Screen, since both dialogs cast it to one.
 */
package com.gallavio.android.runtime.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;

import com.gallavio.analytics.Analytics;
import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.adapters.PermissionListAdapter;
import com.gallavio.androidsync.R;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show the disclaimer popup for the permission request
 */
public class PermissionsDisclaimer {

    private static final String TAG_LOG = PermissionsDisclaimer.class.getSimpleName();

    private final Activity activity;
    private final Localization localization;

    /**
     * Optional; every event send checks it for null first.
     */
    private Permissions.Analytics analytics;

    private PermissionsDisclaimer(Activity activity) {
        this.activity = activity;
        this.localization = new AndroidLocalization(activity.getApplicationContext());
    }

    public static PermissionsDisclaimer from(Activity activity) {
        return new PermissionsDisclaimer(activity);
    }

    public PermissionsDisclaimer with(Permissions.Analytics analytics) {
        this.analytics = analytics;
        return this;
    }

    /**
     * Shows the disclaimer, with runnable run when OK is pressed; no negative button is configured
     * and the dialog is not cancelable, so OK is the only configured way out.
     */
    public void show(String[] permissionsGroups, Runnable runnable) {
        // The localized app name replaces every ${APP_NAME} placeholder in the disclaimer text.
        String message = StringUtil.replaceAll(localization.getLanguage("permissions_dialog_disclaimer"),
                "${APP_NAME}",
                localization.getLanguage("app_name"));

        DialogManager dialogManager = PlatformFactory.getDialogManager();
        DialogManager.AlertDialogConfig config = new DialogManager.AlertDialogConfig();
        config.title = localization.getLanguage("permissions_dialog_title");
        config.message = message;
        config.positiveActionText = localization.getLanguage("permissions_dialog_ok");
        // The action runs first, so if it throws, the OK event is not sent.
        config.positiveActionRunnable = () -> {
            runnable.run();
            if (analytics != null) {
                Analytics.monitor.sendEvent(analytics.disclaimerRepliedOk());
            }
        };
        config.cancelable = false;
        config.customLayoutId = R.layout.custom_permission_dialog_layout;
        // Fills the custom layout's list view; any failure is logged and leaves the list unfilled
        // rather than propagating out of the dialog setup.
        config.initCustomLayoutAction = (view) -> {
            try {
                ListView listView = view.findViewById(R.id.permissions_list);
                List<PermissionListAdapter.PermissionInfo> permissionInfoList = getPermissionInfoList(permissionsGroups);
                PermissionListAdapter adapter = new PermissionListAdapter(permissionInfoList);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Error setting the permission custom dialog", e);
            }
        };
        // The cast throws ClassCastException if the Activity does not implement Screen.
        dialogManager.showAlertDialog((Screen) activity, config);
        // The shown event is sent once the show call returns, not on a user action.
        if (analytics != null) {
            Analytics.monitor.sendEvent(analytics.disclaimerShown());
        }
    }

    /**
     * Either button finishes the Activity, directly or after launching settings; the plural text
     * is chosen by the caller's flag.
     */
    public void showDeniedPermissions(boolean multiple) {
        DialogManager dialogManager = PlatformFactory.getDialogManager();
        DialogManager.AlertDialogConfig config = new DialogManager.AlertDialogConfig();
        config.message = multiple ?
                localization.getLanguage("permissions_not_granted_multiple") :
                localization.getLanguage("permissions_not_granted");
        config.positiveActionText = localization.getLanguage("permissions_dialog_denied_go_to_settings");
        config.positiveActionRunnable = () -> {
            goToSettings();
            if (analytics != null) {
                Analytics.monitor.sendEvent(analytics.warnNotGrantedRepliedOk());
            }
        };
        config.negativeActionText = localization.getLanguage("permissions_dialog_denied_no");
        config.negativeActionRunnable = () -> {
                    onNoPermission();
                    if (analytics != null) {
                        Analytics.monitor.sendEvent(analytics.warnNotGrantedRepliedKo());
                    }
                };

        config.cancelable = false;
        dialogManager.showAlertDialog((Screen) activity, config);
        if (analytics != null) {
            Analytics.monitor.sendEvent(analytics.warnNotGrantedShown());
        }
    }

    /**
     * Only groups with both an icon and a resource tag get a row, kept in input order; CALL_LOG
     * has neither, so it can be requested without appearing in the list.
     */
    private List<PermissionListAdapter.PermissionInfo> getPermissionInfoList(String[] permissionsGroups) {
        List<PermissionListAdapter.PermissionInfo> permissionsInfo = new ArrayList<>();
        for (String permissionGroup : permissionsGroups) {
            if (PERMISSION_GROUP_IMAGE.containsKey(permissionGroup) &&
                    PERMISSION_GROUP_RESOURCES_TAG.containsKey(permissionGroup)) {
                int image = PERMISSION_GROUP_IMAGE.get(permissionGroup);
                String resourcesTag = PERMISSION_GROUP_RESOURCES_TAG.get(permissionGroup);
                // Name and description are looked up by tag, so a new group needs localized
                // entries as well as entries in both maps below.
                String permissionName = localization.getLanguageWithTag("permission_name", resourcesTag);
                String permissionDescription = localization.getLanguageWithTag("permission_description", resourcesTag);

                permissionsInfo.add(new PermissionListAdapter.PermissionInfo(image, permissionName, permissionDescription));
            }
        }
        return permissionsInfo;
    }

    /**
     * Opens this app's details page in system settings as a new task, then finishes the current
     * Activity.
     */
    private void goToSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private void onNoPermission() {
        activity.finish();
    }

    /**
     * Icon per group; its keys must match PERMISSION_GROUP_RESOURCES_TAG, because
     * getPermissionInfoList only lists groups found in both.
     */
    private static final Map<String, Integer> PERMISSION_GROUP_IMAGE = new HashMap<>();

    static {
        PERMISSION_GROUP_IMAGE.put(Manifest.permission_group.STORAGE, R.drawable.permission_popup_storage);
        PERMISSION_GROUP_IMAGE.put(Manifest.permission_group.CONTACTS, R.drawable.permission_popup_contacts);
        PERMISSION_GROUP_IMAGE.put(Manifest.permission_group.SMS, R.drawable.permission_popup_sms);
    }

    /**
     * Tag used to look up each group's localized name and description strings.
     */
    private static final Map<String, String> PERMISSION_GROUP_RESOURCES_TAG = new HashMap<>();

    static {
        PERMISSION_GROUP_RESOURCES_TAG.put(Manifest.permission_group.STORAGE, "storage");
        PERMISSION_GROUP_RESOURCES_TAG.put(Manifest.permission_group.CONTACTS, "contacts");
        PERMISSION_GROUP_RESOURCES_TAG.put(Manifest.permission_group.SMS, "sms");
    }


}
