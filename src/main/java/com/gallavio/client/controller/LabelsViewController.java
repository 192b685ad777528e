package com.gallavio.client.controller;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.LabelsBusMessage;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.LabelsView;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Controller of a list of labels: the labels of the given origins, not deleted, ordered by a
 * column of the labels table, read after the labels are synchronized with the server; a tap on
 * a label opens it (or plays its montage).
 */
public class LabelsViewController implements BusMessageHandler {

    private static final String TAG_LOG = LabelsViewController.class.getSimpleName();

    /** The labels table's columns a label row is built from. */
    public static final String[] LABEL_COLUMNS = {
            "_id", "guid", "name", "set_id", "cover_id", "origin", "item_count", "type", "created"
    };

    protected final LabelsView labelsView;
    protected final SourcePlugin sourcePlugin;
    protected final Controller controller;
    protected final Screen screen;
    protected final String[] origins;
    protected final String orderBy;
    protected final boolean ascending;
    protected final IMontagePlayer montagePlayer;
    protected volatile int lastLabelsCount;
    private volatile boolean loading;
    private Disposable refreshing;

    public LabelsViewController(LabelsView labelsView, SourcePlugin sourcePlugin, Controller controller,
                                Screen screen, String[] origins, String orderBy, boolean ascending,
                                IMontagePlayer montagePlayer) {
        this.labelsView = labelsView;
        this.sourcePlugin = sourcePlugin;
        this.controller = controller;
        this.screen = screen;
        this.origins = origins;
        this.orderBy = orderBy;
        this.ascending = ascending;
        this.montagePlayer = montagePlayer;
        // A label renamed, deleted, merged or given a cover shows at once.
        BusService.registerMessageHandler(LabelsBusMessage.class, this);
    }

    @Override
    public void receiveMessage(BusMessage message) {
        reload();
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }

    /**
     * Synchronizes the labels with the server, then shows them; while that runs, the view is
     * loading. Only one refresh runs at a time.
     */
    public void refresh() {
        if (refreshing != null && !refreshing.isDisposed()) {
            return;
        }
        loading = true;
        refreshing = Single.fromCallable(() -> {
                    controller.getLabelsSyncManager().sync(controller);
                    return computeLabels();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loading = false)
                .subscribe(labelsView::updateLabels, RXUtils.LOG_ERROR);
    }

    /**
     * Shows the labels as stored, without asking the server.
     */
    public void reload() {
        Single.fromCallable(this::computeLabels)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(labelsView::updateLabels, RXUtils.LOG_ERROR);
    }

    /**
     * The rows of the shown labels, with the columns of LABEL_COLUMNS. Reads the table: not on
     * the main thread.
     */
    public Cursor computeLabels() {
        MatrixCursor cursor = new MatrixCursor(LABEL_COLUMNS);
        Table table = controller.getLabels().getTable();
        StringBuilder selection = new StringBuilder("IFNULL(deleted, 0) = 0 AND origin IN (");
        for (int i = 0; i < origins.length; i++) {
            selection.append(i == 0 ? "?" : ", ?");
        }
        selection.append(")");
        QueryResult result = null;
        try {
            table.open();
            result = table.query(null, null, selection.toString(), origins, null, null, null,
                    orderBy + (ascending ? " ASC" : " DESC"), null, false);
            while (result.hasMoreElements()) {
                Tuple row = result.nextElement();
                Object[] values = new Object[LABEL_COLUMNS.length];
                for (int i = 0; i < LABEL_COLUMNS.length; i++) {
                    values[i] = i == 0 ? row.getKey() : row.getField(row.getColIndexOrThrow(LABEL_COLUMNS[i]));
                }
                cursor.addRow(values);
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot read the labels", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        lastLabelsCount = cursor.getCount();
        return cursor;
    }

    /**
     * The label of the cursor's current row.
     */
    public static Label getLabel(Cursor cursor) {
        Label label = new Label(cursor.getLong(0), cursor.getString(cursor.getColumnIndexOrThrow("name")));
        Label stored = Controller.getInstance().getLabels().getLabel(label.getId());
        return stored != null ? stored : label;
    }

    public void onLabelClick(Label label, boolean playMontage) {
        if (playMontage && montagePlayer != null) {
            montagePlayer.play(label);
        } else {
            controller.getDisplayManager().showLabel(label);
        }
    }

    public void onLabelClick(Label label) {
        onLabelClick(label, false);
    }

    public boolean isLoading() {
        return loading;
    }

    public int getLastLabelsCount() {
        return lastLabelsCount;
    }

    public SourcePlugin getSourcePlugin() {
        return sourcePlugin;
    }

    public Screen getScreen() {
        return screen;
    }

    public String getEmptyViewTitle() {
        return controller.getLocalization().getLanguage("labels_empty_view_title");
    }

    public String getEmptyViewText() {
        return controller.getLocalization().getLanguage("labels_empty_view_text");
    }

    public String getEmptyViewStepsText() {
        return "";
    }

    /** The image of the empty view; 0 for none. */
    public int getEmptyViewResourceId() {
        return 0;
    }

    /** The image of the loading view; 0 for none. */
    public int getLoadingViewImage() {
        return 0;
    }

    public void dispose() {
        BusService.unregisterMessageHandler(LabelsBusMessage.class, this);
        if (refreshing != null) {
            refreshing.dispose();
        }
    }
}
