/*
 * Searches the labels of one source and opens the album of any label picked. onCreate resolves the
 * source and its label type, installs a SearchScreenController built on this screen, and
 * subscribes to a hint. Every edit of the query field goes through reportNewSearchQuery to the
 * filter controller. The SearchScreen callbacks switch between the suggestion text and the result
 * list and refill the list, and foundLabels keeps the Label behind each row so a click can open
 * it.
 */
package com.gallavio.android.activities;

import android.app.SearchManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FilterController;
import com.gallavio.client.controller.SearchScreenController;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.SearchScreen;
import com.gallavio.client.ui.Widget;
import com.gallavio.search.DocsSearchLabelProvider;
import com.gallavio.search.GallerySearchLabelProvider;
import com.gallavio.search.LabelsSearchHintsRepository;
import com.gallavio.search.MusicSearchLabelProvider;
import com.gallavio.search.SearchLabelProvider;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The search screen (SEARCH_SCREEN_GALLERY_ID): a search field whose hint names one of the
 * source's labels, the suggestion page while nothing is typed, and the labels whose name holds
 * the typed words, each opening its album. Started with the source's id
 * ({@link DisplayManager#REFRESHABLE_PLUGIN_ID_PARAM}, the gallery when missing) and maybe a first
 * query ({@link SearchManager#QUERY}).
 */
public class AndroidSearchScreen extends BaseScreenActivity implements SearchScreen {

    /**
     * Tag for this screen's log lines.
     */
    private static final String TAG_LOG = AndroidSearchScreen.class.getSimpleName();

    /**
     * Used only as the default of the plugin id extra.
     */
    private static final int GALLERY_PLUGIN_ID = 2048;

    private Controller controller;
    private FilterController filterController;
    private Widget resultWidget;
    private TextView suggestion;
    private ListView results;
    private TextView empty;
    private ArrayAdapter<String> resultsAdapter;
    /**
     * The Label behind each result row, in the adapter's order, so a click's position picks its
     * label; reportNewState replaces it as a whole.
     */
    private final List<Label> foundLabels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_screen);
        setTitle(R.string.search_screen_title);
        controller = Controller.getInstance();
        RefreshablePlugin plugin = controller.getRefreshablePluginManager().getRefreshablePlugin(
                getIntent().getIntExtra(DisplayManager.REFRESHABLE_PLUGIN_ID_PARAM, GALLERY_PLUGIN_ID));
        // A null label type becomes "gallery" for the controller, and labelProvider also gives the
        // gallery provider for null.
        String labelType = Labels.getLabelTypeFromMediaTypes(plugin.getSapiMediaTypes());
        // The filter controller is set before the text watcher is added, because the setText of a
        // first query below runs the watcher and so calls filterController.filter.
        setFilterController(new SearchScreenController(this, controller.getLabels(),
                labelType != null ? labelType : "gallery"));

        EditText query = findViewById(R.id.search_screen_query);
        suggestion = findViewById(R.id.search_screen_suggestion);
        results = findViewById(R.id.search_screen_results);
        empty = findViewById(R.id.search_screen_empty);
        resultsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        results.setAdapter(resultsAdapter);
        results.setOnItemClickListener((list, row, position, id) ->
                controller.getDisplayManager().showLabel(foundLabels.get(position)));

        // The hint arrives asynchronously and is applied on the main thread. On an error it is
        // only logged, and the field and suggestion keep no hint.
        disposables.add(new LabelsSearchHintsRepository(controller.getLocalization(), labelProvider(labelType))
                .get()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hint -> {
                    query.setHint(hint);
                    suggestion.setText(hint);
                }, RXUtils.LOG_ERROR));
        // Every change to the text, typed or set in code, starts a new search with the whole
        // current text.
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null source marks the query as typed by the user.
                reportNewSearchQuery(s.toString(), null);
            }
        });
        String firstQuery = getIntent().getStringExtra(SearchManager.QUERY);
        // Setting a first query into the field runs the search through the watcher. Without one
        // nothing fires the watcher, so the controller is told instead that no search is active.
        if (firstQuery != null && !firstQuery.isEmpty()) {
            query.setText(firstQuery);
        } else {
            filterController.cancelFilterBySearch();
        }
    }

    /**
     * Only "music" and "docs" get their own providers; any other type, null included, gets the
     * gallery provider.
     */
    private static SearchLabelProvider labelProvider(String labelType) {
        if ("music".equals(labelType)) {
            return new MusicSearchLabelProvider();
        } else if ("docs".equals(labelType)) {
            return new DocsSearchLabelProvider();
        }
        return new GallerySearchLabelProvider();
    }

    @Override
    public void setFilterController(FilterController filterController) {
        this.filterController = filterController;
    }

    @Override
    public void setResultWidget(Widget resultWidget) {
        this.resultWidget = resultWidget;
    }

    @Override
    public void showSuggestionPage(boolean show) {
        // The suggestion text and the result list are never visible together. The empty notice is
        // hidden on the suggestion page, and otherwise reportNewState decides it.
        suggestion.setVisibility(show ? View.VISIBLE : View.GONE);
        results.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Searches the query; the source tells where it came from, null when typed.
     */
    @Override
    public void reportNewSearchQuery(String query, ExtraValue searchSource) {
        Log.info(TAG_LOG, "Search " + query + (searchSource != null ? " from " + searchSource : ""));
        filterController.filter(query);
    }

    @Override
    public void reportNewState(SearchScreenController.SearchScreenState state) {
        // Cleared and refilled in the same order as names, keeping row positions and labels
        // aligned.
        foundLabels.clear();
        foundLabels.addAll(state.getLabels());
        List<String> names = new ArrayList<>();
        for (Label label : foundLabels) {
            names.add(label.getName());
        }
        // ArrayAdapter's clear and addAll notify the list view, so it redraws with the new names.
        resultsAdapter.clear();
        resultsAdapter.addAll(names);
        // The empty notice shows only for a real search with no hits, e.g. a query that matches no
        // label name; a suggestion state with no labels keeps it hidden.
        empty.setVisibility(!state.isSuggestion() && names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SEARCH_SCREEN_GALLERY_ID;
    }
}
