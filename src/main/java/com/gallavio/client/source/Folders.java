package com.gallavio.client.source;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * The user's cloud folders, one row per folder in the "folders" table. The root of the tree is not
 * stored: it is the one Folder of id -1 that {@link #createOrRetrieveFolderRoot()} gives, and the
 * folders the server lists without a parent hang from it. Changes of the table are sent on the
 * bus as FoldersBusMessage.
 */
public class Folders {

    private static final String TAG_LOG = Folders.class.getSimpleName();

    public static final long ROOT_FOLDER_ID = -1;

    private static final String TABLE_NAME = "folders";

    public static final String ID = "_id";
    public static final String PARENT_ID = "parent_id";
    public static final String NAME = "name";
    public static final String DEVICE_NAME = "device_name";
    public static final String MAGIC = "magic";

    private static final String[] COL_NAMES = {ID, PARENT_ID, NAME, DEVICE_NAME, MAGIC};
    private static final int[] COL_TYPES = {
            Table.TYPE_LONG,   // ID
            Table.TYPE_LONG,   // PARENT_ID: -1 for the folders under the root
            Table.TYPE_STRING, // NAME
            Table.TYPE_STRING, // DEVICE_NAME: empty for folders of no device
            Table.TYPE_LONG,   // MAGIC: 1 for a magic folder
    };

    private static Folder folderRoot;

    private final Table table;

    public Folders() {
        this(PlatformFactory.createTable(TABLE_NAME, COL_NAMES, COL_TYPES, 0));
    }

    Folders(Table table) {
        this.table = table;
        table.registerObserver(new FoldersBusProxy(table));
    }

    public Table getTable() {
        return table;
    }

    /**
     * @return the root of the folder tree, always the same instance
     */
    public static synchronized Folder createOrRetrieveFolderRoot() {
        if (folderRoot == null) {
            folderRoot = new Folder(ROOT_FOLDER_ID, ROOT_FOLDER_ID, "", "", false);
        }
        return folderRoot;
    }

    /**
     * @param tuple a row of the folders table
     */
    public static Folder createFolderFromTuple(Tuple tuple) {
        Long parentId = tuple.getLongFieldOrNullIfUndefined(tuple.getColIndexOrThrow(PARENT_ID));
        String deviceName = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow(DEVICE_NAME));
        return new Folder(tuple.getLongField(tuple.getColIndexOrThrow(ID)),
                parentId != null ? parentId : ROOT_FOLDER_ID,
                tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow(NAME)),
                deviceName,
                tuple.getLongFieldOrDefault(tuple.getColIndexOrThrow(MAGIC), 0) == 1);
    }

    /**
     * @return the stored folder of the id, or null when there is none (the root is not stored)
     */
    public Folder retrieveFolder(long id) {
        List<Folder> found = query(table.createQueryFilter(id));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * @return the first magic folder, or null when the user has none
     */
    public Folder retrieveMagicFolder() {
        QueryFilter filter = table.createQueryFilter();
        filter.addValueFilter(table.getColIndexOrThrow(MAGIC), true, 0, 1L);
        List<Folder> found = query(filter);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Stores the folders the server lists in place of the stored ones. A folder with no parent is
     * under the root; the server marks no folder as magic and gives no device name.
     */
    public synchronized void replaceFolders(List<com.gallavio.folder.model.Folder> folders) throws IOException {
        table.open();
        table.reset();
        for (com.gallavio.folder.model.Folder folder : folders) {
            Tuple row = table.createNewRow(folder.getId());
            row.setField(row.getColIndexOrThrow(PARENT_ID),
                    folder.getParentId() != null ? folder.getParentId() : ROOT_FOLDER_ID);
            row.setField(row.getColIndexOrThrow(NAME), folder.getName());
            row.setField(row.getColIndexOrThrow(DEVICE_NAME), "");
            row.setField(row.getColIndexOrThrow(MAGIC), 0L);
            table.insert(row);
        }
    }

    private synchronized List<Folder> query(QueryFilter filter) {
        Vector<Folder> folders = new Vector<>();
        QueryResult result = null;
        try {
            table.open();
            result = table.query(filter);
            while (result.hasMoreElements()) {
                folders.add(createFolderFromTuple(result.nextElement()));
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot read the folders", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return folders;
    }

    private static class FoldersBusProxy extends CommonBusProxy {

        FoldersBusProxy(Table table) {
            super(null, table);
        }

        @Override
        protected String getTagLog() {
            return "FoldersBusProxy";
        }

        @Override
        protected CommonBusMessage getBusMessage(com.gallavio.client.refreshable.RefreshablePlugin refreshablePlugin,
                                                 Table table, int updateType, Tuple tuple, Object deleteKey) {
            return new FoldersBusMessage(table, updateType, tuple, deleteKey);
        }
    }
}
