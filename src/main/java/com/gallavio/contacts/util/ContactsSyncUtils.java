/*
 * Disables the sync adapter service component and makes the contacts of an account visible in the
 * system address book. The visibility overloads all end in the Account version: it resolves the
 * native account from the account manager, or builds one from a name and type. It checks
 * permission, then polls the Settings table for a bounded time. It then inserts a row marking
 * ungrouped contacts visible if that account has no row yet. Failures inside that method are
 * logged and swallowed.
 */
package com.gallavio.contacts.util;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Settings;

import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.work.ContactsSyncAdapterService;
import com.gallavio.util.Log;

public class ContactsSyncUtils {
    /**
     * Disables the ContactsSyncAdapterService component so the system stops using it, and
     * DONT_KILL_APP keeps the running process alive. Any Throwable is only traced, never rethrown.
     */
    public static void disableCustomContactsEditor(Context context) {
        try {
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, ContactsSyncAdapterService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Throwable e) {
            Log.trace(ContactsSync.class.getSimpleName(),
                    "Failed to disable custom contacts editor and contacts syncadapter ");
        }
    }

    /**
     * Enable the visibility of the contacts synced using the native account.
     */
    public static void enableContactVisibility(Context context) {
        // The native account lookup runs outside any try block. If it yields null, the Account
        // overload dereferences it inside its try, so that failure is logged rather than thrown.
        Account account = ContactsSync.getInstance().accountManager().getNativeAccount(context);
        enableContactVisibility(context, account);
    }

    /**
     * Enable the visibility of the contacts synced using the provided account
     * name and account type.
     */
    public static void enableContactVisibility(Context context, String accountName, String accountType) {
        enableContactVisibility(context, new Account(accountName, accountType));
    }

    /**
     * Enable the visibility of the contacts synced using the provided account.
     */
    public static void enableContactVisibility(Context context, Account account) {
        Cursor c = null;
        try {
            // Without contacts permission the provider is never queried and nothing is written.
            if (!ContactsSync.getInstance().permission().isGranted(context)) return;

            Log.trace(ContactsSyncUtils.class.getSimpleName(), () -> "Setting address book visibility");

            // Wait up to 5 seconds while the account settings are not empty
            long waitElapsed = 0;
            // Loops while Settings rows for this account type exist, checking every 500 ms until
            // 5000 ms have elapsed. That is at most ten sleeps, and the method continues either
            // way.
            while (!isAccountSettingsEmpty(
                    context,
                    account.type
            ) && waitElapsed < 5000) {
                Log.debug(ContactsSyncUtils.class.getSimpleName(), () -> "Account settings are not empty. Waiting 500ms");
                try {
                    // An interrupted sleep is swallowed and does not add to waitElapsed, so
                    // interrupts lengthen the wait.
                    Thread.sleep(500);
                    waitElapsed += 500;
                } catch (Exception e) {}
            }

            ContentResolver cr = context.getContentResolver();
            c = cr.query(ContactsContract.Settings.CONTENT_URI,
                    new String[]{Settings.UNGROUPED_VISIBLE},
                    Settings.ACCOUNT_NAME + " = ? AND " + Settings.ACCOUNT_TYPE + " = ?",
                    new String[]{account.name, account.type},
                    null);
            // A null cursor is treated like an empty one. An existing row is left unchanged, even
            // if it marks ungrouped contacts as hidden.
            if (c == null || c.getCount() == 0) {
                // No setting for this account yet, insert the new setting
                ContentValues values = new ContentValues();
                values.put(Settings.ACCOUNT_NAME, account.name);
                values.put(Settings.ACCOUNT_TYPE, account.type);
                values.put(Settings.UNGROUPED_VISIBLE, 1);
                cr.insert(ContactsContract.Settings.CONTENT_URI, values);
            }
        } catch (Exception e) {
            if (Log.isLoggable(Log.ERROR)) {
                Log.error(ContactsSyncUtils.class.getSimpleName(), e.getMessage(), e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns true when the query gives no cursor or a cursor with no rows. Only the account type
     * is matched, not the name, and any cursor obtained is closed before returning.
     */
    private static boolean isAccountSettingsEmpty(Context context, String accountType) {
        Uri uri = ContactsContract.Settings.CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, "account_type = ?", new String[]{accountType}, null);
        if (cursor == null) {
            return true;
        }
        try {
            return !cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
