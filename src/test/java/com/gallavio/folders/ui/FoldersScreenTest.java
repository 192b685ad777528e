/*
 * Drives the FoldersScreen activity under Robolectric against a signed-in SapiServer account whose
 * root holds one item, notes.txt, and checks what the user would see. setUp signs in, adds the
 * item and stores the server's system information in the Configuration before any screen exists.
 * Each test then opens the screen on folder "1" and waits for some text to appear. Actions go
 * through the fragment's options menu, the ActionMenuView inside a row, and the latest
 * AlertDialog. Visibility is judged by searching the activity window's view tree for a shown
 * TextView whose text matches exactly.
 */
package com.gallavio.folders.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationHandler;
import com.gallavio.folders.FoldersViewRepository;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.ServiceHost;
import sapiserver.SapiServer;
import testsupport.TestAccount;

/** The folder browser (FOLDER_SCREEN_ID) on the account's folder tree, from the root folder (id 1). */
@RunWith(RobolectricTestRunner.class)
public class FoldersScreenTest {

    private SapiServer server;
    /**
     * Id that addItem returned for notes.txt; the search test uses it to move the item with the
     * repository.
     */
    private long item;
    /**
     * Set by open, so every helper that reads the screen needs open to have run first.
     */
    private FoldersScreen screen;

    @Before
    public void setUp() throws Exception {
        server = TestAccount.signIn();
        // Because notes.txt sits in the root, open() treats the screen as loaded only once the
        // root's items have arrived.
        item = server.addItem("demo", "notes.txt", "file");
        // the server's capabilities, as signing in reads them (folder permissions)
        Configuration configuration = CompositionRoot.getConfiguration();
        // This is fetched and saved as JSON text before any activity is built, so the screen
        // created later in the test already finds it set.
        configuration.setSystemInformationJson(
                new SystemInformationHandler(configuration).getSystemInformationFromServer().toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browsesTheTreeAndCreatesAFolder() throws Exception {
        open();
        assertEquals("My folders", screen.getTitle().toString());
        create("Trips");
        assertTrue(TestAccount.settle(() -> shown("Trips")));
        ((View) shownView("Trips").getParent()).performClick();
        // Requiring notes.txt to be gone proves the list was replaced by the new folder's contents
        // rather than added to.
        assertTrue(TestAccount.settle(() -> shown("This folder is empty.") && !shown("notes.txt")));
        assertEquals("Trips", screen.getSupportActionBar().getSubtitle());
    }

    @Test
    public void renamesMovesWithThePickerAndDeletes() throws Exception {
        open();
        create("Trips");
        assertTrue(TestAccount.settle(() -> shown("Trips")));
        ((View) shownView("Trips").getParent()).performClick();
        // Waits for the subtitle rather than the list, because the rename below acts on the
        // current folder, which must be Trips by then.
        assertTrue(TestAccount.settle(() -> "Trips".equals(screen.getSupportActionBar().getSubtitle())));
        menu(R.id.menuid_rename_folder);
        answer(R.id.folders_name_input, "Holidays");
        // the path shows the folder's new name
        assertTrue(TestAccount.settle(() -> "Holidays".equals(screen.getSupportActionBar().getSubtitle())));
        // Back returns to the root, where both the renamed folder and the untouched notes.txt must
        // appear.
        screen.onBackPressed();
        assertTrue(TestAccount.settle(() -> shown("Holidays") && shown("notes.txt")));

        // Moving from the item's row opens a folder picker dialog that starts at the root, titled
        // "My folders".
        rowMenu("notes.txt", R.id.menuid_move_to_folder);
        assertTrue(TestAccount.settle(() -> dialogTitled("My folders")));
        ListView folders = dialog().getListView();
        // Taps the first row; the title changing to Holidays shows the picker went into that
        // folder.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        assertTrue(TestAccount.settle(() -> dialogTitled("Holidays")));
        // The positive button takes the folder the picker currently shows as the target.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the target folder and the message reach the screen in two posts
        assertTrue(TestAccount.settle(() -> "Holidays".equals(screen.getSupportActionBar().getSubtitle()) && shown("notes.txt")
                && "The item was moved.".equals(ShadowToast.getTextOfLatestToast())));

        screen.onBackPressed();
        // Back in the root, notes.txt must be missing, which confirms it left the root rather than
        // being copied.
        assertTrue(TestAccount.settle(() -> shown("Holidays") && !shown("notes.txt")));
        rowMenu("Holidays", R.id.menuid_delete_folder);
        assertTrue(TestAccount.settle(() -> !shown("Holidays") && shown("This folder is empty.")));
    }

    @Test
    public void givesAFolderLinkWithPasswordAndExpiry() throws Exception {
        open();
        create("Trips");
        assertTrue(TestAccount.settle(() -> shown("Trips")));
        // secure share is offered once the account's features are read
        assertTrue(TestAccount.settle(() -> rowMenuView("Trips").getMenu()
                .findItem(R.id.menuid_share_link_folder_with_permissions) != null));
        // The settings dialog takes a password of "secret" and an expiry of 7 days.
        rowMenu("Trips", R.id.menuid_share_link_folder_with_permissions);
        AlertDialog settings = dialog();
        ((EditText) settings.findViewById(R.id.folders_link_password)).setText("secret");
        ((EditText) settings.findViewById(R.id.folders_link_expiry_days)).setText("7");
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestAccount.settle(() -> message().contains("Protected by a password") && message().contains("Expires")));
        // The link is built from the server's own address followed by /link/.
        assertTrue(message().startsWith(server.getBaseUrl() + "/link/"));
    }

    @Test
    public void searchFindsItemsInTheFoldersBelow() throws Exception {
        // Built from the same CompositionRoot clients the screen uses, so the data can be arranged
        // before the screen is opened.
        FoldersViewRepository repository = new FoldersViewRepository(CompositionRoot.getMediaClient(),
                CompositionRoot.getFolderClient(), CompositionRoot.getConfiguration());
        // Creates Trips under the root, id 1L; blockingGet waits for the reply, and the id of the
        // new folder is read from it.
        long trips = repository.createFolder("Trips", 1L).blockingGet().getData().getId();
        repository.moveFilesToFolder(Collections.singletonList(item), trips).blockingAwait();
        // open() always shows the root, so it waits for the Trips row; notes.txt is hidden because
        // it now sits inside Trips.
        open("Trips");
        assertFalse(shown("notes.txt"));
        menu(R.id.menuid_search_folder);
        assertTrue(TestAccount.settle(() -> screen.findViewById(R.id.folders_search_view) != null));
        ((SearchView) screen.findViewById(R.id.folders_search_view)).setQuery("NOTE", false);
        assertTrue(TestAccount.settle(() -> shown("notes.txt")));
        ((SearchView) screen.findViewById(R.id.folders_search_view)).setQuery("holidays", false);
        // No name contains "holidays", so the empty-result text is shown.
        assertTrue(TestAccount.settle(() -> shown("Nothing found.")));
    }

    /** An empty name, and the name of another folder of the same parent, are refused with their messages. */
    @Test
    public void emptyAndDuplicateNamesShowTheirErrors() throws Exception {
        open();
        create("Trips");
        assertTrue(TestAccount.settle(() -> shown("Trips")));
        create("Photos");
        assertTrue(TestAccount.settle(() -> shown("Photos")));

        create("");
        assertTrue(TestAccount.settle(() -> "Enter a name for the folder.".equals(ShadowToast.getTextOfLatestToast())));
        // "TRIPS" differs from Trips only in case and is still refused, so the uniqueness check
        // ignores case.
        create("TRIPS");
        assertTrue(TestAccount.settle(() -> "A folder with this name already exists here.".equals(ShadowToast.getTextOfLatestToast())));
        // Clears the toast left by the TRIPS attempt, so the assertion after the rename cannot be
        // met by that earlier message.
        ShadowToast.reset();
        rowMenu("Photos", R.id.menuid_rename_folder);
        answer(R.id.folders_name_input, "trips");
        assertTrue(TestAccount.settle(() -> "A folder with this name already exists here.".equals(ShadowToast.getTextOfLatestToast())));
        // Photos keeps its name after the refused rename; settle has already run, so a plain check
        // is enough.
        assertTrue(shown("Photos"));
    }

    /** An item only on the server, saved to the device from its row, lands in the phone's downloads with its bytes. */
    @Test
    @Config(application = PhoneApplication.class)
    public void savesAnItemToTheDevice() throws Exception {
        MediaStoreProvider.install();
        // The content is 16 bytes long, and that length serves below as the sign that the download
        // has finished.
        byte[] content = "the trip's notes".getBytes("UTF-8");
        server.setItemContent("demo", server.addItem("demo", "trip.txt", "file"), content);
        open("trip.txt");
        rowMenu("trip.txt", R.id.menuid_download);
        // File.length() returns 0 while this file does not exist, so the loop below keeps going
        // until it appears.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/trip.txt");
        // Makes at most 10 rounds, each running ServiceHost.runStarted and then waiting, and stops
        // early once the file holds at least the 16 bytes.
        for (int i = 0; i < 10 && saved.length() < content.length; i++) {
            ServiceHost.runStarted(RuntimeEnvironment.getApplication());
            // The result of settle is ignored here; the byte comparison below decides whether the
            // test passes.
            TestAccount.settle(() -> saved.length() >= content.length);
        }
        // Compares every byte, not only the length the loop waited for.
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
    }

    private void open() throws InterruptedException {
        open("notes.txt");
    }

    private void open(String shownText) throws InterruptedException {
        // The folder id is passed as the string "1", the root that the title "My folders" belongs
        // to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoldersScreen.class).putExtra("EXTRA_FOLDER_ID", "1");
        // setup() takes the activity through create, start and resume, so its views exist when the
        // wait starts.
        screen = Robolectric.buildActivity(FoldersScreen.class, intent).setup().get();
        assertTrue(TestAccount.settle(() -> shown(shownText)));
    }

    private FoldersFragment fragment() {
        return (FoldersFragment) screen.getSupportFragmentManager().findFragmentById(R.id.folders_fragment_container);
    }

    private void menu(int id) {
        // The RoboMenuItem carries only an id and goes straight to the fragment's handler, so the
        // item does not have to be visible in the toolbar.
        fragment().onOptionsItemSelected(new RoboMenuItem(id));
    }

    private void create(String name) {
        menu(R.id.menuid_create_folder);
        answer(R.id.folders_name_input, name);
    }

    /**
     * Assumes the latest dialog is the one the previous action opened and that it contains the
     * given field.
     */
    private void answer(int field, String text) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean dialogTitled(String title) {
        AlertDialog dialog = dialog();
        // Returns false while no dialog exists or after it is dismissed; String.valueOf turns a
        // missing title into "null" instead of throwing.
        return dialog != null && dialog.isShowing()
                && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle()));
    }

    private static String message() {
        TextView message = dialog().findViewById(android.R.id.message);
        // Returns "" when the dialog has no message view, so the contains checks inside settle
        // stay false instead of failing.
        return message == null ? "" : message.getText().toString();
    }

    /**
     * The row is the parent of the matching TextView, and the first ActionMenuView among its
     * children is returned.
     */
    private ActionMenuView rowMenuView(String text) {
        ViewGroup row = (ViewGroup) shownView(text).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ActionMenuView) {
                return (ActionMenuView) row.getChildAt(i);
            }
        }
        throw new AssertionError("no menu in the row of " + text);
    }

    private void rowMenu(String text, int id) {
        ActionMenuView menu = rowMenuView(text);
        // Checks that the item exists first, so a missing menu entry fails with a clear assertion.
        assertNotNull(menu.getMenu().findItem(id));
        ((MenuBuilder) menu.getMenu()).performItemAction(menu.getMenu().findItem(id), 0);
    }

    private boolean shown(String text) {
        return shownView(text) != null;
    }

    private View shownView(String text) {
        // Only the activity's window is searched; dialogs have windows of their own, which is why
        // dialog text is read through dialog().
        return find(screen.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // isShown is false if this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return null;
        }
        // The full text must match, including case.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first and returns the first match in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
