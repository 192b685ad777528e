/*
 * Maps Android permission groups to the concrete permissions they stand for, and uses that table
 * to check, request and report runtime permissions. Request drops groups that are already fully
 * granted. It then either asks the system directly, or first shows a PermissionsDisclaimer whose
 * OK button runs the request, or shows a denial warning instead. Check answers grant questions for
 * any Context, and Request uses it for its filtering. Both share the static
 * PERMISSIONS_FROM_GROUPS table; groups missing from it expand to no permissions, so a check
 * naming only such groups reports granted.
 */
package com.gallavio.android.runtime.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gallavio.analytics.constants.Event;
import com.gallavio.permission.PermissionsCheckI;
import com.gallavio.permission.PermissionsRequestI;
import com.gallavio.util.Log;
import com.gallavio.util.Pair;
import com.gallavio.util.StringUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Permissions {

    private static final String TAG_LOG = "Permissions";

    /**
     * Fluent builder bound to one Activity: create it with from, optionally chain with and
     * ifAlreadyGrantedCall, then call a request or warn method. The Activity serves both for grant
     * checks and as the target of the system request and dialogs.
     */
    public static class Request implements PermissionsRequestI {
        private final Activity activity;

        /**
         * Run synchronously by request and requestWithDisclaimer when every requested group is
         * already granted; when null, nothing runs.
         */
        private Runnable alreadyGrantedRunnable;
        /**
         * Optional; when null, no analytics events are sent here or by the PermissionsDisclaimer
         * it is handed to.
         */
        private Analytics analytics;

        public static Request from(Activity activity) {
            return new Request(activity);
        }

        private Request(Activity activity) {
            this.activity = activity;
        }

        public Request with(Analytics analytics) {
            this.analytics = analytics;
            return this;
        }

        public Request ifAlreadyGrantedCall(Runnable alreadyGrantedRunnable) {
            this.alreadyGrantedRunnable = alreadyGrantedRunnable;
            return this;
        }

        /**
         * Request runtime permissions
         *
         * @param permissionsGroups is one or more {@link android.Manifest.permission_group}
         * @return true if some permissions were requested, false otherwise.
         * <p>
         * If all permissions are already granted will invoke the callback passed in {@link Request#ifAlreadyGrantedCall(Runnable)}
         */
        public boolean request(String... permissionsGroups) {
            // Only groups with at least one mapped permission still denied survive, so with
            // CONTACTS granted and SMS denied, request(CONTACTS, SMS) continues with just SMS.
            String[] notGrantedPermissionGroups = filterNotGranted(permissionsGroups);
            if (notGrantedPermissionGroups.length == 0) {
                if (alreadyGrantedRunnable != null) {
                    alreadyGrantedRunnable.run();
                }
                return false;
            }

            // Expands each remaining group into all of its mapped permissions, including any
            // already granted inside that group.
            List<String> permissions = new ArrayList<>();
            for (String permissionGroup : notGrantedPermissionGroups) {
                if (PERMISSIONS_FROM_GROUPS.containsKey(permissionGroup)) {
                    permissions.addAll(Arrays.asList(PERMISSIONS_FROM_GROUPS.get(permissionGroup)));
                }
            }

            // Groups that map to nothing lead here, returning false so no empty system request is
            // made.
            if (permissions.isEmpty()) {
                return false;
            }

            Log.info(TAG_LOG, () -> String.format("Request permissions for (%s) from activity %s", StringUtil.join(permissions, ", "), activity.getLocalClassName()));
            // Request code 0 is fixed, so the Activity's onRequestPermissionsResult sees
            // requestCode 0 whatever groups were asked for.
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 0);
            return true;
        }

        @Override
        public boolean requestStoragePermission() {
            return request(Manifest.permission_group.STORAGE);
        }

        @Override
        public boolean requestContactsPermission() {
            return request(Manifest.permission_group.CONTACTS);
        }

        @Override
        public boolean requestSmsPermission() {
            return request(Manifest.permission_group.SMS);
        }

        @Override
        public boolean requestCallLogPermission() {
            return request(Manifest.permission_group.CALL_LOG);
        }

        /**
         * Like request, but when something is missing it first shows the disclaimer and defers the
         * system request to that dialog's OK button. Returns true as soon as the dialog is shown,
         * before the user answers.
         */
        public boolean requestWithDisclaimer(String... permissionsGroups) {
            String[] notGrantedPermissionGroups = filterNotGranted(permissionsGroups);
            if (notGrantedPermissionGroups.length == 0) {
                if (alreadyGrantedRunnable != null) {
                    alreadyGrantedRunnable.run();
                }
                return false;
            }

            // The deferred request call filters the groups again at click time, so a group granted
            // in the meantime is not asked for again, and the already-granted runnable runs if all
            // became granted.
            PermissionsDisclaimer.from(activity)
                    .with(analytics)
                    .show(
                            notGrantedPermissionGroups,
                            () -> request(notGrantedPermissionGroups));
            return true;
        }

        /**
         * Show the warning popup if one or more permissions are not granted.
         *
         * @return true if at least one of the permissions is not granted, false otherwise
         */
        public boolean warnIfNotGranted(String... permissionsGroups) {
            if (!isGranted(permissionsGroups)) {
                Log.info(TAG_LOG, () -> "One of the following permissions groups are not granted. Going to show the warning popup: " + StringUtil.join(Arrays.asList(permissionsGroups), ", "));
                // The multiple flag counts the groups passed, not the ones missing:
                // warnIfNotGranted(CONTACTS, SMS) with only SMS denied still shows the plural
                // message.
                warnNotGranted(permissionsGroups.length > 1);
                return true;
            }
            // The all-granted event is sent only on this path, not from request.
            if (analytics != null) {
                com.gallavio.analytics.Analytics.monitor.sendEvent(analytics.allPermissionsGranted());
            }
            return false;
        }

        public void warnNotGranted(boolean multiple) {
            PermissionsDisclaimer.from(activity)
                    .with(analytics)
                    .showDeniedPermissions(multiple);
        }

        /**
         * Checks each group on its own, keeping the caller's order; duplicate groups in the input
         * stay duplicated.
         */
        private String[] filterNotGranted(String... permissionsGroups) {
            List<String> notGrantedPermissionList = new ArrayList<>();
            for (String permissionGroup : permissionsGroups) {
                if (!Check.from(activity).isGranted(permissionGroup)) {
                    notGrantedPermissionList.add(permissionGroup);
                }
            }
            return notGrantedPermissionList.toArray(new String[notGrantedPermissionList.size()]);
        }

        private void onExitFromDisclaimer() {
            activity.finish();
        }

        private boolean isGranted(String... permissionsGroups) {
            return Check.from(activity).isGranted(permissionsGroups);
        }
    }

    /**
     * Grant checker over a Context with no state of its own; each call reads the current system
     * state, so results are not cached.
     */
    public static class Check implements PermissionsCheckI {

        private final Context context;

        public static Check from(Context context) {
            return new Check(context);
        }

        private Check(Context context) {
            this.context = context;
        }

        /**
         * Checks if the permission are granted. If one of the permissions is not granted, then the method returns false
         *
         * @param permissionsGroups on of the  {@link android.Manifest.permission_group}s
         * @return true if the permission are granted, false otherwise.
         */
        public boolean isGranted(String... permissionsGroups) {
            // One denied permission across all groups makes the answer false. Unmapped groups
            // contribute no permissions, and an empty argument list returns true.
            for (String permission : getPermissionsFrom(permissionsGroups)) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isContactsPermissionGranted() {
            return isGranted(Manifest.permission_group.CONTACTS);
        }

        @Override
        public boolean isStoragePermissionGranted() {
            return isGranted(Manifest.permission_group.STORAGE);
        }

        @Override
        public boolean isCallLogPermissionGranted() {
            return isGranted(Manifest.permission_group.CALL_LOG);
        }

        @Override
        public boolean isSmsPermissionGranted() {
            return isGranted(Manifest.permission_group.SMS);
        }

    }


    /**
     * Group name to the permissions it stands for; filled once in the static block and only read
     * afterwards. CONTACTS, SMS, STORAGE and CALL_LOG are the groups known here.
     */
    private static final Map<String, String[]> PERMISSIONS_FROM_GROUPS = new HashMap<>();

    static {
        PERMISSIONS_FROM_GROUPS.put(Manifest.permission_group.CONTACTS, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS});
        PERMISSIONS_FROM_GROUPS.put(Manifest.permission_group.SMS, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS});
        PERMISSIONS_FROM_GROUPS.put(Manifest.permission_group.STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        PERMISSIONS_FROM_GROUPS.put(Manifest.permission_group.CALL_LOG, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG});
    }

    /**
     * Concatenates the mapped permissions of the given groups in order, skipping unknown groups; a
     * group passed twice yields its permissions twice.
     */
    private static String[] getPermissionsFrom(String... permissionsGroups) {
        List<String> permissions = new ArrayList<>();
        for (String permissionGroup : permissionsGroups) {
            if (PERMISSIONS_FROM_GROUPS.containsKey(permissionGroup)) {
                permissions.addAll(Arrays.asList(PERMISSIONS_FROM_GROUPS.get(permissionGroup)));
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * @return A list of Pair with
     * - First: permission group
     * - Second: true if the permission group has been granted, false otherwise
     */
    public static List<Pair<String, Boolean>> listAllPermissionGroup(Context context) {
        // Runs on the calling thread because no scheduler is set, and blockingGet waits for the
        // whole list. The order follows the HashMap key set, which is unspecified.
        return Observable.fromIterable(PERMISSIONS_FROM_GROUPS.keySet())
                .filter(permission -> isPermissionGroupRequiredInManifest(permission, context))
                .map(permission -> new Pair<>(permission, Check.from(context).isGranted(permission)))
                .toList()
                .blockingGet();
    }

    /**
     * A group counts as declared only if every one of its permissions is among the manifest's
     * requested permissions; declaring READ_CONTACTS without WRITE_CONTACTS drops CONTACTS from
     * the list.
     */
    private static boolean isPermissionGroupRequiredInManifest(String permissionGroupName, Context context) {
        try {
            String[] permissions = PERMISSIONS_FROM_GROUPS.get(permissionGroupName);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null && packageInfo.requestedPermissions != null) {
                return Arrays.asList(packageInfo.requestedPermissions).containsAll(Arrays.asList(permissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // When the package info or its permission list is unavailable, or the package is not
        // found, the group is treated as declared and kept.
        return true;
    }

    /**
     * Caller-supplied factory for the Event objects sent through Analytics.monitor at each step of
     * the disclaimer and denial dialogs, and when all permissions are found granted.
     */
    public interface Analytics {
        Event disclaimerShown();

        Event disclaimerRepliedOk();

        Event disclaimerRepliedKo();

        Event allPermissionsGranted();

        Event warnNotGrantedShown();

        Event warnNotGrantedRepliedOk();

        Event warnNotGrantedRepliedKo();
    }
}
