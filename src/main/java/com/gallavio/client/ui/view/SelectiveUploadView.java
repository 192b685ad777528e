package com.gallavio.client.ui.view;

import com.gallavio.client.controller.SelectiveUploadViewController;
import com.gallavio.client.ui.Widget;

/**
 * A widget where the user picks a source's local items to upload; the picking is driven by its
 * controller.
 */
public interface SelectiveUploadView extends Widget {

    SelectiveUploadViewController getController();
}
