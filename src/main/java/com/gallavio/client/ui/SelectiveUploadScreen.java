package com.gallavio.client.ui;

/**
 * A screen holding a selective upload view: it shows a progress bar while the device is scanned.
 */
public interface SelectiveUploadScreen extends Screen {

    void setVisibilityOfProgressBar(boolean visible);
}
