package com.gallavio.android.activities;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.gallavio.android.source.filters.AndroidViewFilterFactory;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FamilyHelper;
import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.controller.QueryResultProvider;
import com.gallavio.client.source.MediaSetView;
import com.gallavio.client.source.filters.ViewFilterFactory;
import com.gallavio.client.source.order.MediaOrderedView;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.FullSourceView;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import io.reactivex.Completable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Controller of a source's items by date: the rows of the data table the ordered view selects
 * (in the view order), narrowed by the search and the media type filter. The timeline shows no
 * folders.
 */
public class AndroidChronologicalSourceViewController extends FullSourceViewController {

    private static final String TAG_LOG = AndroidChronologicalSourceViewController.class.getSimpleName();

    /** The ids of the items last computed, in the order shown. */
    private volatile List<Long> itemsIds = new ArrayList<Long>();

    public AndroidChronologicalSourceViewController(FullSourceView view, Controller controller) {
        super(view, controller);
    }

    /** Multi-select shows the actions on the selected items in an action mode. */
    @Override
    protected void enterMultiSelectMode() {
        // Started first, so the title that counts the selection goes to the action mode.
        ActionMode.Callback actions = createItemActions();
        Activity activity = ((Screen) view.getContainerUiScreen()).getUiScreen();
        if (actions != null && getActionMode() == null && activity instanceof AppCompatActivity) {
            setActionMode(((AppCompatActivity) activity).startSupportActionMode(actions));
        }
        super.enterMultiSelectMode();
    }

    @Override
    public void setMultiSelectEnabled(boolean enabled) {
        super.setMultiSelectEnabled(enabled);
        ActionMode actionMode = getActionMode();
        if (!enabled && actionMode != null) {
            setActionMode(null);
            actionMode.finish();
        }
    }

    /**
     * @return the actions on the selected items (the "Menu items" handlers), null for a view without any
     */
    protected ActionMode.Callback createItemActions() {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_fullsource_actionmode, menu);
                // Removing from an album needs the album the view shows; posting, a family.
                menu.findItem(R.id.menuid_remove_from_album).setVisible(isFilteredByLabel());
                menu.findItem(R.id.menuid_post_to_family).setVisible(FamilyHelper.getInstance().familyExists());
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menuid_save_to_device) {
                    if (getSelectedItemsCount() > 0) {
                        saveItems(new Vector<Long>(getSelectedItemsIds()));
                    }
                } else if (id == R.id.menuid_add_to_album) {
                    addToLabelsSelected();
                } else if (id == R.id.menuid_remove_from_album) {
                    removeFromLabelsSelected();
                } else if (id == R.id.menuid_share_via) {
                    sendTo();
                } else if (id == R.id.menuid_get_link) {
                    getLink();
                } else if (id == R.id.menuid_post_to_family) {
                    postToFamilyHubSelected();
                } else {
                    return false;
                }
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Closed by the user (back, done): multi-select ends with it.
                if (getActionMode() == mode) {
                    setActionMode(null);
                    setMultiSelectEnabled(false);
                    refreshMetadataView();
                }
            }
        };
    }

    @Override
    protected Cursor internalComputeMetadataCursor() {
        MediaOrderedView orderedView = createMediaOrderedView();
        if (StringUtil.isNotNullNorEmpty(getSearchFilter())) {
            orderedView.setFilter(getFilterFromSearch(), getSearchFilter());
        }
        String selection = orderedView.getSelection();
        List<String> args = new ArrayList<String>();
        for (String arg : orderedView.getSelectionArgs()) {
            args.add(arg);
        }
        return queryDataTable(narrowSelection(selection, args), args, orderedView.getSortOrder());
    }

    /**
     * The ordered view's selection narrowed by this list's own filters (the media type, the label's
     * items), whose values are added to args.
     */
    protected String narrowSelection(String selection, List<String> args) {
        if (isFilteredByMediaType()) {
            selection = (selection == null ? "" : selection + " AND ") + "media_type = ?";
            args.add(getMediaTypeFilter());
        }
        if (isFilteredByLabel()) {
            StringBuilder guids = new StringBuilder();
            for (String guid : controller.getLabels().getLabelItemGuids(getLabelFilter().getId())) {
                guids.append(guids.length() > 0 ? ",?" : "?");
                args.add(guid);
            }
            selection = (selection == null ? "" : selection + " AND ") + "guid IN (" + guids + ")";
        }
        return selection;
    }

    /**
     * Reads the rows of the data table that match, in the order, as the plugin's projection.
     */
    protected Cursor queryDataTable(String selection, List<String> args, String sortOrder) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = readDataTable(selection, args, sortOrder, ids);
        itemsIds = ids;
        return cursor;
    }

    /**
     * Like queryDataTable, collecting the ids read into ids without making them the items shown.
     */
    protected Cursor readDataTable(String selection, List<String> args, String sortOrder, List<Long> ids) {
        MediaSourcePlugin plugin = (MediaSourcePlugin) refreshablePlugin;
        Table table = getDataTable();
        String[] projection = plugin.createDataProjection();
        Map<String, String> projectionMap = plugin.createDataProjectionMap();
        MatrixCursor cursor = new MatrixCursor(projection);
        QueryResult result = null;
        try {
            table.open();
            result = table.query(null, null, selection, args.toArray(new String[0]), null, null,
                    null, sortOrder, null, false);
            while (result.hasMoreElements()) {
                Tuple item = result.nextElement();
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // "id AS _id" reads the column id.
                    String column = projectionMap.get(projection[i]);
                    int as = column.indexOf(" AS ");
                    if (as >= 0) {
                        column = column.substring(0, as);
                    }
                    row[i] = item.getField(table.getColIndexOrThrow(column));
                }
                cursor.addRow(row);
                ids.add((Long) item.getKey());
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read the items", e);
        } finally {
            if (result != null) {
                result.close();
            }
            try {
                table.close();
            } catch (IOException e) {
                Log.error(TAG_LOG, "Cannot close the items table", e);
            }
        }
        return cursor;
    }

    @Override
    protected MediaSetView getMetadataMediaSetView() {
        final List<Long> ids = itemsIds;
        return new MediaSetView() {
            @Override
            public int getCount() {
                return ids.size();
            }

            @Override
            public Long getItemAt(int position) {
                return ids.get(position);
            }
        };
    }

    /**
     * @return null: the timeline shows no folders
     */
    @Override
    public Cursor computeFoldersData() {
        return null;
    }

    @Override
    protected ViewFilterFactory createViewFilterFactory() {
        return new AndroidViewFilterFactory(controller, refreshablePlugin);
    }

    @Override
    protected QueryResultProvider getQueryResultProvider() {
        return new QueryResultProvider() {
        }.withItemIds(itemsIds);
    }

    /**
     * The timeline's items are not added to folders from here.
     */
    @Override
    protected Completable performAddToFolderWithPicker(List<Long> selectedItemIds) {
        return Completable.complete();
    }
}
