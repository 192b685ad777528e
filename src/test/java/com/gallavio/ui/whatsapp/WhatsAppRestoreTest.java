/*
 * Restores a chats backup from the account into WhatsApp's folder on external storage. The test
 * builds a zip holding one database entry, uploads it as the server item named
 * CHATS_BACKUP_FILE_NAME, refreshes the files plugin until the item appears, and writes a database
 * file with different content locally. It then drives WhatsAppScreen, WhatsAppActionScreen and
 * AndroidPickItemsFromSource by hand, relays the picker's result back to the restore screen, and
 * checks the completion toast and that the local file now holds the backup's content.
 */
package com.gallavio.ui.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallavio.android.activities.AndroidPickItemsFromSource;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.whatsapp.WhatsAppFileSystemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppRestoreTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A chats backup kept in the account comes back into WhatsApp's folder from the restore
     * screen: the backup picked among the files is downloaded from the server, checked and
     * extracted over the chats database.
     */
    @Test
    public void aBackupOnTheServerIsRestoredIntoWhatsAppsFolder() throws Exception {
        server = TestAccount.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream chatsBackup = new ByteArrayOutputStream();
        // try-with-resources closes the zip so its central directory is written before toByteArray
        // reads the bytes; without closing, the bytes would not form a readable archive.
        try (ZipOutputStream zip = new ZipOutputStream(chatsBackup)) {
            // The entry path under Databases/ is the same path as the local file written below, so
            // extraction overwrites that file.
            zip.putNextEntry(new ZipEntry("Databases/msgstore.db.crypt14"));
            zip.write("chats".getBytes(StandardCharsets.UTF_8));
        }
        long id = server.addItem("demo", WhatsAppFileSystemInfo.CHATS_BACKUP_FILE_NAME, "file");
        server.setItemContent("demo", id, chatsBackup.toByteArray());
        // Refreshing the files plugin brings the server item into its metadata table, which the
        // settle condition below polls.
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {RefreshablePluginManager.FILES_ID}, false);
        assertTrue("the backup did not come in from the account", TestAccount.settle(() ->
                MediaMetadataUtils.findItemWithValue("name", WhatsAppFileSystemInfo.CHATS_BACKUP_FILE_NAME,
                        CompositionRoot.getFilesRefreshablePlugin().getMetadataTable()) != null));
        File database = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Databases/msgstore.db.crypt14");
        database.getParentFile().mkdirs();
        // The local database starts with different content, so reading "chats" at the end proves
        // the file was overwritten.
        Files.write(database.toPath(), "other chats".getBytes(StandardCharsets.UTF_8));

        Activity screen = Robolectric.buildActivity(WhatsAppScreen.class).setup().get();
        screen.findViewById(R.id.whatsapp_restore_button).performClick();
        // The restore button starts WhatsAppActionScreen for a result, and its intent is reused to
        // build that screen.
        Intent action = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity restore = Robolectric.buildActivity(WhatsAppActionScreen.class, action).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        restore.findViewById(R.id.whatsapp_action_restore_start_button).performClick();
        // Pressing start opens the backup picker for a result; pick keeps the intent needed to
        // return the result later.
        ShadowActivity.IntentForResult pick = shadowOf(restore).getNextStartedActivityForResult();
        assertNotNull("the restore screen opened no backup picker", pick);
        AndroidPickItemsFromSource picker = Robolectric.buildActivity(AndroidPickItemsFromSource.class, pick.intent)
                .setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Idling lets the list fill its rows before the first one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is taken to be the uploaded backup.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The selection is confirmed through the options menu item with id 1, after which the
        // picker's result code and intent are read.
        picker.onOptionsItemSelected(new RoboMenuItem(1));
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered to the restore screen by hand.
        shadowOf(restore).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertTrue("the restore did not end", TestAccount.settle(restore::isFinishing));
        assertEquals(app.getString(R.string.whatsapp_restore_completed), ShadowToast.getTextOfLatestToast());
        // The file must hold exactly the zip entry's bytes, not the earlier local content.
        assertEquals("chats", new String(Files.readAllBytes(database.toPath()), StandardCharsets.UTF_8));
    }
}
