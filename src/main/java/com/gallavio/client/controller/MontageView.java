package com.gallavio.client.controller;

/**
 * A screen with a montage button, driven by {@link MontageController}. Both calls may come from a
 * background thread.
 */
public interface MontageView {

    /**
     * Shows the montage button when the montage feature is supported, hides it otherwise.
     */
    void setMontageVisible(boolean visible);

    /**
     * Shows (true) or closes (false) the tip that points the user at the montage button.
     */
    void showMontageTip(boolean visible);
}
