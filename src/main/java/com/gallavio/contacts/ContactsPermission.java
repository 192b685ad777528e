package com.gallavio.contacts;

import android.content.Context;

/**
 * Whether the app may read and write the device's contacts.
 */
public interface ContactsPermission {

    boolean isGranted(Context context);
}
