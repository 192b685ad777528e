package com.gallavio.client.controller;

/**
 * Asked to close its screen, e.g. when a flow started from it ends.
 */
public interface CloseRequestListener {

    void onCloseRequested();
}
