/*
 * Checks the open-item screen for gallery items under Robolectric, with PhoneApplication as the
 * app and MediaStoreProvider installed as the phone's media store. setUp signs in and fetches the
 * refreshable plugin with id 2048, whose metadata table the helpers read. serverItem adds an item
 * on the server and waits for a refresh to file it locally, open starts the screen on that local
 * id, and savedContent reads back the bytes the media store holds for it.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.ServiceHost;
import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AndroidOpenItemScreenTest {

    private SapiServer server;
    private RefreshablePlugin gallery;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        server = TestAccount.signIn();
        // The same 2048 is passed to the refresh in serverItem and to the screen's intent in open;
        // all three must match.
        gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * An item only on the server, opened and saved from its menu, lands on the phone with the
     * server's bytes; its info bar says it is not on the phone until then. An item over the plan's
     * maximum (the server's system information) is told so first.
     */
    @Test
    public void aServerOnlyItemIsSavedToThePhoneFromItsMenu() throws Exception {
        // Sets the upload limit to 1 MB, so a file of (1 << 20) + 1 = 1,048,577 bytes is one byte
        // over it and its info bar reads Too large to upload.
        Controller.getInstance().getConfiguration().setSystemInformationJson("{\"sapi.upload.max-size-in-mb\":\"1\"}");
        TextView bigInfoBar = open(serverItem("big.jpg", new byte[(1 << 20) + 1])).findViewById(R.id.open_item_infobar);
        TestAccount.waitFor(() -> "Too large to upload".contentEquals(bigInfoBar.getText()));

        byte[] content = new byte[5000];
        // Fills the content with i * 7 cast to a byte, which wraps modulo 256 (i = 40 gives 280,
        // stored as 24), so a zeroed or truncated copy fails the byte-by-byte comparison.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        long id = serverItem("harbour.jpg", content);
        AndroidOpenItemScreen screen = open(id);
        TextView infoBar = screen.findViewById(R.id.open_item_infobar);
        TestAccount.waitFor(() -> "Not saved on this device".contentEquals(infoBar.getText()));

        // The loop below runs the started services and settles, up to ten rounds, until the copy
        // exists and the info bar is gone.
        shadowOf(screen).clickMenuItem(R.id.menuid_save_to_device);
        // A one-element array so the lambda can store the last content it read.
        byte[][] onThePhone = new byte[1][];
        for (int i = 0; i < 10 && (onThePhone[0] == null || infoBar.getVisibility() != View.GONE); i++) {
            // Runs the services the app has started, which Robolectric does not run on its own.
            ServiceHost.runStarted(RuntimeEnvironment.getApplication());
            TestAccount.settle(() -> (onThePhone[0] = savedContent(id)) != null && infoBar.getVisibility() == View.GONE);
        }

        // The loop may end after ten rounds without success, so both the saved bytes and the info
        // bar are checked again here.
        assertNotNull("the item was not saved to the phone", onThePhone[0]);
        assertArrayEquals(content, onThePhone[0]);
        assertEquals("the info bar still shows " + infoBar.getText(), View.GONE, infoBar.getVisibility());
    }

    /** The local id of a server item with that content, once a refresh has brought it in. */
    private long serverItem(String name, byte[] content) throws Exception {
        long onServer = server.addItem("demo", name, "picture");
        server.setItemContent("demo", onServer, content);
        // Refreshes plugin 2048, then waits until its metadata table holds a row whose guid is the
        // server id; that row's key is the local id returned.
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        Tuple[] item = new Tuple[1];
        TestAccount.waitFor(() -> (item[0] = MediaMetadataUtils.getItemFromGuid(onServer, gallery.getMetadataTable())) != null);
        return (Long) item[0].getKey();
    }

    private AndroidOpenItemScreen open(long id) {
        // REFRESHABLE_PLUGIN_ID_PARAM names the plugin and EXTRA_ITEM_IDS, taken from the track
        // screen, gives the single item to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidOpenItemScreen.class)
                .putExtra("REFRESHABLE_PLUGIN_ID_PARAM", 2048)
                .putExtra(AndroidOpenTrackScreen.EXTRA_ITEM_IDS, new long[] {id});
        return Robolectric.buildActivity(AndroidOpenItemScreen.class, intent).setup().get();
    }

    /** The content of the item's copy in the phone's media store, null while it has none. */
    private byte[] savedContent(long id) {
        Tuple tuple = MediaMetadataUtils.retrieveItemTuple(id, gallery.getMetadataTable());
        String uri = tuple == null ? null : MediaMetadataUtils.getItemUri(tuple);
        if (uri == null || !uri.startsWith("content://media/")) {
            return null;
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri))) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }
}
