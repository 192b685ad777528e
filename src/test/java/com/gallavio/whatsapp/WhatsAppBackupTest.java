/*
 * Runs the WhatsApp backup and restore path on temporary folders. setUp builds an
 * IWhatsAppFileSystemInfo that puts the WhatsApp, Databases and Media folders under one temp
 * folder and all backup files under another. It also builds one WhatsAppZipHandler, shared by the
 * backup engines, the restore steps and the JSON-backed restore info. The first test backs up
 * media, then chats, deletes the originals and restores them. The others check that wrong or
 * missing backups are refused and that the view model reports a failed backup.
 */
package com.gallavio.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallavio.json.JsonParserImpl;
import com.gallavio.util.FileAdapter;
import com.gallavio.whatsapp.backup.WhatsAppChatsBackupEngine;
import com.gallavio.whatsapp.backup.WhatsAppMediaBackupEngine;
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo;
import com.gallavio.whatsapp.ui.WhatsAppViewIntent;
import com.gallavio.whatsapp.ui.WhatsAppViewModel;
import com.gallavio.whatsapp.ui.WhatsAppViewState;
import com.gallavio.whatsapp.util.WhatsAppBackupVerifier;
import com.gallavio.whatsapp.util.WhatsAppZipHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppBackupTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File whatsApp;
    private File backups;
    private IWhatsAppFileSystemInfo info;
    private WhatsAppZipHandler zipHandler;

    @Before
    public void setUp() throws IOException {
        whatsApp = temp.newFolder("WhatsApp");
        backups = temp.newFolder("backups");
        info = new IWhatsAppFileSystemInfo() {
            public File getWhatsAppFolder() { return whatsApp; }
            public File getDatabasesFolder() { return new File(whatsApp, "Databases"); }
            public File getMediaFolder() { return new File(whatsApp, "Media"); }
            public File getBackupFolder() { return backups; }
            public String getOmhTextBackupPath() { return new File(backups, "chats.wabk").getPath(); }
            // Availability depends only on whether Databases is a directory, so a test that never
            // writes a database sees WhatsApp as missing.
            public boolean isWhatsAppAvailable() { return getDatabasesFolder().isDirectory(); }
            public Long getDatabaseLastModificationDate() { return null; }
            // Media backups are looked up by file name inside the backups folder; the restore
            // below rebuilds a path this way from a name stored in the chats backup.
            public String getMediaBackupPath(String fileName) { return new File(backups, fileName).getPath(); }
        };
        zipHandler = new WhatsAppZipHandler(info, JsonParserImpl.Companion.getNewInstance());
    }

    private static void write(File file, String text) throws IOException {
        // Creates nested parents such as "Media/WhatsApp Images" before the write, which would
        // otherwise fail.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void backupThenRestoreBringsBackChatsAndMediaNamedByTheChatsBackup() throws IOException {
        write(new File(whatsApp, "Databases/msgstore.db.crypt14"), "chats");
        write(new File(whatsApp, "Media/WhatsApp Images/IMG-1.jpg"), "image");

        // Media goes first because the chats backup takes the list of media backups. The media
        // folder "WhatsApp Images" becomes the file media_WhatsApp_Images.wabk.
        List<FileAdapter> media = new WhatsAppMediaBackupEngine(info, zipHandler).backup().blockingGet();
        FileAdapter chats = new WhatsAppChatsBackupEngine(info, zipHandler).backup(media).blockingGet();
        assertEquals("media_WhatsApp_Images.wabk", media.get(0).getName());
        assertEquals("chats.wabk", chats.getName());

        // The phone loses its WhatsApp folder; the backups bring it back.
        new File(whatsApp, "Databases/msgstore.db.crypt14").delete();
        new File(whatsApp, "Media/WhatsApp Images/IMG-1.jpg").delete();
        WhatsAppBackupVerifier verifier = new WhatsAppBackupVerifier(info);
        // The chats backup is checked before anything is read from it or unzipped.
        verifier.verifyChatsBackup(chats);
        // The restore info read from the chats backup names the media backups to fetch, here
        // exactly the one made above.
        WhatsAppMediaRestoreInfo restoreInfo = zipHandler.getMediaRestoreInfo(chats).blockingGet();
        assertEquals(Collections.singletonList("media_WhatsApp_Images.wabk"), restoreInfo.getFileNames());
        // Unzipping the chats backup puts msgstore.db.crypt14 back into Databases.
        zipHandler.unzip(chats);
        FileAdapter mediaBackup = new FileAdapter(info.getMediaBackupPath(restoreInfo.getFileNames().get(0)));
        verifier.verifyMediaBackup(mediaBackup);
        // The media backup is verified and unzipped separately, restoring IMG-1.jpg.
        zipHandler.unzip(mediaBackup);

        assertEquals("chats", read(new File(whatsApp, "Databases/msgstore.db.crypt14")));
        assertEquals("image", read(new File(whatsApp, "Media/WhatsApp Images/IMG-1.jpg")));
        // The restore info entry is not left behind in the WhatsApp folder.
        assertFalse(new File(whatsApp, WhatsAppZipHandler.MEDIA_RESTORE_INFO_ENTRY).exists());
    }

    @Test
    public void backupsWithoutChatsAreRefused() throws IOException {
        // No chats database: the chats backup fails.
        Throwable error = new WhatsAppChatsBackupEngine(info, zipHandler)
                .backup(Collections.emptyList()).test().errors().get(0);
        assertTrue(error instanceof FileNotFoundException);

        // A media backup is no chats backup.
        write(new File(whatsApp, "Media/WhatsApp Video/VID-1.mp4"), "video");
        FileAdapter media = new WhatsAppMediaBackupEngine(info, zipHandler).backup().blockingGet().get(0);
        try {
            // A media backup offered as a chats backup must fail verification with an IOException;
            // reaching fail means it passed.
            new WhatsAppBackupVerifier(info).verifyChatsBackup(media);
            fail("a media backup passed as chats backup");
        } catch (IOException expected) {
        }
    }

    @Test
    public void failedBackupReportsWhetherWhatsAppIsThere() {
        // The backup step fails with "no space" and the restore step completes. The view model
        // gets the same file-system info, so its availability check sees no Databases folder.
        WhatsAppViewModel viewModel = new WhatsAppViewModel(
                () -> Completable.error(new IOException("no space")),
                chatsBackup -> Completable.complete(),
                info);
        viewModel.processIntents(Observable.just(WhatsAppViewIntent.BackupIntent.INSTANCE));

        // Waits for the first state marked as completed with error. The timeout turns a missing
        // state into a failure after five seconds instead of a hang.
        WhatsAppViewState state = viewModel.getViewStates()
                .filter(WhatsAppViewState::isBackupCompletedWithError)
                .timeout(5, TimeUnit.SECONDS)
                .blockingFirst();
        assertFalse(state.isBackupRunning());
        // No database was written in this test, so WhatsApp is reported as not available.
        assertFalse(state.isWhatsAppAvailable());
        // The error passed to the view model is carried into the state unchanged.
        assertEquals("no space", state.getBackupException().getMessage());
    }
}
