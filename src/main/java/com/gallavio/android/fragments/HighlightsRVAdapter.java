/*
 * Binds highlight rows of the highlights feed through the label rows adapter, with the highlight's
 * date as each row's details and one icon per row. Each bind also asks the new-highlights
 * repository to drop the bound highlight from the new ones. That request's subscription is kept in
 * the adapter's composite disposable.
 */
package com.gallavio.android.fragments;

import androidx.annotation.NonNull;

import com.gallavio.android.activities.adapter.LabelRowsRVAdapter;
import com.gallavio.android.activities.adapter.LabelViewHolder;
import com.gallavio.client.controller.HighlightsViewController;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.dal.NewHighlightsRepository;
import com.gallavio.util.RXUtils;

/**
 * The highlight cards of the highlights feed (view type 89): a highlight's row shows its date;
 * once shown, it is no longer a new highlight.
 */
class HighlightsRVAdapter extends LabelRowsRVAdapter {

    /**
     * View type passed to the base adapter for these rows.
     */
    static final int HIGHLIGHT_VIEW_TYPE = 89;

    private final NewHighlightsRepository newHighlightsRepository;

    HighlightsRVAdapter(Screen screen, HighlightsViewController highlightsViewController,
                        SourcePlugin sourcePlugin, NewHighlightsRepository newHighlightsRepository) {
        super(sourcePlugin, screen, highlightsViewController, HIGHLIGHT_VIEW_TYPE, true);
        this.newHighlightsRepository = newHighlightsRepository;
    }

    @Override
    public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The label passed on carries only the bound row's id, with the second argument left null.
        Label highlight = new Label(holder.labelId, null);
        // Results are ignored and errors only logged. Every bind sends the request again, so a row
        // that is rebound after scrolling asks once more.
        getCompositeDisposable().add(newHighlightsRepository.removeFromNewHighlight(highlight)
                .subscribe(RXUtils.DO_NOTHING, RXUtils.LOG_ERROR));
    }

    @Override
    protected String getDetails(Label label) {
        return label.getDateRepresentation();
    }

    @Override
    protected int getShownIcons() {
        // Each highlight row shows one icon.
        return 1;
    }
}
