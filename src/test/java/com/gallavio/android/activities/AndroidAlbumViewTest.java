package com.gallavio.android.activities;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import sapiserver.SapiServer;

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
        long first = server.addItem("demo", "a.jpg", "picture");
        long second = server.addItem("demo", "b.jpg", "picture");
        server.setItemContent("demo", first, picture());
        server.setItemContent("demo", second, picture());
        server.addLabel("demo", "Trip", "event", first, second);
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        home.findViewById(R.id.main_screen_highlights).performClick();
        RecyclerView feed = home.findViewById(R.id.labels_list);
        View[] card = new View[1];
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
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        waitFor(() -> {
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(0);
            return cell != null && ((ImageView) cell.itemView).getDrawable() != null;
        });
    }

    /** The feed's card whose name is that text, once it is bound; null while there is none. */
    static View cardNamed(RecyclerView feed, String name) {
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
        return null;
    }

    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }
}
