package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.AddToLabelHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The label picker (LABEL_PICKER_SCREEN_ID): the source's albums to choose one from, or the name
 * of a new album (PARAM_DEFAULT_ALBUM_NAME at first). The album given by EXTRA_EXCLUDED_LABEL_ID
 * is not offered. The choice is the result: RESULT_LABEL_SELECTED (the album) or
 * RESULT_CREATE_NEW_LABEL (the new name); items given by PARAM_ITEMS_TO_ADD (their local ids)
 * are added to it here.
 */
public class AndroidLabelPickerScreen extends BaseScreenActivity {

    private static final String TAG_LOG = AndroidLabelPickerScreen.class.getSimpleName();

    private static final int GALLERY_PLUGIN_ID = 2048;

    private Controller controller;
    private RefreshablePlugin plugin;
    private String labelType;
    private final List<Label> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_label_picker_screen);
        setTitle(R.string.label_picker_screen_title);
        controller = Controller.getInstance();
        plugin = controller.getRefreshablePluginManager().getRefreshablePlugin(
                getIntent().getIntExtra(DisplayManager.REFRESHABLE_PLUGIN_ID_PARAM, GALLERY_PLUGIN_ID));
        labelType = Labels.getLabelTypeFromMediaTypes(plugin.getSapiMediaTypes());
        long excludedLabelId = getIntent().getLongExtra("EXTRA_EXCLUDED_LABEL_ID", -1L);

        EditText newName = findViewById(R.id.label_picker_new_name);
        newName.setText(getIntent().getStringExtra("PARAM_DEFAULT_ALBUM_NAME"));
        findViewById(R.id.label_picker_create).setOnClickListener(button -> {
            String name = newName.getText().toString().trim();
            if (name.isEmpty()) {
                newName.setError(controller.getLocalization().getLanguage("label_picker_empty_name"));
                return;
            }
            Label label = new Label(-1, name);
            label.setLabelType(labelType);
            pick(label, new Intent().putExtra("RESULT_CREATE_NEW_LABEL", name));
        });

        ListView list = findViewById(R.id.label_picker_albums);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) ->
                pick(albums.get(position), new Intent().putExtra("RESULT_LABEL_SELECTED", albums.get(position))));
        disposables.add(Single.fromCallable(() -> readAlbums(excludedLabelId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    albums.addAll(found);
                    for (Label album : found) {
                        adapter.add(album.getName());
                    }
                }, RXUtils.LOG_ERROR));
    }

    /**
     * The albums (default and shared labels, not deleted) of the source's type but the excluded
     * one, by name. Reads the table: not on the main thread.
     */
    private List<Label> readAlbums(long excludedLabelId) throws Exception {
        List<Label> found = new ArrayList<>();
        Table table = controller.getLabels().getTable();
        table.open();
        QueryResult result = table.query(null, null,
                "origin IN (?, ?) AND IFNULL(deleted, 0) = 0 AND IFNULL(type, ?) = ? AND _id <> ?",
                new String[]{Labels.Origin.DEFAULT.toString(), Labels.Origin.SHARED.toString(),
                        String.valueOf(labelType), String.valueOf(labelType), String.valueOf(excludedLabelId)},
                null, null, null, "name", null, false);
        try {
            while (result.hasMoreElements()) {
                found.add(Labels.getLabel(result.nextElement()));
            }
        } finally {
            result.close();
        }
        return found;
    }

    /**
     * Adds the given items to the chosen label (off the main thread), then closes with the
     * result.
     */
    @SuppressWarnings("unchecked")
    private void pick(Label label, Intent result) {
        List<String> itemIds = (List<String>) getIntent().getSerializableExtra("PARAM_ITEMS_TO_ADD");
        if (itemIds != null && !itemIds.isEmpty()) {
            Vector<Long> ids = new Vector<>();
            for (String itemId : itemIds) {
                ids.add(Long.valueOf(itemId));
            }
            boolean bwsForced = getIntent().getBooleanExtra("PARAM_BWS_FORCED", false);
            AddToLabelHandler handler = new AddToLabelHandler(plugin, controller);
            new Thread(() -> handler.AddToLabelWithoutPicker(ids, label, bwsForced, this)).start();
            Log.info(TAG_LOG, "Adding " + ids.size() + " items to " + label.getName());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.LABEL_PICKER_SCREEN_ID;
    }
}
