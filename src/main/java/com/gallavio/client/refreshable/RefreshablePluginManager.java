package com.gallavio.client.refreshable;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.FoldersPlugin;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The registry of the refreshable plugins, by id. Source plugins are made by the platform's
 * factory and set up one by one at start.
 */
public class RefreshablePluginManager {

    private static final String TAG_LOG = RefreshablePluginManager.class.getSimpleName();

    public static final int GALLERY_ID = 2048;
    public static final int MUSIC_ID = 512;
    public static final int FILES_ID = 256;

    private final SourcePluginFactory sourcePluginFactory;
    private final Map<Integer, RefreshablePlugin> plugins = new LinkedHashMap<>();
    private Controller controller;

    public RefreshablePluginManager(SourcePluginFactory sourcePluginFactory) {
        this.sourcePluginFactory = sourcePluginFactory;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Makes, initializes and registers the source plugin of the id; a former plugin of the same
     * id is replaced.
     *
     * @return the plugin, or null when the factory has none for the id
     */
    public SourcePlugin setupSourcePlugin(int sourceId) {
        SourcePlugin plugin = sourcePluginFactory.createSourcePlugin(sourceId);
        if (plugin == null) {
            Log.error(TAG_LOG, "No source plugin for id " + sourceId);
            return null;
        }
        plugin.init(controller);
        registerPlugin(plugin);
        return plugin;
    }

    /**
     * Makes, initializes and registers the family hub plugin.
     */
    public FamilyPlugin setupFamilyPlugin() {
        FamilyPlugin familyPlugin = new FamilyPlugin();
        familyPlugin.init(controller);
        registerPlugin(familyPlugin);
        return familyPlugin;
    }

    /**
     * Makes, initializes and registers the plugin of the user's cloud folders.
     */
    public FoldersPlugin setupFoldersPlugin() {
        FoldersPlugin foldersPlugin = new FoldersPlugin();
        foldersPlugin.init(controller);
        registerPlugin(foldersPlugin);
        return foldersPlugin;
    }

    /**
     * @return the folders plugin, or null before setupFoldersPlugin
     */
    public synchronized FoldersPlugin getFoldersSource() {
        return (FoldersPlugin) plugins.get(FoldersPlugin.FOLDERS_ID);
    }

    /**
     * @return the family hub plugin, or null before setupFamilyPlugin
     */
    public synchronized FamilyPlugin getFamilyPlugin() {
        return (FamilyPlugin) plugins.get(FamilyPlugin.FAMILY_ID);
    }

    public synchronized void registerPlugin(RefreshablePlugin plugin) {
        plugins.put(plugin.getId(), plugin);
    }

    /**
     * @return the plugin of the id, or null when none is registered
     */
    public synchronized RefreshablePlugin getRefreshablePlugin(int id) {
        return plugins.get(id);
    }

    /**
     * @return the source plugin of the id, or null when none is registered or the id is not a
     * source
     */
    public synchronized SourcePlugin getSourcePlugin(int id) {
        RefreshablePlugin plugin = plugins.get(id);
        return plugin instanceof SourcePlugin ? (SourcePlugin) plugin : null;
    }

    public synchronized Enumeration<RefreshablePlugin> getRefreshablePlugins() {
        return Collections.enumeration(new ArrayList<>(plugins.values()));
    }

    public synchronized Enumeration<SourcePlugin> getRegisteredSources() {
        return Collections.enumeration(getSources(false));
    }

    /**
     * The source plugins set up on this device, enabled or not.
     */
    public synchronized Enumeration<SourcePlugin> getWorkingSources() {
        return Collections.enumeration(getSources(false));
    }

    /**
     * The source plugins whose config is enabled.
     */
    public synchronized Enumeration<SourcePlugin> getEnabledAndWorkingSources() {
        return Collections.enumeration(getSources(true));
    }

    /**
     * The ids of the enabled media plugins, the ones the periodic refresh covers.
     */
    public synchronized ArrayList<Integer> getMediaRefreshablePluginIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (RefreshablePlugin plugin : plugins.values()) {
            if (plugin.isMedia() && isEnabled(plugin)) {
                ids.add(plugin.getId());
            }
        }
        return ids;
    }

    /**
     * Every registered media plugin, enabled or not (their tables exist either way).
     */
    public synchronized List<RefreshablePlugin> getMediaRefreshablePlugins() {
        List<RefreshablePlugin> mediaPlugins = new ArrayList<>();
        for (RefreshablePlugin plugin : plugins.values()) {
            if (plugin.isMedia()) {
                mediaPlugins.add(plugin);
            }
        }
        return mediaPlugins;
    }

    /**
     * Empties every plugin's tables and sync state.
     */
    public synchronized void resetAllSources() {
        for (RefreshablePlugin plugin : plugins.values()) {
            plugin.reset();
        }
    }

    private Vector<SourcePlugin> getSources(boolean enabledOnly) {
        Vector<SourcePlugin> sources = new Vector<>();
        for (RefreshablePlugin plugin : plugins.values()) {
            if (plugin instanceof SourcePlugin && (!enabledOnly || isEnabled(plugin))) {
                sources.add((SourcePlugin) plugin);
            }
        }
        return sources;
    }

    private static boolean isEnabled(RefreshablePlugin plugin) {
        return plugin.getConfig() != null && plugin.getConfig().getEnabled();
    }
}
