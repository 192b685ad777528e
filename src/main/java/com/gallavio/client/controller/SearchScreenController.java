package com.gallavio.client.controller;

import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.SearchScreen;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Controller of the search screen: the labels (albums, highlights) of the searched source whose
 * name holds the searched words. With no words the screen shows its suggestion page.
 */
public class SearchScreenController implements FilterController {

    private static final String TAG_LOG = SearchScreenController.class.getSimpleName();

    /**
     * What the search screen shows: the query and the labels it found.
     */
    public static class SearchScreenState {

        private final String query;
        private final List<Label> labels;

        public SearchScreenState(String query, List<Label> labels) {
            this.query = query;
            this.labels = labels;
        }

        public String getQuery() {
            return query;
        }

        public List<Label> getLabels() {
            return labels;
        }

        /** Whether nothing is searched, so the suggestions show. */
        public boolean isSuggestion() {
            return StringUtil.isNullOrEmpty(query);
        }
    }

    private final SearchScreen screen;
    private final Labels labels;
    private final String labelType;
    private Disposable search;

    /**
     * @param labelType the label type of the searched source ("gallery", "music", "docs")
     */
    public SearchScreenController(SearchScreen screen, Labels labels, String labelType) {
        this.screen = screen;
        this.labels = labels;
        this.labelType = labelType;
    }

    @Override
    public void filter(String text) {
        String query = text != null ? text.trim() : "";
        RXUtils.dispose(search);
        screen.showSuggestionPage(query.isEmpty());
        search = Single.fromCallable(() -> query.isEmpty() ? Collections.<Label>emptyList() : findLabels(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> screen.reportNewState(new SearchScreenState(query, found)), RXUtils.LOG_ERROR);
    }

    @Override
    public void cancelFilterBySearch() {
        filter(null);
    }

    /**
     * The labels of the source's type, not deleted, whose name holds the query, by name. Reads
     * the table: not on the main thread.
     */
    List<Label> findLabels(String query) {
        List<Label> found = new ArrayList<>();
        Table table = labels.getTable();
        QueryResult result = null;
        try {
            table.open();
            result = table.query(null, null, "type = ? AND IFNULL(deleted, 0) = 0 AND name LIKE ?",
                    new String[]{labelType, "%" + query + "%"}, null, null, null, "name", null, false);
            while (result.hasMoreElements()) {
                found.add(Labels.getLabel(result.nextElement()));
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot search the labels for " + query, e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return found;
    }
}
