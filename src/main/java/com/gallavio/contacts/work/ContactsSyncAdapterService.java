package com.gallavio.contacts.work;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.gallavio.contacts.ContactsSync;

/**
 * The contacts sync adapter the system binds to. A sync the system requests for the app's account
 * is handed to the contacts sync scheduler as a single sync.
 */
public class ContactsSyncAdapterService extends Service {

    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new SyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    private static class SyncAdapter extends AbstractThreadedSyncAdapter {

        SyncAdapter(Context context) {
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient provider, SyncResult syncResult) {
            if (ContactsSync.getInstance().scheduler() != null) {
                ContactsSync.getInstance().scheduler().trySchedule(true);
            }
        }
    }
}
