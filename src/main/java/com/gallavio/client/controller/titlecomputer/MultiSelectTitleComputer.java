/*
 * Builds the action bar title shown during multi-select. It reads the controller's current
 * selected-item count and passes it to the localization as the number for the
 * "actionbar_items_selected" text.
 */
package com.gallavio.client.controller.titlecomputer;

import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.localization.Localization;

/**
 * The title while items are being selected: how many are selected.
 */
public class MultiSelectTitleComputer implements ITitleComputer {

    private final FullSourceViewController controller;
    private final Localization localization;

    public MultiSelectTitleComputer(FullSourceViewController controller, Localization localization) {
        this.controller = controller;
        this.localization = localization;
    }

    @Override
    public String computeActionBarTitle() {
        // The count is read again on every call and never cached, so each action bar refresh shows
        // the current selection.
        return localization.getLanguageWithNumber("actionbar_items_selected", controller.getSelectedItemsCount());
    }
}
