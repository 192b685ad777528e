package com.gallavio.client.ui.view;

import android.database.Cursor;

import com.gallavio.client.ui.Widget;

/**
 * A widget listing a source's labels (albums, highlights).
 */
public interface LabelsView extends Widget {

    /**
     * Shows these labels (rows of LabelsViewController.LABEL_COLUMNS).
     */
    void updateLabels(Cursor labels);
}
