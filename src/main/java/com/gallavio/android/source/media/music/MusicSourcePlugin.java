package com.gallavio.android.source.media.music;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.metadata.MusicMetadata;
import com.gallavio.client.source.order.MediaOrderedView;
import com.gallavio.client.source.order.MusicOrderedView;
import com.gallavio.client.ui.Widget;
import com.gallavio.storage.Table;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Music source: the "audio" items, listed by track title and played in the app.
 */
public class MusicSourcePlugin extends MediaSourcePlugin {

    public MusicSourcePlugin() {
        super(RefreshablePluginManager.MUSIC_ID, "music");
    }

    @Override
    public Vector<String> getSapiMediaTypes() {
        Vector<String> sapiMediaTypes = new Vector<String>();
        sapiMediaTypes.add("audio");
        return sapiMediaTypes;
    }

    @Override
    protected MediaMetadata createMediaMetadata() {
        return new MusicMetadata();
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
        return new MusicOrderedView(table, this, controller);
    }

    @Override
    public boolean isSourcePlayable() {
        return true;
    }

    @Override
    public String[] createDataProjection() {
        return new String[] { "_id", "media_type", "name", "trackTitle", "trackArtist", "trackDuration" };
    }

    @Override
    public Map<String, String> createDataProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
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
