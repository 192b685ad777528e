/*
 * Runs the home screen's Highlights tab against a local sync server to check the feed's order and
 * the discard-with-undo flow. Before each test, the splash screen is built, a server with a demo
 * account is started, and the controller's configuration is pointed at it and saved. The test
 * seeds two pictures and two labels on the server, opens the tab, and reads the feed's
 * RecyclerView adapter for view types and bound cards for text. Most waits go through waitFor,
 * which idles the main looper between polls so that posted UI work runs.
 */
package com.gallavio.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.android.activities.adapter.PicOfTheDayCardViewAdapter;
import com.gallavio.android.adapters.HighlightsFeatureHintAdapter;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.HighlightsViewController;
import com.gallavio.client.source.Label;
import com.gallavio.client.ui.Screen;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class HighlightsFragmentTest {

    private SapiServer server;

    @Before
    public void signIn() throws Exception {
        // Builds the splash screen and idles before the controller's configuration is read, so its
        // startup work has run first.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        // Same credentials as the account added on the server just above; a mismatch would fail
        // every sync call.
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        // Fetches the system information from the server once and stores it as JSON in the
        // configuration, saved with the rest below.
        configuration.setSystemInformationJson(
                new SystemInformationHandler(configuration).getSystemInformationFromServer().toString());
        configuration.save();
    }

    @After
    public void tearDown() {
        // Always stops the server; signIn assigns it before any step that could throw after the
        // start.
        server.stop();
    }

    /**
     * Home's Highlights tab shows the picture of the day, the hint of the day and the highlights
     * the server made of the account's pictures, in that order, the newest highlight first; a
     * highlight discarded leaves it, unless the discard is undone. Before the first weekly notice
     * the hint is the rotation's last type, the blog's, the user having no blog yet.
     */
    @Test
    public void theFeedShowsAHighlightAndThePictureOfTheDay() throws Exception {
        // Both items get real JPEG content below, so the highlights have pictures to show.
        long first = server.addItem("demo", "beach.jpg", "picture");
        long second = server.addItem("demo", "sunset.jpg", "picture");
        server.setItemContent("demo", first, picture());
        server.setItemContent("demo", second, picture());
        server.addLabel("demo", "Spring", "event", first);
        // The pause gives "Summer trip" a later creation than "Spring", so the newest-first order
        // puts it ahead in the feed.
        Thread.sleep(5);
        server.addLabel("demo", "Summer trip", "event", first, second);

        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        home.findViewById(R.id.main_screen_highlights).performClick();
        RecyclerView feed = home.findViewById(R.id.labels_list);
        // Item types of the three kinds of card, used to locate each card by position in the
        // adapter.
        int potd = PicOfTheDayCardViewAdapter.PIC_OF_THE_DAY_VIEW_TYPE;
        int hint = HighlightsFeatureHintAdapter.FEATURE_HINT_VIEW_TYPE;
        int highlight = HighlightsRVAdapter.HIGHLIGHT_VIEW_TYPE;
        // The second part holds only when exactly two highlight rows sit next to each other. For
        // types [potd, hint, h, h], indexOf is 2 and lastIndexOf is 3. With no highlights, -1
        // against 0 fails. With one at index i, i against i+1 fails.
        waitFor(() -> viewTypes(feed).containsAll(Arrays.asList(potd, hint))
                && viewTypes(feed).lastIndexOf(highlight) == viewTypes(feed).indexOf(highlight) + 1);

        List<Integer> types = viewTypes(feed);
        // Compares first positions only: the picture of the day before the hint, and the hint
        // before the first highlight.
        assertTrue(types.indexOf(potd) < types.indexOf(hint) && types.indexOf(hint) < types.indexOf(highlight));
        assertEquals("Summer trip", textAt(feed, types.indexOf(highlight), R.id.label_row_name));
        assertEquals("Spring", textAt(feed, types.indexOf(highlight) + 1, R.id.label_row_name));
        assertEquals("Create your blog", textAt(feed, types.indexOf(hint), R.id.txt_feature_hint_title));

        // Undone, a discarded highlight stays; else it leaves the feed once the snackbar has gone.
        Label spring = Controller.getInstance().getLabels().getLabelsByName("Spring").get(0);
        HighlightsViewController.removeLabelWithUndoOption(spring, (Screen) home);
        shadowOf(Looper.getMainLooper()).idle();
        // Undo is tapped while the snackbar is still shown, before the five seconds let it go.
        home.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // settle reports whether the count ever fell to one, so false here means the undone
        // "Spring" stayed among two highlights.
        assertFalse(TestAccount.settle(() -> Collections.frequency(viewTypes(feed), highlight) == 1));
        // Same discard again, this time with no undo, so the label leaves once the snackbar times
        // out.
        HighlightsViewController.removeLabelWithUndoOption(spring, (Screen) home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> Collections.frequency(viewTypes(feed), highlight) == 1);
    }

    /**
     * Reads types straight from the adapter, so rows not laid out or scrolled off still count.
     */
    private static List<Integer> viewTypes(RecyclerView feed) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            types.add(feed.getAdapter().getItemViewType(i));
        }
        return types;
    }

    /** The text of the view with that id in the card at that position, scrolled into view. */
    private static String textAt(RecyclerView feed, int position, int id) {
        // Scroll, idle, then measure and lay out at a fixed 320 by 470 size so the card at that
        // position gets a bound view holder.
        feed.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        feed.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 320, 470);
        RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(position);
        // A null holder means the card was not laid out; the message names the position.
        assertNotNull("no card at " + position, holder);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** A picture (JPEG)'s bytes. */
    static byte[] picture() {
        // An 800 by 600 solid-colour JPEG at quality 90; the test only needs decodable item
        // content.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds in all, idling the main looper
     * after each sleep. It then asserts the condition one final time, so a condition that never
     * held fails with the message.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the feed never showed it", condition.getAsBoolean());
    }
}
