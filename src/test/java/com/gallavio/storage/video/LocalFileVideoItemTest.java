/*
 * Checks that LocalFileVideoItem fills a gallery metadata row from a local file: path, size, media
 * type, and a duration from PlatformVideoDurationProvider. That duration comes from Android's
 * MediaMetadataRetriever, which Robolectric's shadow answers by file path.
 */
package com.gallavio.storage.video;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import com.gallavio.client.source.metadata.GalleryMetadata;
import com.gallavio.storage.Tuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalFileVideoItemTest {

    @Test
    public void localVideoDurationIsReadFromTheFileIntoItsRow() throws Exception {
        // A three-byte temp file, so the size column must read 3.
        File video = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {1, 2, 3});
        }
        // what the phone's media retriever reads from this file
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");

        // The row comes from the gallery metadata table, and the asserts look up its columns by
        // name.
        Tuple row = new GalleryMetadata().getMetadataTable().createNewRow();
        new LocalFileVideoItem(video, new PlatformVideoDurationProvider()).fillTuple(row, true);

        // The shadow's string "4200" is stored as the long 4200.
        assertEquals(4200L, row.getLongField(row.getColIndexOrThrow("duration")));
        assertEquals("video", row.getStringField(row.getColIndexOrThrow("media_type")));
        assertEquals(video.getAbsolutePath(), row.getStringField(row.getColIndexOrThrow("item_path")));
        assertEquals(3L, row.getLongField(row.getColIndexOrThrow("size")));
    }
}
