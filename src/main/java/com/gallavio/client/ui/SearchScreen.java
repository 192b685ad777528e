package com.gallavio.client.ui;

import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.client.controller.FilterController;
import com.gallavio.client.controller.SearchScreenController;

/**
 * Search page that switches between suggestions and results, and reports each query together with
 * its analytics source.
 */
public interface SearchScreen {

    /**
     * Sets a {@link FilterController}
     * @param filterController the {@link FilterController}
     */
    void setFilterController(FilterController filterController);

    /**
     * Sets the search result widget.
     * 
     * @param resultWidget
     */
    void setResultWidget(Widget resultWidget);

    /**
     * Show the search suggestion page or the search result
     * @param show
     */
    void showSuggestionPage(boolean show);

    /**
     * Perform the search with the passed query
     * @param query the search query
     */
    void reportNewSearchQuery(String query, ExtraValue searchSource);

    /**
     * Receives every new state of the search screen controller.
     */
    void reportNewState(SearchScreenController.SearchScreenState state);
}
