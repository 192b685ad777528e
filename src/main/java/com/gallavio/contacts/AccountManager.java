package com.gallavio.contacts;

import android.accounts.Account;
import android.content.Context;

/**
 * The device account the synced contacts are stored under.
 */
public interface AccountManager {

    /**
     * The app's account on the device, or null when there is none.
     */
    Account getNativeAccount(Context context);

    /**
     * Adds the app's account under the given name; null when it cannot be added.
     */
    Account addNewGallavioAccount(Context context, String accountName);
}
