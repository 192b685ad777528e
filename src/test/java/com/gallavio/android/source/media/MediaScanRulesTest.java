package com.gallavio.android.source.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.WatchFolderHandler;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.upload.PendingUploadRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.PhoneJobScheduler;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

/** The rules the gallery's scan and its auto-import rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class MediaScanRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        mediaStore = MediaStoreProvider.install();
        PhoneJobScheduler.install(RuntimeEnvironment.getApplication());
        server = TestAccount.signIn();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Only the camera folders are watched: a picture elsewhere stays out of the scan and of the auto-import, as does a
     * file that is no media; each picture is queued for upload once, and a refresh after the first takes it in no more;
     * a picture the media store files again (same row, newer dates) is not imported twice.
     */
    @Test
    public void theScanAndTheAutoImportTakeEachWatchedPictureOnce() throws Exception {
        Uri sunset = mediaStore.addFile(TestPictures.picture(folder, "sunset.jpg"), "DCIM/Camera");
        mediaStore.addFile(TestPictures.picture(folder, "meme.jpg"), "Pictures/Other");
        refresh();
        TestAccount.settle(() -> galleryNames().size() >= 1);
        assertEquals(names("sunset.jpg"), galleryNames());
        // queued once: the files source takes in no picture (it would go up twice)
        assertEquals(1, queued());
        refresh(); // the next refresh knows the picture: no second row, no second upload
        assertEquals(1, gallery().getSize());
        assertEquals(1, queued());

        WatchFolderHandler watchFolders = Controller.getInstance().getWatchFolderHandler();
        String images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        long scanned = watchFolders.getTimestampForUri(images);
        mediaStore.addFile(TestPictures.picture(folder, "screenshot.jpg"), "Pictures/Screenshots");
        mediaStore.addFile(file("notes.txt"), "DCIM/Camera");
        mediaStore.addFile(TestPictures.picture(folder, "beach.jpg"), "DCIM/Camera");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // done, and its content trigger armed again for the next change
        TestAccount.waitFor(() -> galleryNames().size() >= 2 && watchFolders.getTimestampForUri(images) != scanned
                && armed(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(names("beach.jpg", "sunset.jpg"), galleryNames());

        long imported = watchFolders.getTimestampForUri(images);
        ContentValues dates = new ContentValues();
        dates.put("date_added", imported / 1000 + 2);
        dates.put("date_modified", imported / 1000 + 2);
        // the import keeps its time stamp at or before now: the new dates must be past before it runs
        while (System.currentTimeMillis() < imported + 3000) {
            Thread.sleep(50);
        }
        mediaStore.update(sunset, dates, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestAccount.waitFor(() -> watchFolders.getTimestampForUri(images) != imported); // the auto-import ran
        assertEquals(2, gallery().getSize());
    }

    private static boolean armed(Uri uri) {
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (job.getTriggerContentUris() != null && job.getTriggerContentUris()[0].getUri().equals(uri)) {
                return true;
            }
        }
        return false;
    }

    private void refresh() {
        // the media sources that signing in refreshes
        Controller.getInstance().getRefreshTrigger().refresh(Controller.getInstance().getRefreshablePluginManager()
                .getMediaRefreshablePluginIds().stream().mapToInt(Integer::intValue).toArray(), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int queued() {
        return PendingUploadRepository.getInstance(RuntimeEnvironment.getApplication()).getCount().blockingFirst();
    }

    private static Table gallery() {
        return Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048).getMetadataTable();
    }

    private static Set<String> galleryNames() {
        Set<String> names = new TreeSet<>();
        try {
            QueryResult rows = gallery().query((com.gallavio.storage.QueryFilter) null);
            try {
                while (rows.hasMoreElements()) {
                    Tuple row = rows.nextElement();
                    names.add(row.getStringFieldOrNullIfUndefined(row.getColIndexOrThrow("name")));
                }
            } finally {
                rows.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static Set<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    private File file(String name) throws IOException {
        File file = folder.newFile(name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes());
        }
        return file;
    }
}
