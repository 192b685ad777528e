/*
 * Checks the shared-links screen against a signed-in account. Two pictures are added and a media
 * set is saved for them through the MediaSet SAPI manager. MediaSharedLinksScreen must then list
 * one link reading "2 items". Clicking it must start SharedLabelScreen, which is built from the
 * recorded intent and must list both items with sea.jpg first.
 */
package com.gallavio.mediasharedlinks.ui;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.SharedLabelScreen;
import com.gallavio.androidsync.R;
import com.gallavio.sapisync.sapi.MediaSetSapiManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class MediaSharedLinksScreenTest {

    /**
     * Assigned inside the test, so tearDown checks it for null.
     */
    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A link made for two items (as sharing a link makes it) is listed with its item count; tapping
     * it opens the shared set, which lists the two items from the link.
     */
    @Test
    public void aSharedLinkListsItsItems() throws Exception {
        server = TestAccount.signIn();
        long first = server.addItem("demo", "sea.jpg", "picture");
        long second = server.addItem("demo", "sand.jpg", "picture");
        MediaSetSapiManagerFactory.getNewInstance(null).getMediaSetSapiManager()
                .saveMediaSetForItems(Arrays.asList(String.valueOf(first), String.valueOf(second)), null);

        MediaSharedLinksScreen links = Robolectric.buildActivity(MediaSharedLinksScreen.class,
                MediaSharedLinksScreen.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The list is taken as the first child of the content view.
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) links.findViewById(android.R.id.content)).getChildAt(0);
        // Rows appear only after the links are fetched, hence the wait.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("2 items", ((TextView) rows.getChildAt(0).findViewById(R.id.link_items_count_text)).getText().toString());

        rows.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching the activity, so the test
        // builds SharedLabelScreen itself from that intent.
        Intent open = shadowOf(links).getNextStartedActivity();
        assertEquals(SharedLabelScreen.class.getName(), open.getComponent().getClassName());
        SharedLabelScreen set = Robolectric.buildActivity(SharedLabelScreen.class, open).setup().get();
        RecyclerView items = (RecyclerView) ((android.view.ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> items.getChildCount() == 2);
        // sea.jpg was the first id passed when the set was saved, and it is expected in the first
        // row.
        assertEquals("sea.jpg", ((TextView) items.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }
}
