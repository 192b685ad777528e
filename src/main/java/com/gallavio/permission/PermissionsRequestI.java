package com.gallavio.permission;

/**
 * Asks the user for the runtime permissions of a group. Each method returns true when a request
 * was shown, false when the permissions were already granted.
 */
public interface PermissionsRequestI {

    boolean requestStoragePermission();

    boolean requestContactsPermission();

    boolean requestSmsPermission();

    boolean requestCallLogPermission();
}
