package com.gallavio.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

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
import java.nio.file.Files;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.ServiceHost;
import sapiserver.SapiServer;
import testsupport.TestAccount;

/** The gallery's selective upload screen, as the gallery opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AndroidSourceSelectiveUploadScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;
    private MediaStoreProvider mediaStore;
    private RefreshablePlugin gallery;

    @Before
    public void setUp() throws Exception {
        mediaStore = MediaStoreProvider.install();
        server = TestAccount.signIn();
        gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture of a folder not backed up is listed, picked and uploaded: the server holds its bytes. */
    @Test
    public void thePickedPictureIsUploaded() throws Exception {
        Uri picture = onThePhone("trip.jpg", "Pictures/Trips");
        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.SELECTIVE_UPLOAD_SCREEN_ID, gallery);
        AndroidSourceSelectiveUploadScreen screen = started(AndroidSourceSelectiveUploadScreen.class);
        RecyclerView list = screen.findViewById(R.id.fullsource_list);
        TestAccount.settle(() -> list.getChildCount() > 0);

        list.getChildAt(0).performClick();
        shadowOf(screen).clickMenuItem(R.id.menuid_selectiveupload_upload);
        TestAccount.settle(() -> {
            ServiceHost.runStarted(RuntimeEnvironment.getApplication());
            Tuple item = MediaMetadataUtils.findItemForLocalUri(picture, gallery.getMetadataTable());
            return item != null && MediaMetadataUtils.isOnCloud(item);
        });

        Tuple item = MediaMetadataUtils.findItemForLocalUri(picture, gallery.getMetadataTable());
        assertTrue("the picked picture was not uploaded", item != null && MediaMetadataUtils.isOnCloud(item));
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "trip.jpg").toPath()),
                server.getItemContent("demo", Long.parseLong(MediaMetadataUtils.getItemGuid(item))));
    }

    private <T extends android.app.Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Uri onThePhone(String name, String directory) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(name.hashCode() | 0xff000000);
        File file = folder.newFile(name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return mediaStore.addFile(file, directory);
    }
}
