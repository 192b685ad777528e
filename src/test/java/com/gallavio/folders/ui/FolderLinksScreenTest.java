/*
 * Drives FolderLinksScreen for a signed-in test account. Two folders are made through
 * FoldersViewRepository and a link is made for one of them; then the screen is built and its rows
 * are looked up by folder name. Opening a row is checked through the intent that gets started, and
 * deleting the link from a row's menu is checked by the row leaving the list. TestAccount.settle
 * is asked whether each condition comes to hold as the list updates.
 */
package com.gallavio.folders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;

import com.gallavio.androidsync.R;
import com.gallavio.folders.FoldersViewRepository;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sapiserver.SapiServer;
import testsupport.TestAccount;

/** The share hub's shared folders (FolderLinksScreen) on the account's folder tree. */
@RunWith(RobolectricTestRunner.class)
public class FolderLinksScreenTest {

    private SapiServer server;
    private FolderLinksScreen screen;

    @After
    public void tearDown() {
        server.stop();
    }

    /** A folder with a link is listed (one without is not), opens in the folder screen, and goes with its link. */
    @Test
    public void listsTheSharedFoldersAndOpensOne() throws Exception {
        server = TestAccount.signIn();
        FoldersViewRepository repository = new FoldersViewRepository(CompositionRoot.getMediaClient(),
                CompositionRoot.getFolderClient(), CompositionRoot.getConfiguration());
        // Both folders go under parent id 1; only Trips gets a link.
        repository.createFolder("Photos", 1L).blockingGet();
        long trips = repository.createFolder("Trips", 1L).blockingGet().getData().getId();
        // getLink is called only to create the link on the server, and its value is not used.
        repository.getLink(String.valueOf(trips)).blockingGet();
        screen = Robolectric.buildActivity(FolderLinksScreen.class,
                FolderLinksScreen.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The list fills asynchronously, so its condition goes to settle; Photos has no link and
        // so has no row.
        assertTrue(TestAccount.settle(() -> row("Trips") != null));
        assertFalse(row("Photos") != null);

        row("Trips").performClick();
        // The click starts FoldersScreen with the folder id passed as a string extra.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FoldersScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(trips), open.getStringExtra("EXTRA_FOLDER_ID"));

        ActionMenuView menu = row("Trips").findViewById(R.id.folder_basic_menu);
        ((MenuBuilder) menu.getMenu()).performItemAction(menu.getMenu().findItem(R.id.menuid_delete_link_folder), 0);
        assertTrue(TestAccount.settle(() -> row("Trips") == null));
    }

    /** The list's row showing the folder's name, or null. */
    private ViewGroup row(String name) {
        // The list is taken as the first child of the content view, and rows are matched on the
        // text of folder_basic_text, the first match winning.
        ViewGroup list = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.folder_basic_text)).getText().toString())) {
                return (ViewGroup) row;
            }
        }
        return null;
    }
}
