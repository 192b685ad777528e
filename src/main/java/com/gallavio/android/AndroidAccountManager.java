package com.gallavio.android;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.gallavio.contacts.ContactsSync;

/**
 * The app's account on the device, through the account manager the contacts sync was given. When
 * the sign-in screen was opened by the system's "add account" page, that page is answered too.
 */
public class AndroidAccountManager {

    /**
     * The app's account on the device, or null when there is none.
     */
    public static Account getNativeAccount(Context context) {
        return ContactsSync.getInstance().accountManager().getNativeAccount(context);
    }

    /**
     * Adds the app's account under accountName. If authenticatorActivity was started by the
     * system to add an account, the system gets the new account (or an error) as its answer.
     *
     * @return the account added, or null when it could not be added
     */
    public static Account addNewGallavioAccount(Context context, String accountName, Activity authenticatorActivity) {
        Account account = ContactsSync.getInstance().accountManager().addNewGallavioAccount(context, accountName);
        AccountAuthenticatorResponse response = authenticatorActivity.getIntent()
                .getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            if (account != null) {
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_BAD_REQUEST, "The account could not be added");
            }
        }
        return account;
    }
}
