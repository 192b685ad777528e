/*
 * Checks uploads from the gallery source against a local sync server through real upload tasks.
 * Each test writes a JPEG into external storage and runs the single-file importer on it. It then
 * finds the item's key in the gallery's metadata table and runs an upload task for that key on the
 * test thread. The server's upload controls cut a transfer midway, cap the item size or set the
 * quota, and the tests read the task's last error code and the item's cloud state. The plugin
 * under 2048, cast to MediaSourcePlugin, supplies the tables and sync source each task uses.
 */
package com.gallavio.android.source.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.engine.ItemTask;
import com.gallavio.client.engine.ItemUploadTask;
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

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class MediaSyncSourceTest {

    private SapiServer server;
    private MediaSourcePlugin gallery;

    @Before
    public void signIn() throws Exception {
        server = TestAccount.signIn();
        // Cast to MediaSourcePlugin because the tests need its excluded metadata table and sync
        // source, not just the refreshable plugin.
        gallery = (MediaSourcePlugin) Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** An upload cut by the network resumes from the length the server holds, without sending the metadata again. */
    @Test
    public void anInterruptedUploadResumesFromTheServersLength() throws Exception {
        byte[] content = jpeg(96);
        Long id = imported(onThePhone("DCIM/Camera/hill.jpg", content));
        // Cuts the next upload at half the content: a 3000-byte JPEG would stop after 1500 bytes.
        server.uploads.interruptNextUploadAfter(content.length / 2);

        ItemUploadTask first = upload(id);
        assertEquals(ItemTask.ERROR_CODE_NETWORK, first.getLastErrorCode());
        // A new task for the same key, which should ask the server how much it holds and send only
        // the rest.
        ItemUploadTask second = upload(id);

        assertEquals(ItemTask.ERROR_CODE_NONE, second.getLastErrorCode());
        // Exactly one length query on the picture upload endpoint across both attempts.
        assertEquals(1, server.getCallCount("/sapi/upload/picture", "get-length"));
        Tuple item = MediaMetadataUtils.retrieveItemTuple(id, gallery.getMetadataTable());
        assertTrue(MediaMetadataUtils.isOnCloud(item));
        // The whole content must be on the server, so the resumed tail joined the first half
        // without gaps or repeats.
        assertArrayEquals(content, server.getItemContent("demo", Long.parseLong(MediaMetadataUtils.getItemGuid(item))));
    }

    /** The server refuses an item over its largest size and one that does not fit in the account's quota, each with its code. */
    @Test
    public void theServerRefusesAnOversizeItemAndAFullAccount() throws Exception {
        byte[] content = jpeg(32);
        Long id = imported(onThePhone("DCIM/Camera/tree.jpg", content));

        // One byte below the content's length, so the item is just over the limit.
        server.uploads.setMaxItemSize(content.length - 1);
        assertEquals(ItemTask.ERROR_CODE_EXCEEDS_MAX_SIZE, upload(id).getLastErrorCode());

        // 1L << 30 (1,073,741,824 bytes) lifts the size cap, so only the quota, one byte short,
        // can refuse the next upload.
        server.uploads.setMaxItemSize(1L << 30);
        server.uploads.setQuota("demo", content.length - 1);
        assertEquals(ItemTask.ERROR_CODE_SERVER_FULL, upload(id).getLastErrorCode());
        assertTrue(!MediaMetadataUtils.isOnCloud(MediaMetadataUtils.retrieveItemTuple(id, gallery.getMetadataTable())));
    }

    /**
     * Builds a new task for each call and runs it on the calling thread, so its error code is
     * final when it returns.
     */
    private ItemUploadTask upload(Long id) {
        ItemUploadTask task = new ItemUploadTask(id, gallery.getMetadataTable(), gallery.getExcludedMetadataTable(), Controller.getInstance());
        task.setSyncSource(gallery.getSyncSource());
        task.run();
        return task;
    }

    private Long imported(File file) {
        // The null arguments are passed as they stand; the item's key is then looked up by the
        // local file in the metadata table.
        SingleFileImporterHelper.handleFileImportAndUpload(RuntimeEnvironment.getApplication(), file, gallery, null, null);
        return (Long) MediaMetadataUtils.findItemForLocalFile(file, gallery.getMetadataTable()).getKey();
    }

    private static File onThePhone(String path, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates the folders of the path, such as DCIM/Camera, under external storage before
        // writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * Draws one pixel on each row along the diagonal so the image is not uniform, then encodes it
     * with desktop ImageIO rather than Android's Bitmap.
     */
    private static byte[] jpeg(int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < side; x++) {
            image.setRGB(x, x, 0xff8800);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
