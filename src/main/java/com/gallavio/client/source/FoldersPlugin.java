package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.folder.sapi.IFolderClient;
import com.gallavio.storage.Table;

import java.io.IOException;

/**
 * The user's cloud folders as a refreshable plugin: its metadata table is the folders table.
 */
public class FoldersPlugin extends RefreshablePlugin {

    public static final int FOLDERS_ID = 1024;

    private final Folders folders;

    public FoldersPlugin() {
        this(new Folders());
    }

    FoldersPlugin(Folders folders) {
        super(FOLDERS_ID, "folders");
        this.folders = folders;
    }

    public Folders getFolders() {
        return folders;
    }

    public Table getFoldersTable() {
        return folders.getTable();
    }

    @Override
    public Table getMetadataTable() {
        return getFoldersTable();
    }

    /**
     * Reads the whole folder tree from the server and stores it in place of the stored one.
     */
    public void refreshFolders(IFolderClient folderClient) throws IOException {
        folders.replaceFolders(folderClient.getFolders(java.util.Collections.emptyList()).blockingGet());
    }
}
