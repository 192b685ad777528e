/*
 * Checks that saving a server-only item to the phone writes the server's exact bytes into the
 * media store. The test puts a 5000-byte item on the server and refreshes plugin 2048 until the
 * item's tuple appears. It saves the item with SaveItemsHandler, then calls ServiceHost.runStarted
 * repeatedly and reads the copy back through savedContent. The copy is compared with the server's
 * bytes one by one.
 */
package com.gallavio.android.work.media.transfer.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SaveItemsHandler;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.ServiceHost;
import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class DownloadServiceTest {

    private SapiServer server;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        server = TestAccount.signIn();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** An item only on the server, saved to the phone from the gallery, lands in the phone's storage with the server's bytes. */
    @Test
    public void aServerOnlyItemIsDownloadedWithTheSameBytes() throws Exception {
        byte[] content = new byte[5000];
        // Byte i is i*7 cut to 8 bits. For example, index 37 gives 259, which is stored as 3. The
        // pattern changes along the file, so a shifted or truncated copy fails assertArrayEquals.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        long onServer = server.addItem("demo", "harbour.jpg", "picture");
        server.setItemContent("demo", onServer, content);
        RefreshablePlugin gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        Tuple[] item = new Tuple[1];
        // The one-element array lets the lambda pass the found tuple out. Its key is the local id
        // that the save uses.
        assertTrue("the server's item did not come in", TestAccount.settle(() ->
                (item[0] = MediaMetadataUtils.getItemFromGuid(onServer, gallery.getMetadataTable())) != null));

        Vector<Long> ids = new Vector<>();
        ids.add((Long) item[0].getKey());
        new SaveItemsHandler(gallery, Controller.getInstance()).saveItems(ids, true, null, false);
        byte[][] onThePhone = new byte[1][];
        // At most ten passes, each calling ServiceHost.runStarted and then waiting on
        // savedContent. The loop stops as soon as some content has been read.
        for (int i = 0; i < 10 && onThePhone[0] == null; i++) {
            ServiceHost.runStarted(RuntimeEnvironment.getApplication());
            TestAccount.settle(() -> (onThePhone[0] = savedContent(gallery, ids.get(0))) != null);
        }

        assertNotNull("the item was not saved to the phone", onThePhone[0]);
        assertArrayEquals(content, onThePhone[0]);
    }

    /** The content of the item's copy in the phone's media store, null while it has none. */
    private static byte[] savedContent(RefreshablePlugin gallery, long id) {
        Tuple tuple = MediaMetadataUtils.retrieveItemTuple(id, gallery.getMetadataTable());
        String uri = tuple == null ? null : MediaMetadataUtils.getItemUri(tuple);
        if (uri == null || !uri.startsWith("content://media/")) {
            return null;
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri))) {
            return in.readAllBytes();
        } catch (IOException e) {
            // A stream that cannot be read also yields null instead of failing the test.
            return null;
        }
    }
}
