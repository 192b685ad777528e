package com.gallavio.android.controller;

import com.gallavio.android.activities.adapter.LabelRowsRVAdapter;
import com.gallavio.android.activities.adapter.LabelsRVAdapter;
import com.gallavio.client.controller.LabelsViewController;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;

/**
 * Labels shown as a list, with or without their menu.
 */
public class LabelListRvAdapterProvider implements AdapterProvider {

    private final boolean withMenu;

    public LabelListRvAdapterProvider(boolean withMenu) {
        this.withMenu = withMenu;
    }

    @Override
    public LabelsRVAdapter createAdapter(SourcePlugin sourcePlugin, Screen screen, LabelsViewController labelsViewController) {
        return new LabelRowsRVAdapter(sourcePlugin, screen, labelsViewController, LABEL_VIEW_TYPE, withMenu);
    }
}
