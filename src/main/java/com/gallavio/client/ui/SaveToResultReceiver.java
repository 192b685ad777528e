package com.gallavio.client.ui;

import java.io.File;

/**
 * Receives the folder the user chose on the "save to" screen, to save the selected items there.
 */
public interface SaveToResultReceiver {

    void receiveSaveToResult(File folder, Screen screen, boolean wasForced);
}
