/*
 * Two end-to-end tests each make a new album through AndroidLabelPickerScreen and check it on the
 * server. Each test signs in, adds two picture items on the server and refreshes the client. One
 * starts from a highlight card's "Save as album", and the other from a gallery multi-select's "Add
 * to album". assertKeptOnTheServer waits until the album has a GUID, then resets the labels and
 * syncs again. It compares the album's item GUIDs with the server item ids. actionModeMenu finds
 * the menu inside the action context bar.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidLabelPickerScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * "Save as album" on a highlight of the feed opens the label picker (LABEL_PICKER_SCREEN_ID);
     * the new album named there gets the highlight's items, on the server too.
     */
    @Test
    public void aHighlightSavedAsANewAlbumHoldsItsItemsOnTheServer() throws Exception {
        server = TestAccount.signIn();
        long first = server.addItem("demo", "a.jpg", "picture");
        long second = server.addItem("demo", "b.jpg", "picture");
        // A label of type "event" holding both items is what gives the feed its "Trip" highlight
        // card.
        server.addLabel("demo", "Trip", "event", first, second);
        Controller controller = Controller.getInstance();
        // The refresh brings the new items and label to the client, and the idle runs its posted
        // results before home is built.
        controller.getRefreshTrigger().refresh(new int[] {2048}, false);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<AndroidMainScreen> homeController = Robolectric.buildActivity(AndroidMainScreen.class).setup();
        AndroidMainScreen home = homeController.get();
        home.findViewById(R.id.main_screen_highlights).performClick();
        RecyclerView feed = home.findViewById(R.id.labels_list);
        // A one-element array lets the lambda store the card it finds, since a lambda can only
        // capture effectively final locals.
        View[] card = new View[1];
        assertTrue("no highlight in the feed", TestAccount.settle(() -> (card[0] = AndroidAlbumViewTest.cardNamed(feed, "Trip")) != null));
        ActionMenuView menu = card[0].findViewById(R.id.label_row_menu);
        // Runs the menu item by its id, with no tap on the overflow menu.
        menu.getMenu().performIdentifierAction(R.id.menu_label_save, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("save as album opened no screen", pick);
        assertEquals(AndroidLabelPickerScreen.class.getName(), pick.getComponent().getClassName());
        AndroidLabelPickerScreen picker = Robolectric.buildActivity(AndroidLabelPickerScreen.class, pick).setup().get();
        EditText name = picker.findViewById(R.id.label_picker_new_name);
        // The picker is filled in with the highlight's own name, which the test then replaces.
        assertEquals("Trip", name.getText().toString());
        name.setText("Holidays");
        picker.findViewById(R.id.label_picker_create).performClick();
        ShadowActivity pickerShadow = shadowOf(picker);
        // The create button finishes the picker with RESULT_OK, and those are the result code and
        // intent passed to home below.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, pickerShadow.getResultCode());

        // Home is paused before receiving the result and resumed after it, as Android delivers an
        // activity result before onResume.
        homeController.pause();
        shadowOf(home).receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        Labels labels = controller.getLabels();
        // The album is made after the result arrives, so its name is waited for and not read at
        // once.
        assertTrue("the album was not made", TestAccount.settle(() -> !labels.getLabelsByName("Holidays").isEmpty()));
        homeController.resume();
        assertKeptOnTheServer("Holidays", first, second);
    }

    /**
     * Two pictures chosen in the gallery (a long press, then a tap) go through the action mode's
     * "Add to album" to the label picker; the new album named there holds both, and so does the
     * server once Highlights has synchronized the albums.
     */
    @Test
    public void twoGalleryItemsAddedToANewAlbumAreKeptOnTheServer() throws Exception {
        server = TestAccount.signIn();
        long first = server.addItem("demo", "a.jpg", "picture");
        long second = server.addItem("demo", "b.jpg", "picture");
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        RecyclerView gallery = home.findViewById(R.id.fullsource_list);
        // Waits for two rows, because the long press and the tap below each need their own child
        // view.
        TestAccount.waitFor(() -> gallery.getChildCount() >= 2);
        // The long press starts the multi-select action mode, and the tap then adds the second
        // picture to it.
        gallery.getChildAt(0).performLongClick();
        gallery.getChildAt(1).performClick();
        actionModeMenu(home).performIdentifierAction(R.id.menuid_add_to_album, 0);

        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity that
        // follows can take it.
        TestAccount.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AndroidLabelPickerScreen.class.getName(), pick.getComponent().getClassName());
        AndroidLabelPickerScreen picker = Robolectric.buildActivity(AndroidLabelPickerScreen.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.label_picker_new_name)).setText("Garden");
        picker.findViewById(R.id.label_picker_create).performClick();
        // made here, then sent by the labels list's refresh (Highlights)
        Labels labels = Controller.getInstance().getLabels();
        // the items go in first; the album is marked to be sent last
        TestAccount.waitFor(() -> !labels.getLabelsByName("Garden").isEmpty()
                && labels.getLabelItemGuids(labels.getLabelsByName("Garden").get(0).getId()).size() == 2
                && labels.getLabelWithLabelId(labels.getLabelsByName("Garden").get(0).getId())
                        .getLongFieldOrDefault(labels.getTable().getColIndexOrThrow("dirty"), 0) == 1);
        // Highlights is opened only once the album holds both items and is marked, so the refresh
        // it starts sends the whole album.
        home.findViewById(R.id.main_screen_highlights).performClick();
        assertKeptOnTheServer("Garden", first, second);
    }

    /** The menu of the action mode the activity shows (a multi-select's). */
    public static Menu actionModeMenu(Activity activity) {
        // Looks through the action context bar's children for the ActionMenuView that holds the
        // action mode's items; returns null when there is none.
        ViewGroup actionMode = activity.findViewById(androidx.appcompat.R.id.action_context_bar);
        for (int i = 0; i < actionMode.getChildCount(); i++) {
            if (actionMode.getChildAt(i) instanceof ActionMenuView) {
                return ((ActionMenuView) actionMode.getChildAt(i)).getMenu();
            }
        }
        return null;
    }

    /** The album named so is sent, and read back from the server holds the items. */
    private static void assertKeptOnTheServer(String name, long... itemIds) throws Exception {
        Controller controller = Controller.getInstance();
        Labels labels = controller.getLabels();
        // A GUID on the local album is taken as the sign that it was sent; until then the sync
        // below could not find it on the server.
        TestAccount.waitFor(() -> !labels.getLabelsByName(name).isEmpty() && labels.getLabelsByName(name).get(0).getGuid() != null);
        labels.reset();
        controller.getLabelsSyncManager().sync(controller);
        List<Label> kept = labels.getLabelsByName(name);
        // Exactly one album of that name must come back, so a duplicate made by the sync fails
        // here.
        assertEquals(1, kept.size());
        Set<String> guids = new HashSet<>();
        for (long id : itemIds) {
            // Server item ids are compared as strings because getLabelItemGuids returns strings.
            guids.add(String.valueOf(id));
        }
        List<String> held = labels.getLabelItemGuids(kept.get(0).getId());
        // The size check catches duplicates that the set comparison hides: held items 1, 1 and 2
        // give the set {1, 2}, which matches, but a size of 3 against 2 fails.
        assertEquals(guids.size(), held.size());
        assertEquals(guids, new HashSet<>(held));
    }
}
