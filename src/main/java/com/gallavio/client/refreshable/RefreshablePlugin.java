package com.gallavio.client.refreshable;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.source.ContentResolver;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.sapisync.SapiRemoteItemsRetriever;
import com.gallavio.storage.Table;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Something the app refreshes from the server: a media source, the folders or the family hub.
 * Each has a fixed id (2048 gallery, 512 music, 256 files...), a tag, a metadata table and
 * its per-plugin config.
 */
public abstract class RefreshablePlugin {

    private static final String TAG_LOG = RefreshablePlugin.class.getSimpleName();

    private final int id;
    private final String tag;

    protected Controller controller;
    protected Customization customization;
    protected Configuration configuration;

    private RefreshablePluginConfig config;

    protected RefreshablePlugin(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    /**
     * Binds the plugin to the controller and loads its config (with the sync source's config).
     */
    public void init(Controller controller) {
        this.controller = controller;
        this.customization = controller.getCustomization();
        this.configuration = controller.getConfiguration();
        config = createConfig();
        SyncSource syncSource = getSyncSource();
        config.load(syncSource != null ? syncSource.getConfig() : null);
    }

    protected RefreshablePluginConfig createConfig() {
        return new RefreshablePluginConfig(this, customization, configuration);
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public RefreshablePluginConfig getConfig() {
        return config;
    }

    public Controller getController() {
        return controller;
    }

    /**
     * The table of the items this plugin refreshes.
     */
    public abstract Table getMetadataTable();

    /**
     * The table of device items left out of the cloud; null when the plugin keeps none.
     */
    public Table getExcludedMetadataTable() {
        return null;
    }

    public boolean supportsExcludedItems() {
        return getExcludedMetadataTable() != null;
    }

    public SyncSource getSyncSource() {
        return null;
    }

    /**
     * Whether the items are media (pictures, videos, music, files).
     */
    public boolean isMedia() {
        return false;
    }

    /**
     * The server media types of the items ("picture", "video", "audio", "file").
     */
    public Vector<String> getSapiMediaTypes() {
        return new Vector<String>();
    }

    /**
     * Keeps the items in line with the device files; null for plugins without local files.
     */
    public ContentResolver getContentResolver() {
        return null;
    }

    /**
     * Reads the plugin's items from the server; null for plugins that read none.
     */
    public SapiRemoteItemsRetriever getSapiRemoteItemsRetriever() {
        return null;
    }

    /**
     * Names the cache files of the thumbnails and previews downloaded for the plugin's items.
     */
    public ThumbnailsProvider.ThumbnailsNameProvider getThumbnailsNameProvider() {
        return ThumbnailsProvider.ThumbnailsNameProvider.BY_GUID;
    }

    public boolean getForceSelectionOfDownloadLocation() {
        return false;
    }

    /**
     * A directory for the plugin's partial downloads, made when missing.
     */
    public String getTempDirectory() {
        File dir = new File(configuration.getCacheDir(), "tmp" + File.separator + tag);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.error(TAG_LOG, "Cannot create temp directory " + dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * Empties the plugin's tables and forgets its sync state (used when the user's data is
     * deleted).
     */
    public void reset() {
        resetTable(getMetadataTable());
        resetTable(getExcludedMetadataTable());
        SyncSource syncSource = getSyncSource();
        if (syncSource != null) {
            syncSource.getConfig().getSyncAnchor().reset();
        }
        if (config != null) {
            config.setLastSyncStatus(128);
            config.save();
        }
    }

    private void resetTable(Table table) {
        if (table == null) {
            return;
        }
        try {
            table.open();
            table.reset();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot reset table " + table.getName(), e);
        } finally {
            try {
                table.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
