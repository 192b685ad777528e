/*
 * Exercises the album screen, AndroidAlbumView, under Robolectric against a local SapiServer. It
 * is opened from a highlight card in home's feed, then renamed, given a cover, merged and deleted
 * through its menus. Items and labels are first created on the server, then pulled in by a refresh
 * and a labels sync before any screen opens. Screens load asynchronously, so each step polls with
 * waitFor until a visible result appears. After merge and delete, the labels are reset and synced
 * again so the assertions read the server's state rather than the local copy.
 */
package com.gallavio.android.activities;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidAlbumViewTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Tapping a highlight in home's feed opens the album screen (ALBUM_COLLECTION_SCREEN_ID), which
     * shows the album's name and lists its pictures.
     */
    @Test
    public void aHighlightTappedInTheFeedOpensItsAlbumWithItsItems() throws Exception {
        // Instead of using TestAccount.signIn, this test runs the splash screen first. It then
        // writes the server account, sync URL, basic credentials and system information into the
        // configuration by hand and saves it.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        configuration.setSystemInformationJson(
                new SystemInformationHandler(configuration).getSystemInformationFromServer().toString());
        configuration.save();
        // Both pictures get real JPEG content so the grid cells can show a drawable. The event
        // label named Trip is the card looked for in the highlights feed.
        long first = server.addItem("demo", "a.jpg", "picture");
        long second = server.addItem("demo", "b.jpg", "picture");
        server.setItemContent("demo", first, picture());
        server.setItemContent("demo", second, picture());
        server.addLabel("demo", "Trip", "event", first, second);
        // Pulls the server's items into the app before home opens.
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Forgets the activities started so far, so the next Intent read is the one the card tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        // Choosing the highlights tab is what fills the labels_list feed with cards.
        home.findViewById(R.id.main_screen_highlights).performClick();
        RecyclerView feed = home.findViewById(R.id.labels_list);
        View[] card = new View[1];
        // The one-element array lets the lambda hand out the card it found, since a lambda can
        // only capture effectively final locals.
        waitFor(() -> (card[0] = cardNamed(feed, "Trip")) != null);
        card[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the highlight opened no screen", album);
        assertEquals(AndroidAlbumView.class.getName(), album.getComponent().getClassName());
        AndroidAlbumView screen = Robolectric.buildActivity(AndroidAlbumView.class, album).setup().get();
        TextView name = screen.findViewById(R.id.cover_txt_album_name);
        waitFor(() -> "Trip".contentEquals(name.getText()));
        RecyclerView grid = screen.findViewById(R.id.label_items_grid);
        // Both labelled items must be listed, and the first cell must hold a drawable once its
        // thumbnail has loaded.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        waitFor(() -> {
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(0);
            return cell != null && ((ImageView) cell.itemView).getDrawable() != null;
        });
    }

    /**
     * The album screen's menu renames the album, and merges it into the album chosen in the label
     * picker (which doesn't offer it), closing the screen; a long press on an item makes it the
     * cover; the other album's menu deletes it. The header shows the server's new name and cover,
     * and the server keeps the changes.
     */
    @Test
    public void theAlbumMenuRenamesCoversMergesAndDeletesTheAlbumOnTheServer() throws Exception {
        server = TestAccount.signIn();
        long first = server.addItem("demo", "a.jpg", "picture");
        long second = server.addItem("demo", "b.jpg", "picture");
        long third = server.addItem("demo", "c.jpg", "picture");
        server.setItemContent("demo", second, picture());
        // Only the second item has content, and it is the one that must become the cover. Park
        // holds just the third item and is the album the merge goes into.
        server.addLabel("demo", "Trip", "default", first, second);
        server.addLabel("demo", "Park", "default", third);
        Controller controller = Controller.getInstance();
        controller.getRefreshTrigger().refresh(new int[] {2048}, false);
        // The labels sync makes the server's Trip and Park labels readable through Labels, which
        // supplies the id the album screen is opened with.
        controller.getLabelsSyncManager().sync(controller);
        Labels labels = controller.getLabels();
        long trip = labels.getLabelsByName("Trip").get(0).getId();

        AndroidAlbumView screen = open(trip);
        shadowOf(screen).clickMenuItem(R.id.menu_label_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) rename.findViewById(R.id.custom)).getChildAt(0)).setText("Summer");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView name = screen.findViewById(R.id.cover_txt_album_name);
        waitFor(() -> "Summer".contentEquals(name.getText()));

        RecyclerView grid = screen.findViewById(R.id.label_items_grid);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // A long press on the second cell opens a popup, and its first item sets that item as the
        // cover. The label's cover id must then be the second item.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        ImageView cover = screen.findViewById(R.id.cover_img_holder);
        waitFor(() -> cover.getDrawable() != null);
        assertEquals(second, labels.getLabel(trip).getCoverId());

        shadowOf(screen).clickMenuItem(R.id.menu_label_merge);
        // The merge starts the label picker for a result. The test builds the picker from that
        // Intent and feeds the picker's result back to the album screen by hand.
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        AndroidLabelPickerScreen picker = Robolectric.buildActivity(AndroidLabelPickerScreen.class, pick).setup().get();
        ListView albums = picker.findViewById(R.id.label_picker_albums);
        // A single offered album shows that the picker leaves out the album being merged.
        waitFor(() -> albums.getCount() == 1);
        albums.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The album screen closes as soon as the picker's result arrives.
        assertTrue(screen.isFinishing());
        waitFor(() -> labels.getLabel(trip) == null);
        // reset drops the local labels so that the sync after it reloads them from the server,
        // which shows the server kept the merge.
        labels.reset();
        controller.getLabelsSyncManager().sync(controller);
        assertTrue(labels.getLabelsByName("Summer").isEmpty());
        long park = labels.getLabelsByName("Park").get(0).getId();
        // Park ends with its own item first, then the merged album's first and second items, all
        // as GUID strings.
        assertEquals(Arrays.asList(String.valueOf(third), String.valueOf(first), String.valueOf(second)),
                labels.getLabelItemGuids(park));

        AndroidAlbumView parkScreen = open(park);
        shadowOf(parkScreen).clickMenuItem(R.id.menu_label_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting must both close the screen and remove the label locally. The reset and sync
        // below then confirm that the server removed it too.
        waitFor(() -> parkScreen.isFinishing() && labels.getLabel(park) == null);
        labels.reset();
        controller.getLabelsSyncManager().sync(controller);
        assertTrue(labels.getLabelsByName("Park").isEmpty());
    }

    /** The album screen of the label, as the display manager opens it. */
    private static AndroidAlbumView open(long labelId) {
        // Carries only the label id extra, which is all the album screen needs to load its label.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAlbumView.class)
                .putExtra(DisplayManager.EXTRA_LABEL_ID, labelId);
        return Robolectric.buildActivity(AndroidAlbumView.class, intent).setup().get();
    }

    /** The feed's card whose name is that text, once it is bound; null while there is none. */
    static View cardNamed(RecyclerView feed, String name) {
        // Each position is scrolled to, and the list gets a fixed 320 by 470 layout pass. Without
        // a layout pass the RecyclerView binds no view holders, so there would be nothing to find.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            feed.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 320, 470);
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.label_row_name);
            if (text != null && name.contentEquals(text.getText())) {
                return holder.itemView;
            }
        }
        // Returning null lets waitFor keep polling until the card is bound.
        return null;
    }

    private static byte[] picture() {
        // An 800 by 600 solid blue JPEG at quality 90, a real image the app can decode for its
        // thumbnails and cover.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }
}
