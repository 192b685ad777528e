/*
 * Lets the user walk the device's folders and pick one as the target for saving. onCreate picks
 * the start folder, wires the folder list and the save button, and calls show; show rebuilds the
 * File list and the row names side by side. save stores the shown folder in the source's config,
 * hands it to the receiver taken from SaveItemsHandler, and closes the screen.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.MediaSourcePluginConfig;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SaveItemsHandler;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.ui.SaveToResultReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folder of the device the chosen items are saved to (SAVE_TO_SCREEN_ID, opened by
 * {@link SaveItemsHandler} with the source's id "REFRESHABLE_PLUGIN_ID_PARAM" and "PARAM_BWS_FORCED").
 * It opens at the folder the source saved to last (else the source's own folder), lists its folders
 * ("..", first, goes up), and its button saves the items to the folder shown, which the source
 * remembers.
 */
public class AndroidSaveToScreen extends BaseScreenActivity {

    /**
     * The folder behind each row, in the same order as the names given to the adapter, so a
     * clicked position maps straight to its File; each show rebuilds it.
     */
    private final List<File> folders = new ArrayList<>();
    private RefreshablePlugin plugin;
    /**
     * The folder on display; save writes this one, so show updates it before anything else.
     */
    private File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_save_to);
        setTitle(R.string.save_to_screen_title);
        // The id defaults to -1 when the extra is missing, and the plugin can then be null, which
        // the checks below allow for.
        plugin = Controller.getInstance().getRefreshablePluginManager()
                .getRefreshablePlugin(getIntent().getIntExtra("REFRESHABLE_PLUGIN_ID_PARAM", -1));
        // A remembered location is read only when the source's config is a
        // MediaSourcePluginConfig; any other config gives null here.
        String last = plugin != null && plugin.getConfig() instanceof MediaSourcePluginConfig
                ? ((MediaSourcePluginConfig) plugin.getConfig()).getLastSaveToLocation() : null;
        // The start folder is the remembered path if it is an existing directory, else the media
        // source's default folder, else the external storage root.
        if (last != null && new File(last).isDirectory()) {
            current = new File(last);
        } else if (plugin instanceof MediaSourcePlugin) {
            current = new File(((MediaSourcePlugin) plugin).getDefaultStoreToDirectory());
        } else {
            current = Environment.getExternalStorageDirectory();
        }
        ListView list = findViewById(R.id.save_to_folders);
        // Row positions index folders directly, which holds because show adds to folders and names
        // in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> show(folders.get(position)));
        findViewById(R.id.save_to_save_button).setOnClickListener(v -> save());
        show(current);
    }

    private void show(File folder) {
        current = folder;
        ((TextView) findViewById(R.id.save_to_path)).setText(folder.getPath());
        folders.clear();
        List<String> names = new ArrayList<>();
        // The ".." row appears only when a parent exists and can be read, so at the file system
        // root there is no way up.
        if (folder.getParentFile() != null && folder.getParentFile().canRead()) {
            folders.add(folder.getParentFile());
            names.add("..");
        }
        // listFiles returns null when the folder can't be listed, and the list then shows at most
        // the ".." row.
        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            // Files compare by path, and every child shares this parent, so the rows come out
            // ordered by name.
            Arrays.sort(children);
            for (File child : children) {
                folders.add(child);
                names.add(child.getName());
            }
        }
        ((ListView) findViewById(R.id.save_to_folders)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void save() {
        // The folder is remembered before the receiver runs, so the next opening starts here.
        if (plugin != null && plugin.getConfig() instanceof MediaSourcePluginConfig) {
            ((MediaSourcePluginConfig) plugin.getConfig()).setLastSaveToLocation(current.getPath());
            plugin.getConfig().save();
        }
        // With no receiver waiting, the folder is only remembered and the screen closes.
        SaveToResultReceiver receiver = SaveItemsHandler.takeSaveToResultReceiver();
        if (receiver != null) {
            // The forced flag is false when the extra is missing.
            receiver.receiveSaveToResult(current, this, getIntent().getBooleanExtra("PARAM_BWS_FORCED", false));
        }
        finish();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SAVE_TO_SCREEN_ID;
    }
}
