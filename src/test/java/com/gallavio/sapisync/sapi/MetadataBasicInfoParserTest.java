/*
 * Tests MetadataBasicInfoParser on a SAPI item in JSON: a full item with three thumbnails, and a
 * null item, whose result is empty.
 */
package com.gallavio.sapisync.sapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallavio.client.entity.MetadataBasicInfo;
import com.gallavio.org.json.me.JSONObject;

import org.junit.Test;

/**
 * The picture of the day read from the JSON of a SAPI item.
 */
public class MetadataBasicInfoParserTest {

    @Test
    public void theBiggestThumbnailIsKeptWithIdOriginAndDate() throws Exception {
        // The thumbnail sizes are strings, and the biggest one is neither first nor last. Compared
        // as text, "480" would rank above "1024", yet the test expects the 1024 thumbnail.
        JSONObject item = new JSONObject("{\"id\":\"42\",\"origin\":\"omh\",\"creationdate\":1000,\"thumbnails\":["
                + "{\"size\":\"120\",\"url\":\"http://s/small\"},{\"size\":\"1024\",\"url\":\"http://s/big\"},"
                + "{\"size\":\"480\",\"url\":\"http://s/medium\"}]}");

        // The string id "42" comes back as the long 42, and creationdate 1000 as a date of 1000
        // milliseconds.
        MetadataBasicInfo info = new MetadataBasicInfoParser().parseMetadataBasicInfo(item).blockingGet();

        assertEquals(42L, info.getGuid());
        assertEquals("omh", info.getOrigin());
        assertEquals("http://s/big", info.getBigThumbUrl());
        assertEquals(1000L, info.getCreationDate().getMillis());
    }

    @Test
    public void noItemGivesNothing() {
        // A null item gives an empty result instead of an error.
        assertTrue(new MetadataBasicInfoParser().parseMetadataBasicInfo(null).isEmpty().blockingGet());
    }
}
