/*
 * Builds views that order a source's items by creation date in either direction. The two public
 * factories choose the direction, and the private constructor turns it into an ORDER BY criterion
 * that it passes to ChronologicalOrderedView.
 */
package com.gallavio.client.source.order;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.storage.Table;

/**
 * Items by creation date (equal dates by id, in the same direction).
 */
public class CreationDateOrderedView extends ChronologicalOrderedView {

    private CreationDateOrderedView(Table table, SourcePlugin sourcePlugin, Controller controller, boolean ascending) {
        super(table, sourcePlugin, controller, getCriterion(ascending));
    }

    /** Newest first. */
    public static CreationDateOrderedView createDescending(Table table, SourcePlugin sourcePlugin, Controller controller) {
        return new CreationDateOrderedView(table, sourcePlugin, controller, false);
    }

    /** Oldest first. */
    public static CreationDateOrderedView createAscending(Table table, SourcePlugin sourcePlugin, Controller controller) {
        return new CreationDateOrderedView(table, sourcePlugin, controller, true);
    }

    private static MediaOrderingCriterion getCriterion(boolean ascending) {
        String direction = ascending ? " ASC" : " DESC";
        // With ascending false, this gives "creation_date DESC,id DESC". The leading space in
        // direction keeps it apart from each column name.
        return new MediaOrderingCriterion("creation_date" + direction + ",id" + direction);
    }
}
