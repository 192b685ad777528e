/*
 * Media source plugin for the single "file" SAPI media type, registered under the files id with
 * the name "files". It supplies FileMetadata for its rows, the documents screen as the detailed
 * view and a folder-browsing view for selective upload. Its rows are queried with a four-column
 * projection sorted by name.
 */
package com.gallavio.android.source.media.file;

import com.gallavio.android.fragments.AndroidFileSelectiveUploadView;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.metadata.FileMetadata;
import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.ui.Widget;
import com.gallavio.docs.DocsScreen;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Files source: the "file" items (documents and other files), picked for upload by browsing the
 * device folders. Shared text and contacts are saved into its directory.
 */
public class FileSourcePlugin extends MediaSourcePlugin {

    public FileSourcePlugin() {
        super(RefreshablePluginManager.FILES_ID, "files");
    }

    @Override
    public Vector<String> getSapiMediaTypes() {
        Vector<String> sapiMediaTypes = new Vector<String>();
        sapiMediaTypes.add("file");
        return sapiMediaTypes;
    }

    @Override
    protected MediaMetadata createMediaMetadata() {
        return new FileMetadata();
    }

    /**
     * The files are shown by the documents screen, which imports the documents picked.
     */
    @Override
    public Widget createSourceDetailedWidget() {
        return new DocsScreen();
    }

    @Override
    public Widget createSourceSelectiveUploadWidget() {
        return new AndroidFileSelectiveUploadView();
    }

    @Override
    public String[] createDataProjection() {
        // These names must match the keys of createDataProjectionMap, which gives the SQL
        // expression for each name.
        return new String[] { "_id", "media_type", "name", "size" };
    }

    @Override
    public Map<String, String> createDataProjectionMap() {
        Map<String, String> map = new HashMap<String, String>();
        // The _id column is an alias of the table's id column; the other columns keep their own
        // names.
        map.put("_id", "id AS _id");
        map.put("media_type", "media_type");
        map.put("name", "name");
        map.put("size", "size");
        return map;
    }

    @Override
    public String computeSortOrder() {
        return "name";
    }

    @Override
    public String getLabelCoverMediaType() {
        return "file";
    }

    @Override
    public String getLabelType() {
        return "docs";
    }
}
