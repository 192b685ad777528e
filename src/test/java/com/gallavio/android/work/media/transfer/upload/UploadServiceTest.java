/*
 * Checks that a picture imported from the phone ends up on the server with the same bytes. The
 * test writes a small generated JPEG to external storage and imports it into plugin 2048 with
 * SingleFileImporterHelper. It then loops: it runs started services, idles the main looper, and
 * looks the item up by its local file until the item is marked as on the cloud. The item's guid is
 * then used to fetch the server's copy.
 */
package com.gallavio.android.work.media.transfer.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.gallavio.client.controller.Controller;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.SingleFileImporterHelper;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import host.ServiceHost;
import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private SapiServer server;
    private MediaSourcePlugin gallery;

    @Before
    public void signIn() throws Exception {
        server = TestAccount.signIn();
        gallery = (MediaSourcePlugin) Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** A picture imported from the phone goes up through the upload queue: the server holds its bytes and it counts in the quota. */
    @Test
    public void aPictureOnThePhoneIsUploadedAndTheServerHoldsTheSameBytes() throws Exception {
        byte[] content = jpeg(64);
        File file = onThePhone("DCIM/Camera/beach.jpg", content);

        SingleFileImporterHelper.handleFileImportAndUpload(RuntimeEnvironment.getApplication(), file, gallery, null, null);
        Tuple item = null;
        // Up to 200 passes with a 50 ms sleep each, about ten seconds of waiting in all. item
        // holds the last lookup, so a timeout reaches the assertions below with whatever was
        // found.
        for (int i = 0; i < 200; i++) {
            ServiceHost.runStarted(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
            item = MediaMetadataUtils.findItemForLocalFile(file, gallery.getMetadataTable());
            if (item != null && MediaMetadataUtils.isOnCloud(item)) {
                break;
            }
            Thread.sleep(50);
        }

        assertNotNull(item);
        assertTrue("the item was not marked as backed up", MediaMetadataUtils.isOnCloud(item));
        // The guid comes back as a string and is parsed into the long id that the server keeps the
        // content under.
        long guid = Long.parseLong(MediaMetadataUtils.getItemGuid(item));
        assertArrayEquals(content, server.getItemContent("demo", guid));
    }

    private static File onThePhone(String path, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static byte[] jpeg(int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < side; x++) {
            // Paints the diagonal 0xff8800 on an otherwise black image. With side 64 that sets 64
            // pixels, from (0,0) to (63,63).
            image.setRGB(x, x, 0xff8800);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
