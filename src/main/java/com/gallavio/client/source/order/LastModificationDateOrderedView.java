package com.gallavio.client.source.order;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.storage.Table;

/**
 * Items by last modification date, newest first (equal dates by id).
 */
public class LastModificationDateOrderedView extends ChronologicalOrderedView {

    public LastModificationDateOrderedView(Table table, SourcePlugin sourcePlugin, Controller controller) {
        super(table, sourcePlugin, controller, new MediaOrderingCriterion("modification_date DESC,id DESC"));
    }
}
