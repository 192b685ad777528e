/*
 * Holds a refreshable plugin's persisted settings (enabled flag, last sync status, max item size,
 * server last sync end time, pending origins) plus its sync source's serialized SourceConfig, all
 * stored in Configuration under keys tied to the plugin id. Setters mark the object dirty. save
 * always writes the source config but writes the other keys only when dirty, then asks the
 * configuration to save. commit saves if dirty and then commits the configuration. load runs once
 * per instance, reads every key with defaults and sets version to the current format, so the next
 * save records it.
 */
package com.gallavio.client.refreshable;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class RefreshablePluginConfig {
    private static final String TAG_LOG = RefreshablePluginConfig.class.getSimpleName();

    /** plugin enablement **/
    protected boolean enabled;

    /**
     * Set by every setter and cleared only by save, so a save with no change in between writes
     * just the source config.
     */
    protected boolean dirty = false;
    /**
     * Starts at the reset-to-none status until load or a setter replaces it.
     */
    protected int lastSyncStatus = 128;

    protected long maxItemSize = 0;
    /**
     * -1 means no end time known; load keeps it when the key is absent.
     */
    private long serverLastSyncEndTime = -1;

    /**
     * Guards load so stored values are read only once per instance.
     */
    protected boolean loaded = false;
    protected boolean enabledByDefault = true;

    protected static final String CONF_KEY_SOURCE_ENABLED = "SYNC_SOURCE_ENABLED";
    protected static final String CONF_KEY_SYNC_STATUS = "SOURCE_STATUS";
    protected static final String CONF_KEY_MAX_ITEM_SIZE = "MAX_ITEM_SIZE";
    protected static final String CONF_KEY_CONFIG_VERSION = "SYNC_SOURCE_CONFIG_VERSION";
    protected static final String CONF_KEY_SOURCE_CONFIG = "SOURCE_CONFIG";
    protected static final String CONF_KEY_SERVER_LAST_SYNC_END_TIME = "SERVER_LAST_SYNC_END_TIME";
    protected static final String CONF_KEY_PENDING_ORIGINS = "CONF_KEY_PENDING_ORIGINS";

    /**
     * Written as the config version by the first save after load.
     */
    protected static final String VERSION = "5";

    protected String version;
    protected Configuration configuration;
    protected Customization customization;
    protected RefreshablePlugin refreshablePlugin;
    private List<String> pendingOrigins;

    public RefreshablePluginConfig(RefreshablePlugin refreshablePlugin
            , Customization customization
            , Configuration configuration
            , boolean enabledByDefault) {
        this.refreshablePlugin = refreshablePlugin;
        this.configuration = configuration;
        this.customization = customization;
        this.enabledByDefault = enabledByDefault;
    }

    public RefreshablePluginConfig(RefreshablePlugin refreshablePlugin
            , Customization customization
            , Configuration configuration) {
        this(refreshablePlugin, customization, configuration,true);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.dirty = true;
    }

    public int getLastSyncStatus() {
        return lastSyncStatus;
    }

    /**
     * With lastSyncStatus at 159, any new status other than 128 is ignored and dirty is left
     * unchanged; a call with 128 replaces it.
     */
    public void setLastSyncStatus(int status) {
        // A paused status (159) is only overwritten by a reset to none (128)
        if (status == 128 || lastSyncStatus != 159) {
            lastSyncStatus = status;
            this.dirty = true;
        }
    }

    public long getServerLastSyncEndTime() {
        return serverLastSyncEndTime;
    }

    public void setServerLastSyncEndTime(long serverLastSyncEndTime) {
        this.serverLastSyncEndTime = serverLastSyncEndTime;
        this.dirty = true;

    }

    public long getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(long maxItemSize) {
        this.maxItemSize = maxItemSize;
        this.dirty = true;
    }

    public void sourceSetupCompleted() {
    }

    /**
     * The key has no dash, unlike the others: plugin id 3 gives SOURCE_CONFIG3. Failures are
     * logged, not thrown, and a plugin without a sync source writes nothing.
     */
    public void saveSourceSyncConfig() {

        int sourceType = refreshablePlugin.getId();
        SyncSource source = refreshablePlugin.getSyncSource();

        if (source != null) {
            SourceConfig stc = source.getConfig();
            try {
                String prefix = CONF_KEY_SOURCE_CONFIG;
                String key = prefix + sourceType;
                ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
                DataOutputStream dos = new DataOutputStream(bos);
                stc.serialize(dos);
                byte[] data = bos.toByteArray();
                configuration.saveByteArrayKey(key, data);
                dos.close();
            } catch (Exception e) {
                Log.error(TAG_LOG, "Exception while storing SourceConfig [" +
                        stc.getName() + "] ", e);
            }

        }
    }

    /**
     * The source config is saved before the dirty check, so it is rewritten on every call.
     */
    public synchronized void save() {
        StringBuffer keyName;
        int sourceType = refreshablePlugin.getId();

        saveSourceSyncConfig();

        if (!dirty) {
            return;
        }

        keyName = new StringBuffer();
        // Keys take the form prefix-id, e.g. SOURCE_STATUS-3 for plugin id 3; load must build
        // exactly the same names.
        keyName.append(CONF_KEY_CONFIG_VERSION).append("-").append(sourceType);
        // Before load runs, version is null and that is what gets stored.
        configuration.saveStringKey(keyName.toString(), this.version);

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_SYNC_STATUS).append("-").append(sourceType);
        configuration.saveIntKey(keyName.toString(), getLastSyncStatus());

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_SOURCE_ENABLED).append("-").append(sourceType);
        configuration.saveBooleanKey(keyName.toString(), this.enabled);

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_MAX_ITEM_SIZE).append("-").append(sourceType);
        configuration.saveLongKey(keyName.toString(), getMaxItemSize());

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_SERVER_LAST_SYNC_END_TIME).append("-").append(sourceType);
        configuration.saveLongKey(keyName.toString(), getServerLastSyncEndTime());

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_PENDING_ORIGINS).append("-").append(sourceType);
        // A null or empty list is stored as an empty string. Otherwise ["a", "b"] is stored as
        // "a,b".
        if (pendingOrigins != null && !pendingOrigins.isEmpty()) {
            String pendingOriginsStr = StringUtil.toCommaSeparatedList(pendingOrigins);
            configuration.saveStringKey(keyName.toString(), pendingOriginsStr);
        } else {
            configuration.saveStringKey(keyName.toString(), "");
        }

        // Cleared once every key is written, just before the configuration is asked to persist
        // them.
        dirty = false;

        configuration.save(refreshablePlugin);
    }

    public void load(SourceConfig stc) {
        // Later calls return at once, even with a different SourceConfig, which then stays
        // undeserialized.
        if (loaded) {
            return;
        }

        StringBuffer keyName;
        int sourceType = refreshablePlugin.getId();

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_CONFIG_VERSION).append("-").append(sourceType);
        version = configuration.loadStringKey(keyName.toString(), null);

        if (stc != null) {
            try {
                String prefix = CONF_KEY_SOURCE_CONFIG;
                String key = prefix + sourceType;
                byte[] data = configuration.loadByteArrayKey(key, null);
                // With no stored bytes, stc keeps whatever values it already had.
                if (data != null) {
                    Log.debug(TAG_LOG, ()->"Data Found");
                    DataInputStream dis = new DataInputStream(new
                            ByteArrayInputStream(data));
                    stc.deserialize(dis);
                    dis.close();

                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "Exception while initializating (reading) of SourceConfig [" +
                        stc.getName() + "] " + e.toString());
            }

        }

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_SYNC_STATUS).append("-").append(sourceType);
        // Defaults: status 128, enabled from the customization's per-source setting, and max size
        // and end time fall back to the current field values (0 and -1 unless set earlier).
        lastSyncStatus = configuration.loadIntKey(keyName.toString(), 128);

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_SOURCE_ENABLED).append("-").append(sourceType);
        // enabledByDefault is not consulted here; the customization decides the default.
        enabled = configuration.loadBooleanKey(keyName.toString(), customization.isSourceActive(sourceType));

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_MAX_ITEM_SIZE).append("-").append(sourceType);
        maxItemSize = configuration.loadLongKey(keyName.toString(), maxItemSize);

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_SERVER_LAST_SYNC_END_TIME).append("-").append(sourceType);
        serverLastSyncEndTime = configuration.loadLongKey(keyName.toString(), serverLastSyncEndTime);

        keyName = new StringBuffer();
        keyName.append(CONF_KEY_PENDING_ORIGINS).append("-").append(sourceType);
        String pendingOriginsStr = configuration.loadStringKey(keyName.toString(), null);
        // A stored "a,b" becomes a list of a and b; a missing or empty value leaves pendingOrigins
        // as it was, null unless set earlier.
        if (StringUtil.isNotNullNorEmpty(pendingOriginsStr)) {
            pendingOrigins = new Vector<String>();
            String[] pendingOriginsArr = StringUtil.split(pendingOriginsStr, ",");
            if (pendingOriginsArr != null) {
                Collections.addAll(pendingOrigins, pendingOriginsArr);
            }
        }

        // Overrides whatever version was read, so the next save stores the current format.
        version = VERSION;

        loaded = true;
    }

    /**
     * Saves only when dirty, but always commits the configuration, so earlier saves are committed
     * too.
     */
    public void commit() {
        if (dirty) {
            save();
        }

        configuration.commit();
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The list is kept by reference, so later changes by the caller are what the next save writes,
     * even without another setter call.
     */
    public void setPendingOrigins(List<String> pendingOrigins) {
        this.pendingOrigins = pendingOrigins;
        this.dirty = true;
    }

    public List<String> getPendingOrigins() {
        return pendingOrigins;
    }
}
