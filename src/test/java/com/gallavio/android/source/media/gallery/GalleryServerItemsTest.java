/*
 * Checks that refreshing the gallery source merges server items with phone pictures. Before each
 * test a media store provider and job scheduler are installed and a local server signs the account
 * in. The test adds one picture to the phone's camera folder and one item with JPEG content to the
 * server account. It then runs a single refresh of the source under 2048 and compares the names in
 * its metadata table with the expected set.
 */
package com.gallavio.android.source.media.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavio.client.controller.Controller;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.PhoneJobScheduler;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class GalleryServerItemsTest {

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

    /** The account's picture on the server comes into the gallery by the refresh, beside the phone's. */
    @Test
    public void anItemOnTheServerShowsBesideThePhones() throws Exception {
        mediaStore.addFile(TestPictures.picture(folder, "sunset.jpg"), "DCIM/Camera");
        // The returned id is needed to attach content to the server item on the next line.
        long onServer = server.addItem("demo", "harbour.jpg", "picture");
        server.setItemContent("demo", onServer, TestPictures.jpeg(0xff336699));

        // One refresh of the gallery source only, with the main looper idled so its posted work
        // completes before the names are read.
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Sets compare by content, so row order does not matter, but a name stored twice still
        // counts once.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("harbour.jpg", "sunset.jpg")), galleryNames());
    }

    /**
     * Reads the name column of every row through a null filter into a sorted set, closing the
     * query result in finally even when reading a row throws.
     */
    private Set<String> galleryNames() throws Exception {
        Table table = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048).getMetadataTable();
        Set<String> names = new TreeSet<>();
        QueryResult rows = table.query((com.gallavio.storage.QueryFilter) null);
        try {
            while (rows.hasMoreElements()) {
                Tuple row = rows.nextElement();
                names.add(row.getStringFieldOrNullIfUndefined(row.getColIndexOrThrow("name")));
            }
        } finally {
            rows.close();
        }
        return names;
    }
}
