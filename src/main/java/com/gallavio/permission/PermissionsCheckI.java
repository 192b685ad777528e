package com.gallavio.permission;

/**
 * Reads whether the runtime permissions of a group are granted, without asking for them.
 */
public interface PermissionsCheckI {

    boolean isContactsPermissionGranted();

    boolean isStoragePermissionGranted();

    boolean isCallLogPermissionGranted();

    boolean isSmsPermissionGranted();
}
