/*
 * Runs ContactsSyncEngine end to end on Robolectric. setUp boots the app through its splash
 * screen, grants contact permissions, installs a ContactsProvider and starts a SapiServer with one
 * account, then writes that server's sync URL and credentials into the saved Configuration. The
 * test syncs a phone contact up, deletes it on the phone, resets the plugin's anchor and syncs
 * down again, checking the server's vCards and the phone's display names.
 */
package com.gallavio.contacts.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.functional.Optional;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.ContactsProvider;
import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncEngineTest {

    private SapiServer server;
    private Application app;
    private ContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        // Building the splash activity and idling the main looper lets startup run before
        // Controller and ContactsSync are used.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        app = RuntimeEnvironment.getApplication();
        // Both contact permissions are granted so the engine may read and write the phone's
        // contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        contacts = ContactsProvider.install();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        // The sync endpoint is the server's base URL followed by /sync.
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        configuration.save();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test gets its own.
        server.stop();
    }

    private List<String> phoneNames() {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the cursor; each row's only column is a display name, kept in
        // the provider's order.
        try (Cursor cursor = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /**
     * A contact saved on the phone reaches the account on the server; the phone loses it, the
     * anchor is reset (the next sync is a slow one) and the contact comes back, once.
     */
    @Test
    public void aContactOnThePhoneReachesTheServerAndComesBackAfterAReset() {
        ContactsSyncEngine engine = new ContactsSyncEngine(app);
        // With no sync run yet, the engine reports that a sync is required.
        assertTrue(engine.isSyncRequired(false));
        Account account = ContactsSync.getInstance().accountManager().getNativeAccount(app);
        // The contact goes under the app's own native account; the returned raw contact id is used
        // for the deletion below.
        long id = contacts.addContact(account, "Ada Lovelace", "+44 555 0100");

        assertFalse("the first sync did not complete", engine.sync(Optional.empty()));
        // The server holds the contact as one vCard 2.1 with CRLF line ends, carrying only the
        // name and phone.
        assertEquals(Collections.singletonList("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ada Lovelace\r\nTEL:+44 555 0100\r\n"
                + "END:VCARD\r\n"), server.getSyncML().getContacts("demo"));
        // With true passed, the engine no longer asks for a sync once the contact has been sent.
        assertFalse("a synced contact is still a local change", engine.isSyncRequired(true));

        // CALLER_IS_SYNCADAPTER=true makes the provider remove the raw contact outright instead of
        // only marking it deleted, so the phone really loses it.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), "_id = " + id, null);
        assertEquals(Collections.emptyList(), phoneNames());
        ContactsSync.getInstance().plugin().reset();
        engine.sync(Optional.empty());

        // The contact is back on the phone from the server's copy.
        assertEquals(Collections.singletonList("Ada Lovelace"), phoneNames());
        // A second sync must not duplicate it: still one name on the phone and one vCard on the
        // server.
        engine.sync(Optional.empty());
        assertEquals(Collections.singletonList("Ada Lovelace"), phoneNames());
        assertEquals(1, server.getSyncML().getContacts("demo").size());
    }
}
