package com.gallavio.client.controller.titlecomputer;

import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.localization.Localization;
import com.gallavio.util.StringUtil;

/**
 * The title outside multi-select: the label, the folder or the artist the view is filtered by;
 * none otherwise, so the screen keeps its own title.
 */
public class FilterTitleComputer implements ITitleComputer {

    private final FullSourceViewController controller;
    private final Localization localization;

    public FilterTitleComputer(FullSourceViewController controller, Localization localization) {
        this.controller = controller;
        this.localization = localization;
    }

    @Override
    public String computeActionBarTitle() {
        if (controller.isFilteredByLabel()) {
            return StringUtil.replaceAll(localization.getLanguage("actionbar_items_filtered_with_label"),
                    "${LABEL}", controller.getLabelFilter().getName());
        }
        if (controller.isFilteredByFolder()) {
            return controller.getFolderFilter().getName();
        }
        if (controller.isFilteredByArtist()) {
            return controller.getArtistFilter();
        }
        return null;
    }
}
