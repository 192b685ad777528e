package com.gallavio.client.controller.titlecomputer;

import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.localization.Localization;

/**
 * Makes the title computer of a full source view: the selection count while multi-select is on,
 * the filter's name otherwise.
 */
public class TitleComputerFactory {

    private TitleComputerFactory() {
    }

    public static ITitleComputer create(FullSourceViewController controller, Localization localization) {
        final ITitleComputer multiSelect = new MultiSelectTitleComputer(controller, localization);
        final ITitleComputer filter = new FilterTitleComputer(controller, localization);
        return () -> controller.isMultiSelectEnabled()
                ? multiSelect.computeActionBarTitle()
                : filter.computeActionBarTitle();
    }
}
