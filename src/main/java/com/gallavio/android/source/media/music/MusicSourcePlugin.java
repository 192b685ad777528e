/*
 * Describes the phone's audio items as a source: "audio" is its single remote media type, each
 * item gets a MusicMetadata, and after the base class fills an item from a file or a content URI
 * the track tags and duration read through the platform's MediaUtils are added to it. List queries
 * project the id, media type, name and three track columns, exposing id as _id, and sort by
 * "title". It also supplies the music detail and selective-upload widgets and the ordered view,
 * and reports itself as playable.
 */
package com.gallavio.android.source.media.music;

import android.net.Uri;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.metadata.MusicMetadata;
import com.gallavio.client.source.order.MediaOrderedView;
import com.gallavio.client.source.order.MusicOrderedView;
import com.gallavio.client.source.scanner.NumberOfItemToImport;
import com.gallavio.client.ui.Widget;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.MediaUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Music source: the "audio" items, listed by track title and played in the app.
 */
public class MusicSourcePlugin extends MediaSourcePlugin {

    public MusicSourcePlugin() {
        // The source identifies itself with the plugin manager's music id and the name "music".
        super(RefreshablePluginManager.MUSIC_ID, "music");
    }

    @Override
    public Vector<String> getSapiMediaTypes() {
        // A new Vector is built on each call, so a caller that changes the returned list affects
        // no other call.
        Vector<String> sapiMediaTypes = new Vector<String>();
        sapiMediaTypes.add("audio");
        return sapiMediaTypes;
    }

    @Override
    protected MediaMetadata createMediaMetadata() {
        return new MusicMetadata();
    }

    /**
     * The songs are in no camera folder, the only ones the scan of "all items" reads: the first
     * scan counts them instead, all of them when the customization imports all on the first scan.
     */
    @Override
    public NumberOfItemToImport getNumberOfItemsToImportOnFirstScan() {
        // customization is inherited from the base class. With import-all off, the first scan is
        // capped at 5 items. With it on, the cap is Integer.MAX_VALUE, which no real music library
        // reaches.
        return NumberOfItemToImport.createInstanceForNumberOfItems(
                customization.getImportAllOnFirstScan() ? Integer.MAX_VALUE : 5);
    }

    /**
     * As any media file, then the track's tags and duration from the phone's audio store.
     */
    @Override
    public MetadataCommittedCallback fillItemWithMetadata(Tuple item, File file, boolean fileAlreadyExisting,
            boolean updateStatus) throws UnsupportedItemException {
        // The base fill runs first, so the generic fields are set before the track columns. The
        // callback it returns is handed back unchanged, because the track fields add nothing to
        // it.
        MetadataCommittedCallback callback = super.fillItemWithMetadata(item, file, fileAlreadyExisting, updateStatus);
        // When no metadata is returned, the track columns keep whatever the base fill left in
        // them.
        fillTrackFields(item, PlatformFactory.createMediaUtils().getMusicMetadata(file.getPath()));
        return callback;
    }

    @Override
    public MetadataCommittedCallback fillItemWithMetadata(Tuple item, Uri uri, boolean fileAlreadyExisting,
            boolean updateStatus) throws UnsupportedItemException {
        MetadataCommittedCallback callback = super.fillItemWithMetadata(item, uri, fileAlreadyExisting, updateStatus);
        // Same order for an item known only by its content URI, with the tags read from that URI.
        fillTrackFields(item, PlatformFactory.createMediaUtils().getMusicMetadata(uri));
        return callback;
    }

    /**
     * Copies tags one column at a time: a tag the audio store lacks skips its column rather than
     * writing null.
     */
    private static void fillTrackFields(Tuple item, MediaUtils.MusicContentMetadata metadata) {
        if (metadata == null) {
            return;
        }
        // The two arrays are paired by index, so columns[i] receives values[i]. Both must keep the
        // same order and length.
        String[] columns = { "trackTitle", "trackArtist", "trackAlbum", "trackGenre", "trackNumber" };
        String[] values = { metadata.title, metadata.artist, metadata.album, metadata.genre, metadata.trackNumber };
        for (int i = 0; i < columns.length; i++) {
            if (values[i] != null) {
                item.setField(item.getColIndexOrThrow(columns[i]), values[i]);
            }
        }
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text such as
        // "3:20", so trackDuration is then left unset. The text "215000" is stored as 215000L.
        try {
            item.setField(item.getColIndexOrThrow("trackDuration"), Long.parseLong(metadata.duration));
        } catch (NumberFormatException e) {
            // no duration known
        }
    }

    @Override
    public Widget createSourceDetailedWidget() {
        return new MusicFullView();
    }

    @Override
    public Widget createSourceSelectiveUploadWidget() {
        return new MusicSelectiveUploadView();
    }

    @Override
    public MediaOrderedView createDetailedMediaOrderedView(Table table) {
        // The view gets this plugin and the controller inherited from the base class.
        return new MusicOrderedView(table, this, controller);
    }

    @Override
    public boolean isSourcePlayable() {
        return true;
    }

    @Override
    public String[] createDataProjection() {
        // Each name here must be a key of createDataProjectionMap, which maps it to the column
        // expression the query uses.
        return new String[] { "_id", "media_type", "name", "trackTitle", "trackArtist", "trackDuration" };
    }

    @Override
    public Map<String, String> createDataProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        // Only _id is renamed, taken from the table's id column. Every other name maps to itself.
        map.put("_id", "id AS _id");
        map.put("media_type", "media_type");
        map.put("name", "name");
        map.put("trackTitle", "trackTitle");
        map.put("trackArtist", "trackArtist");
        map.put("trackDuration", "trackDuration");
        return map;
    }

    @Override
    public String computeSortOrder() {
        return "title";
    }

    @Override
    public String getLabelCoverMediaType() {
        return "audio";
    }

    @Override
    public String getLabelType() {
        return "music";
    }
}
