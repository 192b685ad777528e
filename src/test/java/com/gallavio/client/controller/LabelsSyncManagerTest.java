/*
 * Runs integration tests of label (album) sync against an in-process SapiServer. Before each test,
 * setup boots the app through the splash screen and starts a fresh server with a demo account. It
 * then points the sync URL at that server and saves the demo credentials with the check cleared.
 * Each test changes labels on the phone or on the server and syncs. It then resets the local label
 * store and syncs again, so the state it asserts can only have come back from the server. The
 * server is stopped after each test.
 */
package com.gallavio.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.engine.LabelRenameTask;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class LabelsSyncManagerTest {

    private SapiServer server;
    private Controller controller;
    private Labels labels;

    @Before
    public void signIn() throws Exception {
        // Building the splash activity and idling the main looper lets app start-up run, so
        // Controller.getInstance below returns a set-up controller.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        controller = Controller.getInstance();
        Configuration configuration = controller.getConfiguration();
        // Label sync talks to the server's "/sync" path under its base URL.
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        // Clearing the pending flag marks the saved credentials as already checked; save persists
        // the change before any sync reads it.
        configuration.setCredentialsCheckPending(false);
        configuration.save();
        labels = controller.getLabels();
    }

    @After
    public void tearDown() {
        // A server is started for every test in setup, so each test stops its own.
        server.stop();
    }

    /** An album made on the phone of two items is saved on the server with both: a reset phone gets it back. */
    @Test
    public void anAlbumMadeOfTwoItemsIsKeptOnTheServer() throws Exception {
        long first = server.addItem("demo", "a.jpg", "picture");
        long second = server.addItem("demo", "b.jpg", "picture");
        // The album exists only on the phone and is marked dirty, so it reaches the server only
        // through the first sync.
        newDirtyAlbum("Holidays", first, second);

        controller.getLabelsSyncManager().sync(controller);
        // reset empties the local labels, so the second sync can only restore what the first one
        // uploaded.
        labels.reset();
        controller.getLabelsSyncManager().sync(controller);

        List<Label> synced = labels.getLabelsByName("Holidays");
        assertEquals(1, synced.size());
        // Label item guids are the server item ids as strings, kept in the order the album listed
        // them.
        assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)),
                labels.getLabelItemGuids(synced.get(0).getId()));
    }

    /** Renaming to an empty name is refused and changes nothing; a name is kept on the server. */
    @Test
    public void renameKeepsTheNameOnTheServerAndRefusesAnEmptyOne() throws Exception {
        // addLabel takes the account, the label name, its origin and the item it holds.
        server.addLabel("demo", "Trip", "default", server.addItem("demo", "a.jpg", "picture"));
        controller.getLabelsSyncManager().sync(controller);
        Label trip = labels.getLabelsByName("Trip").get(0);

        trip.setName("");
        new LabelRenameTask(trip, null, controller).run();
        // The test expects a rename to an empty name to leave the stored name as it was.
        assertEquals("Trip", labels.getLabel(trip.getId()).getName());

        trip.setName("Summer");
        new LabelRenameTask(trip, null, controller).run();
        // Resetting before syncing shows that "Summer" is read back from the server, not from the
        // local row.
        labels.reset();
        controller.getLabelsSyncManager().sync(controller);
        assertEquals(1, labels.getLabelsByName("Summer").size());
        assertTrue(labels.getLabelsByName("Trip").isEmpty());
    }

    /** Merged labels leave one, holding the items of both. */
    @Test
    public void mergeLeavesOneLabelWithTheItemsOfBoth() throws Exception {
        long first = server.addItem("demo", "a.jpg", "picture");
        long second = server.addItem("demo", "b.jpg", "picture");
        server.addLabel("demo", "One", "default", first);
        server.addLabel("demo", "Two", "default", second);
        controller.getLabelsSyncManager().sync(controller);
        long one = labels.getLabelsByName("One").get(0).getId();
        long two = labels.getLabelsByName("Two").get(0).getId();

        // The second argument is the label that survives, so "One" is kept and "Two" disappears.
        new LabelMergeTask(Arrays.asList(one, two), one).run();
        labels.reset();
        controller.getLabelsSyncManager().sync(controller);

        assertTrue(labels.getLabelsByName("Two").isEmpty());
        // The kept label lists its own item first, then the item merged in from "Two".
        assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)),
                labels.getLabelItemGuids(labels.getLabelsByName("One").get(0).getId()));
    }

    /** A label as UploadAndAddToLabelTrigger leaves it: dirty, with its items' guids. */
    private long newDirtyAlbum(String name, long... itemIds) throws Exception {
        // The row is written straight into the label table, so no sync is triggered. setLabelItems
        // stores the guid strings as a JSON array. The dirty flag is set last so the next sync
        // uploads the album.
        Table table = labels.getTable();
        table.open();
        Tuple row = table.createNewRow();
        row.setField(table.getColIndexOrThrow("name"), name);
        row.setField(table.getColIndexOrThrow("origin"), Labels.Origin.DEFAULT.toString());
        table.insert(row);
        // The new label id is read from the row after insert, which relies on insert writing the
        // generated _id back into the tuple.
        long labelId = row.getLongField(table.getColIndexOrThrow("_id"));
        com.gallavio.org.json.me.JSONArray guids = new com.gallavio.org.json.me.JSONArray();
        for (long itemId : itemIds) {
            guids.put(String.valueOf(itemId));
        }
        labels.setLabelItems(labelId, guids);
        labels.changeLabelDirtyField(labelId, true);
        return labelId;
    }
}
