package com.gallavio.android.controller;

import com.gallavio.android.activities.adapter.LabelsRVAdapter;
import com.gallavio.client.controller.LabelsViewController;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;

/**
 * Makes the adapter of a labels list.
 */
public interface AdapterProvider {

    /** The view type of label rows. */
    int LABEL_VIEW_TYPE = 90;

    LabelsRVAdapter createAdapter(SourcePlugin sourcePlugin, Screen screen, LabelsViewController labelsViewController);
}
