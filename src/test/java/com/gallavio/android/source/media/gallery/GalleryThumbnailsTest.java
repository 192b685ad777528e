/*
 * Checks that the home list's tiles show pictures from both sources. A red picture goes into the
 * installed media store and a blue one onto the account on the test server. A refresh of plugin
 * 2048 is triggered and the home screen is built. The test then reads the middle pixel of each
 * tile's thumbnail through tileColours and expects exactly red and blue, which shows that each
 * source reached a tile.
 */
package com.gallavio.android.source.media.gallery;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.PhoneJobScheduler;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryThumbnailsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;

    @After
    public void tearDown() {
        // Null if the test failed before signIn returned, and then there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A picture the media store holds by uri shows in its tile from the store's thumbnail, and the account's picture
     * on the server from the server's thumbnail.
     */
    @Test
    public void thePhonesAndTheServersPicturesShowInTheirTiles() throws Exception {
        MediaStoreProvider mediaStore = MediaStoreProvider.install();
        PhoneJobScheduler.install(RuntimeEnvironment.getApplication());
        server = TestAccount.signIn();
        mediaStore.addFile(TestPictures.picture(folder, "poppies.jpg", Color.RED), "DCIM/Camera");
        long onServer = server.addItem("demo", "lake.jpg", "picture");
        server.setItemContent("demo", onServer, Files.readAllBytes(TestPictures.picture(folder, "lake.jpg", Color.BLUE).toPath()));
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);

        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        RecyclerView list = home.findViewById(R.id.fullsource_list);
        // The wait asks for two distinct colours among the tiles. Because tileColours returns a
        // set, two red tiles would not satisfy it.
        TestAccount.settle(() -> tileColours(list).size() == 2);

        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE)), tileColours(list));
    }

    /** The colour at the middle of each tile that shows a picture, to the nearest of red and blue. */
    private static Set<Integer> tileColours(RecyclerView list) {
        Set<Integer> colours = new HashSet<>();
        // Only the children the list holds right now are read. A child without the thumbnail view,
        // or without a bitmap drawable, adds nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.picturethumbnail_imgthumb_mosaic);
            Drawable drawable = thumb == null ? null : thumb.getDrawable();
            Bitmap shown = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            if (shown != null) {
                int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                // Compares the two channels. A pixel with red 240 and blue 10 counts as RED, one
                // with red 10 and blue 240 counts as BLUE, and a tie falls to BLUE.
                colours.add(Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE);
            }
        }
        return colours;
    }
}
