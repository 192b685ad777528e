/*
 * Checks the home screen's chronological gallery against phone media and a signed-in account. A
 * media store provider and job scheduler are installed and a local server signs the account in.
 * The test then adds files to the media store and refreshes the gallery source under 2048 before
 * building the home screen. It counts rows in the gallery's metadata table, drags the list with
 * synthetic touch events to show the timeline indicator, and long-presses an item. Sharing it from
 * the action mode is then expected to start a chooser.
 */
package com.gallavio.android.source.media.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.AndroidLabelPickerScreenTest;
import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.PhoneJobScheduler;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class GalleryChronologicalViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        mediaStore = MediaStoreProvider.install();
        PhoneJobScheduler.install(RuntimeEnvironment.getApplication());
        server = TestAccount.signIn();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Two pictures and a video on the phone show in the gallery after the refresh's scan; a text file does not. Their
     * month shows while the list moves. One chosen there is shared by its media store uri.
     */
    @Test
    public void thePhonesPicturesAndVideosShowAfterTheScan() throws Exception {
        mediaStore.addFile(TestPictures.picture(folder, "sunset.jpg"), "DCIM/Camera");
        mediaStore.addFile(TestPictures.picture(folder, "garden.jpg"), "DCIM/Camera");
        // Sixteen zero bytes named as a video; the test still counts it as one of the three
        // gallery items, while the text file below is left out.
        mediaStore.addFile(file("clip.mp4", new byte[16]), "DCIM/Camera");
        mediaStore.addFile(file("notes.txt", "hello".getBytes()), "DCIM/Camera");

        // Refresh runs before the home screen is built, and idling lets its main-thread work
        // finish.
        refresh();
        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        RecyclerView list = home.findViewById(R.id.fullsource_list);
        TestAccount.settle(() -> list.getAdapter().getItemCount() >= 3);

        // Exactly three: the two pictures and the clip, not the text file.
        assertEquals(3, galleryItems());

        // while a finger draws the list up, the timeline's indicator shows the month of the items shown
        TestAccount.waitFor(() -> list.getChildCount() > 0);
        // Down ten pixels above the list's bottom, then a move to y 10 within 50 ms, so the finger
        // draws the list upward.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, list.getHeight() - 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 10, 10, 0));
        // The indicator is taken as the fourth child of the list's parent, so a change in that
        // layout's child order breaks this lookup.
        TextView indicator = (TextView) ((ViewGroup) list.getParent()).getChildAt(3);
        // The expected label is the current month and year in the default locale's "MMMM yyyy"
        // form, since the pictures were just added.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date()), indicator.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Ends the drag at the move's last point to close the gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 10, 10, 0));

        // one chosen (multi-select's action mode) is shared by its media store uri, through the phone's chooser
        TestAccount.waitFor(() -> list.getChildCount() > 0);
        // A long press on the first shown item starts the multi-select action mode whose menu is
        // used next.
        list.getChildAt(0).performLongClick();
        AndroidLabelPickerScreenTest.actionModeMenu(home).performIdentifierAction(R.id.menuid_share_via, 0);
        // One-element array so the lambda below can keep the chooser it finds across polls.
        Intent[] chooser = new Intent[1];
        TestAccount.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Skips started activities that are not choosers and keeps the first chooser once
            // found.
            chooser[0] = started != null && Intent.ACTION_CHOOSER.equals(started.getAction()) ? started : chooser[0];
            return chooser[0] != null;
        });
        // The chooser wraps the real send intent as its extra intent; its stream uri must use the
        // content scheme.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    private void refresh() {
        // Refreshes only the gallery source under 2048, then idles the main looper so posted work
        // runs.
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every row of the gallery's metadata table, not just the rows the list shows.
     */
    private int galleryItems() throws IOException {
        return Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048).getMetadataTable().getSize();
    }


    /**
     * Writes the given bytes into a new file in the rule's temporary folder; a name already used
     * there makes newFile throw.
     */
    private File file(String name, byte[] content) throws IOException {
        File file = folder.newFile(name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }
}
