/*
 * Records which highlight labels are marked as new, as rows in a local table that point to the
 * labels table by id. The constructor creates that table in SQL, with a reference to labels
 * declared ON DELETE CASCADE, then wraps it for queries. Count, add and clear run at once and log
 * their errors instead of throwing. Removal and the per-label check do nothing until subscribed,
 * then run on the io scheduler and report errors to the subscriber. One shared instance is created
 * lazily.
 */
package com.gallavio.dal;

import com.gallavio.client.source.Label;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class NewHighlightsRepository {
    private static final String TAG_LOG = NewHighlightsRepository.class.getSimpleName();

    public static final String NEW_HIGHLIGHTS_TABLE_NAME = "new_highlights";

    public static String ID = "_id";
    public static String LABEL_ID = "label_id";

    private static NewHighlightsRepository instance;
    private final Table table;

    public static final String[] COL_NAMES = {ID, LABEL_ID};
    /**
     * Parallel to COL_NAMES: one type code per column, in the same order.
     */
    public static final int[] COL_TYPES = {1, 1};

    public static NewHighlightsRepository getInstance() {
        if(instance == null) {
            synchronized (NewHighlightsRepository.class) {
                if(instance == null) {
                    instance = new NewHighlightsRepository();

                }
            }
        }
        return instance;
    }

    private NewHighlightsRepository() {
        // This expands to "CREATE TABLE IF NOT EXISTS new_highlights (_id integer PRIMARY KEY,
        // label_id integer REFERENCES labels(_id) ON DELETE CASCADE)"; IF NOT EXISTS keeps it
        // harmless when the table already exists.
        String CREATE_NEW_HIGHLIGHTS_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s "
                + "(%s integer PRIMARY KEY, "
                + "%s integer REFERENCES %s(%s) ON DELETE CASCADE)",
                NEW_HIGHLIGHTS_TABLE_NAME, ID, LABEL_ID,
                "labels", "_id");
        PlatformFactory.execSQL(CREATE_NEW_HIGHLIGHTS_TABLE);
        this.table = PlatformFactory.createTable(NEW_HIGHLIGHTS_TABLE_NAME,
                COL_NAMES, COL_TYPES, 0);
    }

    /**
     * Counts rows, not distinct labels, and returns 0 when the table cannot be opened.
     */
    public int getNewHighlightCount() {
        try {
            table.open();
            return table.getSize();
        } catch (IOException e) {
            Log.error(TAG_LOG, () -> "error getting new highlights table size", e);
        }
        return 0;
    }

    /**
     * Adds a row on every call without checking for an existing one for the same label; _id is
     * left for the table to assign.
     */
    public void addAsNewHighlight(Label highlight) {
        try {
            table.open();
            Tuple tuple = table.createNewRow();
            tuple.setField(tuple.getColIndexOrThrow(LABEL_ID), highlight.getId());
            table.insert(tuple);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "error adding highlight to new highlights table", e);
        }
    }

    /**
     * Deletes every row for that label id, so repeated markings are all removed.
     */
    public Completable removeFromNewHighlight(Label highlight) {
        return Completable.fromAction(() -> {
            table.open();
            QueryFilter qf = table.createQueryFilter();
            qf.addValueFilter(table.getColIndexOrThrow(LABEL_ID),
                    false, 0, highlight.getId());
            table.deleteMatching(qf);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Removes all rows for every label.
     */
    public void clear() {
        try {
            table.open();
            table.reset();
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "error clearing new highlight table", e);
        }
    }

    /**
     * Emits true when at least one row matches the label's id; the query result is closed in
     * finally whether or not the count succeeds.
     */
    public Observable<Boolean> isNewHighlights(Label highlights) {
        return Observable
                .<Boolean>fromCallable(() -> {
                    QueryResult queryResult = null;
                    try {
                        table.open();
                        QueryFilter qf = table.createQueryFilter();
                        qf.addValueFilter(table.getColIndexOrThrow(LABEL_ID),
                                false, 0, highlights.getId());
                        queryResult = table.query(qf);
                        return queryResult.getCount() != 0;
                    } finally {
                        if (queryResult != null)
                            queryResult.close();
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
