package com.gallavio.client.controller;

import com.gallavio.client.source.FoldersBusMessage;

/**
 * Tells its listener when the folders table changes.
 */
public class FoldersTableEventHandler extends TableChangeEventHandler {

    public FoldersTableEventHandler() {
        super(FoldersBusMessage.class);
    }
}
