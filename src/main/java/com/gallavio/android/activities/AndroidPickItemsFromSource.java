package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ExtensionsFilter;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick items of one plugin (its id in REQUEST_REFRESHABLE_PLUGIN_ID), as the Config
 * in REQUEST_CONFIG says. The ids of the picked items come back in RESULT_ITEM_IDS, and their
 * guids in RESULT_ITEM_GUIDS when the config asks for them.
 */
public class AndroidPickItemsFromSource extends AppCompatActivity {

    private static final String TAG_LOG = AndroidPickItemsFromSource.class.getSimpleName();

    public static final String REQUEST_CONFIG = "REQUEST_CONFIG";
    public static final String REQUEST_REFRESHABLE_PLUGIN_ID = "REQUEST_REFRESHABLE_PLUGIN_ID";
    public static final String RESULT_ITEM_IDS = "RESULT_ITEM_IDS";
    public static final String RESULT_ITEM_GUIDS = "RESULT_ITEM_GUIDS";

    private static final int MENU_DONE = 1;

    /**
     * Gives the page title for the number of items selected.
     */
    public interface PageTitleSupplier extends Serializable {
        String getTitle(int selectedCount);
    }

    public static class Config implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean isSingleItem;
        public boolean returnAlsoGuids;
        public boolean allowEmptySelection;
        public boolean doneActionAlwaysVisible;
        public boolean showBackArrow = true;
        public String doneActionMessage;
        public String doneActionMessageWhenEmptySelection;
        public PageTitleSupplier pageTitleSupplier;
        /** When set, only the items whose names end with one of its extensions are offered. */
        public ExtensionsFilter extensionsFilter;
        public String emptyViewTitle;
        public String emptyViewMessage;
        public int emptyViewIcon;
    }

    private Config config;
    private ListView list;
    private final List<Long> ids = new ArrayList<>();
    private final List<String> guids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (Config) getIntent().getSerializableExtra(REQUEST_CONFIG);
        if (config == null) {
            config = new Config();
        }
        int pluginId = getIntent().getIntExtra(REQUEST_REFRESHABLE_PLUGIN_ID, -1);
        RefreshablePlugin plugin = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(pluginId);

        List<String> names = new ArrayList<>();
        if (plugin != null) {
            readItems(plugin.getMetadataTable(), names);
        } else {
            Log.error(TAG_LOG, "No plugin with id " + pluginId);
        }

        list = new ListView(this);
        list.setChoiceMode(config.isSingleItem ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this,
                config.isSingleItem ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> selectionChanged());

        if (names.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(joinNonNull(config.emptyViewTitle, config.emptyViewMessage));
            if (config.emptyViewIcon != 0) {
                empty.setCompoundDrawablesWithIntrinsicBounds(0, config.emptyViewIcon, 0, 0);
            }
            setContentView(empty);
        } else {
            setContentView(list);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(config.showBackArrow);
        }
        selectionChanged();
    }

    private void readItems(Table table, List<String> names) {
        QueryResult result = null;
        try {
            table.open();
            result = table.query();
            while (result.hasMoreElements()) {
                Tuple item = result.nextElement();
                String name = item.getStringFieldOrNullIfUndefined(item.getColIndexOrThrow("name"));
                if (config.extensionsFilter != null && !config.extensionsFilter.accepts(name)) {
                    continue;
                }
                ids.add((Long) item.getKey());
                guids.add(item.containsColumn("guid")
                        ? item.getStringFieldOrNullIfUndefined(item.getColIndexOrThrow("guid")) : null);
                names.add(name != null ? name : "");
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read the items", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    private static String joinNonNull(String first, String second) {
        if (first == null) {
            return second != null ? second : "";
        }
        return second != null ? first + "\n" + second : first;
    }

    private List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        if (list.getCheckedItemPositions() != null) {
            for (int i = 0; i < ids.size(); i++) {
                if (list.getCheckedItemPositions().get(i)) {
                    positions.add(i);
                }
            }
        }
        return positions;
    }

    private void selectionChanged() {
        if (config.pageTitleSupplier != null) {
            setTitle(config.pageTitleSupplier.getTitle(getSelectedPositions().size()));
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int selected = getSelectedPositions().size();
        // The done action shows once something is selected, or always when the config says so;
        // with nothing selected it carries the empty-selection text when there is one.
        if (selected > 0 || config.doneActionAlwaysVisible) {
            String title = selected == 0 && config.doneActionMessageWhenEmptySelection != null
                    ? config.doneActionMessageWhenEmptySelection : config.doneActionMessage;
            menu.add(Menu.NONE, MENU_DONE, Menu.NONE, title != null ? title : "OK")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            done();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void done() {
        List<Integer> positions = getSelectedPositions();
        if (positions.isEmpty() && !config.allowEmptySelection) {
            return;
        }
        long[] resultIds = new long[positions.size()];
        String[] resultGuids = new String[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            resultIds[i] = ids.get(positions.get(i));
            resultGuids[i] = guids.get(positions.get(i));
        }
        Intent data = new Intent();
        data.putExtra(RESULT_ITEM_IDS, resultIds);
        if (config.returnAlsoGuids) {
            data.putExtra(RESULT_ITEM_GUIDS, resultGuids);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
