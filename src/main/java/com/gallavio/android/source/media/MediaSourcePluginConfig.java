/*
 * Persists per-plugin media settings (first scan done, last save-to location, metadata version) in
 * the shared Configuration. Each key gets the plugin id as a suffix, so several plugins can store
 * values side by side. load also upgrades stored media metadata to the current version and marks
 * the config dirty so the new version gets saved. Both save and load finish by calling the
 * superclass.
 */
package com.gallavio.android.source.media;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.refreshable.RefreshablePluginConfig;
import com.gallavio.sync.SourceConfig;

public class MediaSourcePluginConfig extends RefreshablePluginConfig {

	  // Keys to read/write persistent properties
    private static final String CONF_KEY_FIRST_SCAN_DONE = "CONF_KEY_FIRST_SCAN_DONE";
    private static final String CONF_KEY_LAST_SAVE_TO_LOCATION = "CONF_KEY_LAST_SAVE_TO_LOCATION";

    // Upgrading metadata from old version to new version
    private static final String CONF_KEY_METADATA_VERSION = "CONF_KEY_METADATA_VERSION";

    protected boolean firstScanDone = false;

    // Location where the file was saved last time
    protected String lastSaveToLocation = null;

    /**
     * This is the current metadata version string, which load compares against and writes back
     * after an upgrade.
     */
    protected String metadataVersion = "12";

    public MediaSourcePluginConfig(MediaSourcePlugin mediaSourcePlugin, Customization customization,
            Configuration configuration) {
        super(mediaSourcePlugin, customization, configuration);
    }

    @Override
    public void save() {
        // Keys are "<name>-<id>", so for plugin id 3 the first-scan flag is stored under
        // "CONF_KEY_FIRST_SCAN_DONE-3".
        int id = refreshablePlugin.getId();

        StringBuffer key = new StringBuffer();
        key.append(CONF_KEY_FIRST_SCAN_DONE)
           .append("-")
           .append(id);
        configuration.saveBooleanKey(key.toString(), firstScanDone);

        key = new StringBuffer();
        key.append(CONF_KEY_LAST_SAVE_TO_LOCATION)
           .append("-")
           .append(id);
        configuration.saveStringKey(key.toString(), lastSaveToLocation);

        key = new StringBuffer();
        key.append(CONF_KEY_METADATA_VERSION)
           .append("-")
           .append(id);
        configuration.saveStringKey(key.toString(), metadataVersion);

        super.save();
    }

    @Override
    public void load(SourceConfig sourceConfig) {
        int id = refreshablePlugin.getId();

        StringBuffer key = new StringBuffer();
        key.append(CONF_KEY_FIRST_SCAN_DONE)
           .append("-")
           .append(id);
        firstScanDone = configuration.loadBooleanKey(key.toString(), false);

        key = new StringBuffer();
        key.append(CONF_KEY_LAST_SAVE_TO_LOCATION)
           .append("-")
           .append(id);
        lastSaveToLocation = configuration.loadStringKey(key.toString(), null);

        key = new StringBuffer();
        key.append(CONF_KEY_METADATA_VERSION)
           .append("-")
           .append(id);
        metadataVersion = configuration.loadStringKey(key.toString(), null);

        //check if is an old version
        if (refreshablePlugin.isMedia()) {
            // A missing metadata version counts as current only when the sync source config
            // version is missing too. Otherwise metadataVersion stays null.
            if (metadataVersion == null) {

                /*
                 * Without a stored sync source config version there is no old
                 * metadata to upgrade, so the current version is used.
                 */
                key = new StringBuffer();
                key.append("SYNC_SOURCE_CONFIG_VERSION")
                   .append("-")
                   .append(id);
                String syncSourceConfigVersion = configuration.loadStringKey(key.toString(), null);
                if (syncSourceConfigVersion == null) {
                    metadataVersion = "12";
                }
            }

            // Any value other than the current one, including null left by the branch above, is
            // passed to upgradeMetadata. Setting dirty then gets the new version saved.
            if (!"12".equals(metadataVersion)) {
                ((MediaSourcePlugin)refreshablePlugin).getMediaMetadata().upgradeMetadata(metadataVersion);
                metadataVersion = "12";
                dirty = true;
            }
        }

        super.load(sourceConfig);
    }

    public boolean isFirstScanDone() {
        return firstScanDone;
    }

    public void setFirstScanDone(boolean firstScanDone) {
        this.firstScanDone = firstScanDone;
    }

    public String getLastSaveToLocation() {
        return lastSaveToLocation;
    }

    public void setLastSaveToLocation(String lastSaveToLocation) {
        this.lastSaveToLocation = lastSaveToLocation;
    }
}
