/*
 * Drives family creation, membership and posting. The display manager opens FamilyActivity, its
 * create button is found by type and clicked, a second account joins on the server, and the
 * pager's members tab is polled until it shows two entries. An item is then added on the server,
 * refreshed into the plugin with id 2048, posted to the family through FamilyHubActionHandler, and
 * the gallery tab is polled until the item appears. The recursive find helper locates views by
 * class, because the test uses no view ids.
 */
package com.gallavio.ui.family;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FamilyHubActionHandler;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Vector;


import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class FamilyActivityTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The family screen, opened as the family hint opens it, offers to create a family; once
     * created, and a second account has joined, its members tab lists both; an item posted to the
     * family shows in its gallery tab.
     */
    @Test
    public void aCreatedFamilyShowsItsMembers() throws Exception {
        server = TestAccount.signIn();
        // Creates the second account that joins the family later.
        server.addAccount("kim", "kim");

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.FAMILY_SCREEN);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FamilyActivity.class.getName(), open.getComponent().getClassName());
        FamilyActivity screen = Robolectric.buildActivity(FamilyActivity.class, open).setup().get();
        View content = screen.findViewById(android.R.id.content);
        // find returns the first Button in depth-first order, so create must be the first button
        // in the layout.
        Button create = (Button) find(content, Button.class);
        waitFor(create::isShown);

        create.performClick();
        // The create button hiding marks that the family has been created, and only then does the
        // second account join.
        waitFor(() -> !create.isShown());
        server.joinFamily("kim", "demo");
        ViewPager pager = (ViewPager) find(content, ViewPager.class);
        // Page index 2 is the members tab the test expects.
        pager.setCurrentItem(2);
        waitFor(() -> {
            // Only the last child the pager currently holds is searched for the members list.
            ListView members = (ListView) find(pager.getChildAt(pager.getChildCount() - 1), ListView.class);
            return members != null && members.getAdapter() != null && members.getAdapter().getCount() == 2;
        });

        // An item of the account posted to the family shows in the gallery tab.
        server.addItem("demo", "harbour.jpg", "picture");
        // The refresh for id 2048 has to come before the lookup below, because the item is found
        // only once it is in the plugin's metadata table.
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        RefreshablePlugin gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
        waitFor(() -> MediaMetadataUtils.findItemWithValue("name", "harbour.jpg", gallery.getMetadataTable()) != null);
        // The lookup runs again after the wait to take the metadata key, which is the item id
        // passed to the post handler.
        Long item = (Long) MediaMetadataUtils.findItemWithValue("name", "harbour.jpg", gallery.getMetadataTable()).getKey();
        new FamilyHubActionHandler(Controller.getInstance()).postItemsToFamilyHub(new Vector<>(List.of(item)), gallery, screen);
        // The expected toast text comes from the app's localization, so the check holds in
        // whatever language is loaded.
        String done = Controller.getInstance().getLocalization().getLanguage("family_post_items_done");
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        pager.setCurrentItem(0);
        waitFor(() -> {
            // Every page the pager holds is scanned instead of one by index; a list with exactly
            // one entry whose text contains harbour.jpg passes.
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView items = (ListView) find(pager.getChildAt(i), ListView.class);
                if (items != null && items.getAdapter() != null && items.getAdapter().getCount() == 1
                        && items.getAdapter().getItem(0).toString().contains("harbour.jpg")) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants in child order, or null when there is none. A null view fails
     * isInstance and is not a ViewGroup, so it also yields null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
