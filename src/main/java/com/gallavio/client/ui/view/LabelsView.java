package com.gallavio.client.ui.view;

import com.gallavio.client.ui.Widget;

/**
 * A widget listing a source's labels (albums, highlights).
 */
public interface LabelsView extends Widget {
}
