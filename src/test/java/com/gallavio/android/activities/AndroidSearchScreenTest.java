/*
 * Checks the gallery search screen under Robolectric against the test server. Two labels, each
 * holding one picture, are made on the server and synced into the controller; the screen is opened
 * by its screen id, must find exactly one label and open that label's album view.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DisplayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidSearchScreenTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The search screen (SEARCH_SCREEN_GALLERY_ID) lists the albums whose name holds the typed
     * word, and a result opens its album.
     */
    @Test
    public void aTypedWordFindsTheMatchingAlbumWhichOpens() throws Exception {
        server = TestAccount.signIn();
        // Each label holds one new picture; only the first name contains paris.
        server.addLabel("demo", "Paris in spring", "default", server.addItem("demo", "a.jpg", "picture"));
        server.addLabel("demo", "Rome", "default", server.addItem("demo", "b.jpg", "picture"));
        Controller controller = Controller.getInstance();
        // Brings the server's labels into the controller before searching; the album id checked at
        // the end is read from those local labels.
        controller.getLabelsSyncManager().sync(controller);

        controller.getDisplayManager().showScreen(Controller.ScreenID.SEARCH_SCREEN_GALLERY_ID);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidSearchScreen.class.getName(), search.getComponent().getClassName());
        AndroidSearchScreen screen = Robolectric.buildActivity(AndroidSearchScreen.class, search).setup().get();
        ((EditText) screen.findViewById(R.id.search_screen_query)).setText("paris");
        ListView results = screen.findViewById(R.id.search_screen_results);
        // Lowercase paris matches Paris in spring, so the match ignores case; settle waits until
        // the filtered list holds exactly one entry.
        assertTrue("nothing found", TestAccount.settle(() -> results.getAdapter().getCount() == 1));
        assertEquals("Paris in spring", results.getAdapter().getItem(0));

        // Clicks position 0 with no view; the started intent must name AndroidAlbumView and carry
        // that label's id as EXTRA_LABEL_ID, where -1 means it is absent.
        results.performItemClick(null, 0, 0);
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the result opened no screen", album);
        assertEquals(AndroidAlbumView.class.getName(), album.getComponent().getClassName());
        assertEquals(controller.getLabels().getLabelsByName("Paris in spring").get(0).getId(),
                album.getLongExtra(DisplayManager.EXTRA_LABEL_ID, -1L));
    }
}
