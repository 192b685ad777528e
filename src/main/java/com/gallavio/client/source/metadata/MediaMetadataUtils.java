package com.gallavio.client.source.metadata;

import android.content.Context;
import android.net.Uri;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.functional.Optional;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.upload.model.SupportedClientProperty;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Utility methods to work with MediaMetadata.
 */
public class MediaMetadataUtils {

    private static final String TAG_LOG = MediaMetadataUtils.class.getSimpleName();
    
    /**
     * Key lists longer than this are split into batches of this size by retrieveItemsTuples, so no
     * single query filter carries more than 100 keys. For example, 250 keys give three queries:
     * 100, 100 and 50 keys.
     */
    private static final int MAX_KEYS = 100;
    
    /**
     * Map between sapi error code and the associated upload content status
     */
    private static final HashMap<String, Long> sapiErrorCodeToUploadStatus = new HashMap<>();
    static {
        // Codes missing from this map make getUploadStatusFromSapiErrorCode return null.
        sapiErrorCodeToUploadStatus.put("MED-1016", 5L);
        sapiErrorCodeToUploadStatus.put("MED-1017", 4L);
        sapiErrorCodeToUploadStatus.put("MED-1021", 7L);
    }

    
    /**
     * Adds a new tuple to the table
     * @param tuple the tuple to add
     * @param table the table
     * @return true if the item has been successfully added, false otherwise.
     */
    public static boolean addItem(Tuple tuple, Table table) {
        // Opening is inside the try, so a failed open also returns false. close errors are
        // swallowed and never change the result.
        try {
            table.open();
            table.insert(tuple);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to add item to table", e);
            return false;
        } finally {
            try {
                table.close();
            } catch (IOException ioe) {
            }
        }

        return true;
    }

    /**
     * Updates an item
     * @param tuple the tuple to update
     * @param table the table
     * @return true if the item has been successfully updated, false otherwise.
     */
    public static boolean updateItem(Tuple tuple, Table table) {
        return updateItem(tuple, table, true);
    }

    /**
     * Updates an item
     * @param tuple the tuple to update
     * @param table the table
     * @param checkOversize flag passed on to the table update
     * @return true if the item has been successfully updated, false otherwise.
     */
    public static boolean updateItem(Tuple tuple, Table table, boolean checkOversize) {
        try {
            table.open();
            table.update(tuple, checkOversize);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to update item to table", e);
            return false;
        } finally {
            try {
                table.close();
            } catch (IOException ioe) {
            }
        }

        return true;
    }


    /**
     * Removes an item from the table
     *
     * @param key the key of the tuple to be removed
     * @param table the table
     *
     * @return true if the item has been successfully removed, false otherwise.
     */
    public static boolean removeItem(Object key, Table table) {
        // The row is read first so its thumbnail and preview paths are still available when the
        // files are deleted. retrieveItemTuple opens and closes the table itself, so the open
        // below comes after it.
        try {
            Tuple tuple = retrieveItemTuple(key, table);
            removeItemThumbnail(tuple, "thumbnail_path");
            removeItemThumbnail(tuple, "preview_path");
            table.open();
            table.delete(key);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to remove item from table: " + key, e);
            return false;
        } finally {
            try {
                table.close();
            } catch (IOException ioe) {
            }
        }

        return true;
    }
    
    /**
     * If the local file is not the same size as specified in the metadata, sets the size field to the local file size.
     * @param itemTuple
     * @param table 
     * @return
     */
    public static long fixAndGetItemSize(Tuple itemTuple, Table table) {
        // The file length wins whenever the file exists. Otherwise the metadata size is returned
        // unchanged. Example: metadata 1000 and file 1024 returns 1024 and stores 1024.
        long size = itemTuple.getLongField(itemTuple.getColIndexOrThrow("size"));
        String path = getItemPath(itemTuple);
        if (StringUtil.isNotNullNorEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                long fileSize = file.length();
                if (fileSize != size) {
                    if (Log.isLoggable(Log.INFO)) {
                        Log.info(TAG_LOG, "Local file size and metadata mismatch [sizeFromMetadata="
                                + size + ", sizeFromFileSystem=" + fileSize + "] updating metadata");
                    }
                    // Update only the size field
                    itemTuple.setField(itemTuple.getColIndexOrThrow("size"), fileSize);
                    // The caller's tuple is patched in memory above. This separate row holds only
                    // the key and size, so the stored update touches no other column.
                    Tuple updatedTuple = table.createNewRow(itemTuple.getKey());
                    updatedTuple.setField(updatedTuple.getColIndexOrThrow("size"), fileSize);
                    updateItem(updatedTuple, table, false);
                }
                // Assigned even when the sizes already match, so the returned value always comes
                // from the file system when the file exists.
                size = fileSize;
            }
        }
        return size;
    }


    /**
     * Returns the size of the item retrieved getting the stream
     * @return The size or defaultSize if it is not valid
     */
    public static long getStreamSize(Context ctxt, String path, long defaultSize) {
        // Reads the whole stream to count bytes, so the cost grows with the content size. path
        // must be a URI the ContentResolver can open.
        InputStream is = null;
        long res = 0;
        try {
            // Calculate the size reading the stream
            long count = 0;
            is = ctxt.getContentResolver().openInputStream(Uri.parse(path));
            byte[] buf = new byte[1024];
            int readBytes = 0;
            while ((readBytes = is.read(buf)) != -1) {
                count += readBytes;
            }
            // Assigned only after the full read, so a failure part way through yields defaultSize
            // and never a partial count.
            res = count;
        } catch (Exception ex) {
            res = defaultSize;
            Log.error(TAG_LOG, "Error reading stream size");
        } finally {
            // Close the stream reading the size!
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                Log.error(TAG_LOG, "Error closing stream when reading stream size", ex);
            }
        }
        return res;
    }

    /**
     * Best effort. Every error, including a missing column, is logged and swallowed so removal of
     * the row can go on.
     */
    private static void removeItemThumbnail(Tuple item, String colToRemove) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "removeItemThumbnail "+colToRemove);
        }
        try {
            int colIndex = item.getColIndexOrThrow(colToRemove);
            String filename = item.getStringFieldOrNullIfUndefined(colIndex);        
            if (StringUtil.isNullOrEmpty(filename)) {
                return;
            }
            if (filename.startsWith("file://")) {
                filename = filename.substring(7);
            }
            File file = new File(filename);
            if (!file.exists()) {
                Log.error(TAG_LOG, "File "+filename+" does not exist");
            } else {
                file.delete();
                if (Log.isLoggable(Log.INFO)) {
                    Log.info(TAG_LOG, "Removed thumbnail: " + filename);
                }
            }
        } catch (Throwable ex) {
            Log.error(TAG_LOG, "Unable to remove thumbnail", ex);
        }
    }

    /**
     * Retrieves an item from the table
     *
     * @param key the key of the tuple to be retrieved
     * @param table the table
     *
     * @return the tuple if it exists, null otherwise.
     */
    public static Tuple retrieveItemTuple(Object key, Table table) {
        // Only the first match is returned. The table is closed in finally, even on the early
        // return. Only IOException is caught; other exceptions propagate.
        QueryResult queryResult = null;
        try {
            table.open();
            queryResult = table.query(new QueryFilter(key));
            if (queryResult.hasMoreElements()) {
                return queryResult.nextElement();
            }
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to retrieve items tuples", ioe);
        } finally {
            if (queryResult != null) {
                try {
                    queryResult.close();
                } catch (Exception e) {
                }
            }
            try {
                table.close();
            } catch (IOException ioe) {
            }
        }
        return null;
    }

    public static Vector retrieveItemsTuples(Vector keys, Table table) {
        return retrieveItemsTuples(keys, table, null, false);
    }
    
    /**
     * Retrieves more items from the table
     *
     * @param keys the keys of the tuples to be retrieved
     * @param table the table
     *
     * @return a vector containing the resulting tuples
     */
    public static Vector retrieveItemsTuples(Vector keys, Table table, Integer maxItems, boolean startForward) {
        // Small key lists go straight through as a single query.
        if (keys.size() > MAX_KEYS) {
            Vector res = new Vector(keys.size());
            Vector keysVect = new Vector(MAX_KEYS);
            Enumeration e = keys.elements();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                keysVect.add(key);
                if (keysVect.size() >= MAX_KEYS) {
                    // maxItems is applied to each batch separately, not to the total. With 250
                    // keys and maxItems 10, up to 30 tuples can come back.
                    res.addAll(retrieveItemsTuplesInternal(keysVect, table, maxItems, startForward));
                    keysVect = new Vector(MAX_KEYS);
                }
            }
            // Sends the last partial batch. Results arrive in batch order.
            res.addAll(retrieveItemsTuplesInternal(keysVect, table, maxItems, startForward));
            return res;
        } else {
            return retrieveItemsTuplesInternal(keys, table, maxItems, startForward);
        }
    }

    /**
     * A null maxItems means no limit, and startForward is then unused. On IOException the tuples
     * read so far are returned.
     */
    private static Vector retrieveItemsTuplesInternal(Vector keys, Table table, Integer maxItems, boolean startForward) {
        Vector items = new Vector();
        QueryResult queryResult = null;
        try {
            table.open();
            if (maxItems != null) {
                queryResult = table.query(new QueryFilter(keys), maxItems, startForward);
            } else {
                queryResult = table.query(new QueryFilter(keys));
            }
            while (queryResult.hasMoreElements()) {
                Tuple tuple = queryResult.nextElement();
                items.add(tuple);
            }
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to retrieve items tuples", ioe);
        } finally {
            if (queryResult != null) {
                try {
                    queryResult.close();
                } catch (Exception e) { 
                }
            }
            try {
                table.close();
            } catch (IOException ioe) { 
            }
        }
        return items;
    }

    /**
     * Return the size of the item
     *
     * @param tuple a media metadata item
     * @return a Long representing the size of the item or null if the field
     *         is missing
     */
    public static Long getItemSize(Tuple tuple) {
        return getItemLongValue("size", tuple);
    }


    /**
     * Return the path of the item
     *
     * @param tuple a media metadata item
     * @return a String representing the path or null
     */
    public static String getItemPath(Tuple tuple) {
        String path = getItemStringValue("item_path", tuple);
        if (path != null && path.startsWith("file://")) {
            path = path.substring(7);
        }
        return path;
    }

    /**
     * Return the URI of the item
     *
     * @param tuple a media metadata item
     * @return a String representing the URI or null if the field
     *         is missing
     */
    public static String getItemUri(Tuple tuple) {
        return getItemStringValue("item_uri", tuple);
    }


    /**
     * Return the preview path of the item
     *
     * @param tuple a media metadata item
     * @return a String representing the preview path or null if the field is missing
     */
    public static String getItemPreviewPath(Tuple tuple) {
        String path = getItemStringValue("preview_path", tuple);
        if (path != null && path.startsWith("file://")) {
            path = path.substring(7);
        }
        return path;
    }


    /**
     * Return the thumbnail path of the item
     *
     * @param tuple a media metadata item
     * @return a String representing the thumbnail path or null
     */
    public static String getItemThumbnailPath(Tuple tuple) {
        String path = getItemStringValue("thumbnail_path", tuple);
        if (path != null && path.startsWith("file://")) {
            path = path.substring(7);
        }
        return path;
    }


    /**
     * Return the ID (GUID) of the item
     *
     * @param tuple a media metadata item
     * @return a String representing the id (GUID) or null if none is assigned
     */
    public static String getItemGuid(Tuple tuple) {
        return getItemStringValue("guid", tuple);
    }


    /**
     * Returns the media type field of the specified item.
     * @param tuple
     * @return
     */
    public static String getMediaMetadataType(Tuple tuple) {
        return tuple.getStringField(tuple.getColIndexOrThrow("media_type"));
    }


    /**
     * Returns the media type tag.
     * @param tuple
     * @return
     */
    public static String getMediaTypeTag(Tuple tuple) {
        // Any failure, such as an unknown media type, yields the empty string rather than null.
        String id = "";
        try {
            id = MediaTypePluginManager.getMediaTypePlugin(MediaMetadataUtils.getMediaMetadataType(tuple)).getTag();
        } catch (Exception e) {
            if (Log.isLoggable(Log.ERROR)) {
                Log.error(TAG_LOG, "Unable to get the media tag", e);
            }
        }
        return id;
    }


    /**
     * Return a String value for the given item field
     *
     * @param fieldName the name of the field
     * @param tuple a media metadata item
     * @return the item field as a string
     */
    public static String getItemStringValue(String fieldName, Tuple tuple) {
        // A null tuple gives null here. getItemLongValue has no such guard.
        if (tuple == null) {
            return null;
        }

        int col = tuple.getColIndexOrThrow(fieldName);
        return tuple.getStringFieldOrNullIfUndefined(col);
    }


    /**
     * Return a Long value for the given item field
     *
     * @param fieldName the name of the field
     * @param tuple a media metadata item
     * @return the item field as a long
     */
    public static Long getItemLongValue(String fieldName, Tuple tuple) {
        int col = tuple.getColIndexOrThrow(fieldName);
        return tuple.getLongFieldOrNullIfUndefined(col);
    }

    
    /**
	 * Tries to find the item whose field matches the given value
	 * @param fieldName The name of the field to match
	 * @param value The value to find
	 * @param table The table where to find it
	 * @return The tuple corresponding to the item or null if not found
	 */
    public static Tuple findItemWithValue(String fieldName, Object value, Table table) {
        QueryResult queryResult = null;
        try {
            table.open();

            // Get the correct filter to get the row
            QueryFilter qf = table.createQueryFilter();
            int cn = table.getColIndexOrThrow(fieldName);
            qf.addValueFilter(cn, true, 0, value);
            queryResult = table.query(qf);

            return queryResult.nextElement();
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to retrieve item tuple", ioe);
        } finally {
            try {
                table.close();
            } catch (Exception e) {
            }
            if (queryResult != null) {
                try {
                    queryResult.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Tries to find the item whose path matches the receiver file path
     * @param file The file to check
     * @param table The table where to find it
     * @return The tuple corresponding to the item or null if not found
     */
    public static Tuple findItemForLocalFile(File file, Table table) {
        return findItemForLocalFile(file, table, false);
    }
    
    /**
	 * Tries to find the local item whose path matches the receiver file path
	 * @param file The file to check
	 * @param table The table where to find it
	 * @param considerSize true if should consider the size as well
	 * @return The tuple corresponding to the item or null if not found
	 */
    public static Tuple findItemForLocalFile(File file, Table table, boolean considerSize) {
        QueryResult queryResult = null;
        try {
            table.open();

            // Get the correct filter to get the row
            QueryFilter qf = table.createQueryFilter();
            int cn = table.getColIndexOrThrow("name");
            int cp = table.getColIndexOrThrow("item_path");
            // Candidates are matched by canonical path, compared case-insensitively. Both sides
            // pass through convertToLegacyEmulatedPath, so a file seen as /storage/emulated/0/...
            // and a row stored as /storage/emulated/legacy/... compare equal. Both sides must get
            // the same normalization, or the match fails.
            String fileCanonicalPath = convertToLegacyEmulatedPath(file.getCanonicalPath());
            // The query narrows only by file name. Rows that are not local, or whose path differs,
            // are filtered out in the loop below.
            qf.addValueFilter(cn, true, 0, file.getName());
            queryResult = table.query(qf);

            while (queryResult.hasMoreElements()) {
                Tuple tuple = queryResult.nextElement();
                if (!isLocalItem(tuple)) {
                    continue;
                }
                // With considerSize set, the stored size must equal file.length() exactly, byte
                // for byte.
                if (considerSize && !getItemSize(tuple).equals(file.length())) {
                    continue;
                }
                // A local item known only by its content uri has no path to compare.
                String itemTuplePath = tuple.getStringFieldOrNullIfUndefined(cp);
                if (itemTuplePath == null) {
                    continue;
                }
                itemTuplePath = removeFileProtocolFromPath(itemTuplePath);
				File curFile = new File(itemTuplePath);
                String tupleCanonicalPath = convertToLegacyEmulatedPath(curFile.getCanonicalPath());
                if (tupleCanonicalPath.equalsIgnoreCase(fileCanonicalPath)) {                    
                    return tuple;
                }
            }
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to retrieve item for local file: " + file.getPath(), ioe);
        } finally {
            try {
                table.close();
            } catch (Exception e) {
            }
            if (queryResult != null) {
                try {
                    queryResult.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
    
    /**
	 * Tries to find the item whose uri matches this file uri
	 * @param fileUri The file uri to check
	 * @param table The table where to find it
	 * @return The tuple corresponding to the item or null if not found
	 */
    public static Tuple findItemForLocalUri(Uri fileUri, Table table) {
    	if (fileUri == null) {
			return null;
		}
        QueryResult queryResult = null;
        try {
            table.open();

            // Get the correct filter to get the row
            QueryFilter qf = table.createQueryFilter();
            int cn = table.getColIndexOrThrow("item_uri");
            String fileCanonicalPath = fileUri.toString();
            // The first row returned by the loop below is the result.
            qf.addValueFilter(cn, false, 0, fileCanonicalPath);
            queryResult = table.query(qf);

            while (queryResult.hasMoreElements()) {
                return queryResult.nextElement();
            }
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to retrieve item for local file: " + fileUri.getPath(), ioe);
        } finally {
            try {
                table.close();
            } catch (Exception e) {
            }
            if (queryResult != null) {
                try {
                    queryResult.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
    
	/**
	 * Rewrites every /emulated/<digits>/ segment. For example, "/storage/emulated/0/DCIM/a.jpg"
	 * becomes "/storage/emulated/legacy/DCIM/a.jpg". Segments that are not all digits are left as
	 * they are.
	 */
	public static String convertToLegacyEmulatedPath(String absolutePath) {
		return absolutePath.replaceAll("/emulated/([0-9]+)/", "/emulated/legacy/");
	}
    
    public static String removeFileProtocolFromPath(String absolutePath) {
        return absolutePath.replace("file://", "");
    }

    /**
     * Tries to find the item that corresponds to the received fields values
     * @param fieldsNames The name of the fields to match 
     * @param fieldsValues The values of the fields to find
     * @param table The table where to find it
     * @return The tuple corresponding to the item or null if not found
     */
    public static Tuple findItemWithValues(String[] fieldsNames, Object[] fieldsValues, Table table) {
        // Names and values are paired by index, and all of them go into one filter.
        // hasItemWithValues treats a result as a match on all the given values.
        QueryResult queryResult = null;
        try {
            table.open();

            // Get the correct filter to get the row
            QueryFilter qf = table.createQueryFilter();
            for (int i = 0; i < fieldsNames.length; i++) {
                int cn = table.getColIndexOrThrow(fieldsNames[i]);
                qf.addValueFilter(cn, true, 0, fieldsValues[i]);
            }

            queryResult = table.query(qf);

            return queryResult.nextElement();
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to retrieve item tuple", ioe);
        } finally {
            try {
                table.close();
            } catch (Exception e) {
            }
            if (queryResult != null) {
                try {
                    queryResult.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Check if an item with all the requested values exists
     * @param fieldsNames The name of the fields to match 
     * @param fieldsValues The values of the fields to find
     * @param table The table where to find it
     * @return true if an item if found with all the given values.
     */
    public static boolean hasItemWithValues(String[] fieldsNames, Object[] fieldsValues, Table table) {
        Tuple tuple = findItemWithValues(fieldsNames, fieldsValues, table);
        return tuple != null;
    }


    /**
     * Returns 0 on IOException, the same as for an empty table.
     */
    public static int getTotalItemsCount(Table table) {
        QueryResult queryResult = null;
        try {
            table.open();

            // Get the correct filter to get the row
            queryResult = table.query();

            return queryResult.getCount();
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to retrieve item tuple", ioe);
        } finally {
            if (table != null) {
                try {
                    table.close();
                } catch (Exception e) {
                }
            }
            if (queryResult != null) {
                try {
                    queryResult.close();
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }


    /**
     * Returns 0 on IOException, the same as for no matches.
     */
    public static int getItemsCountWithValue(String fieldsName, Object fieldsValue, Table table) {
        QueryResult queryResult = null;
        try {
            table.open();

            // Get the correct filter to get the row
            QueryFilter qf = table.createQueryFilter();
            int colIndex = table.getColIndexOrThrow(fieldsName);
            qf.addValueFilter(colIndex, true, 0, fieldsValue);
            queryResult = table.query(qf);

            return queryResult.getCount();
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to retrieve item tuple", ioe);
        } finally {
            if (table != null) {
                try {
                    table.close();
                } catch (Exception e) {
                }
            }
            if (queryResult != null) {
                try {
                    queryResult.close();
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }


    /**
     * Returns the upload state to assign to an item in the client DB when the item creation on the server fails.
     * @param sapiErrorCode
     * @return
     */
    public static Long getUploadStatusFromSapiErrorCode(String sapiErrorCode) {
        // Returns null for any code not in the map.
        return sapiErrorCodeToUploadStatus.get(sapiErrorCode);
    }


    /**
     * A bare absolute path starting with "/" also counts as local. Null or empty counts as not
     * local.
     */
    public static boolean isLocalURI(String mediaPath) {
        return StringUtil.isNotNullNorEmpty(mediaPath)
                && (mediaPath.startsWith("file://") || mediaPath.startsWith("provider://") || mediaPath.startsWith("content://") || mediaPath.startsWith("/"));
    }


    /**
     * The prefix "http" covers both http and https.
     */
    public static boolean isRemoteURI(String mediaPath) {
        return StringUtil.isNotNullNorEmpty(mediaPath)
                && mediaPath.startsWith("http");
    }


    public static boolean isOnCloud(Tuple tuple) {
		Long uploadStatus = tuple.getLongFieldOrNullIfUndefined(tuple.getColIndexOrThrow("upload_content_status"));
		return uploadStatus != null &&
				(uploadStatus.longValue() == 2L ||
				uploadStatus.longValue() == 6L);
	}

    
    /**
     * Blocks the calling thread. Each id is fetched with its own open/close of the table. An id
     * with no row makes the result false. An empty list yields true, and evaluation stops at the
     * first item that fails the test.
     */
    public static boolean areOnCloud(List<Long> ids, Table table) {
        return Observable.fromIterable(ids)
                .map(id -> Optional.ofNullable(retrieveItemTuple(id, table)))
                .all(tupleOptional -> tupleOptional.isPresent() && isOnCloud(tupleOptional.get()))
                .blockingGet();
    }

    
    /**
     * Only the value 1 counts. An undefined field gives false.
     */
    public static boolean isItemDeleted(Tuple tuple) {
        Long isDeleted = tuple.getLongFieldOrNullIfUndefined(tuple.getColIndexOrThrow("deleted"));
        return isDeleted != null &&
                isDeleted.longValue() == 1L;
    }

    /**
     * Needs both a non-empty guid and a cloud upload status.
     */
    public static boolean isRemoteItem(Tuple tuple) {
        return StringUtil.isNotNullNorEmpty(getItemGuid(tuple)) && isOnCloud(tuple);
    }

    public static boolean isRemoteOnlyItem(Tuple tuple) {
        return isRemoteItem(tuple) && !isLocalItem(tuple);
    }

    /**
     * An item is local if either item_path or item_uri holds a local URI.
     */
    public static boolean isLocalItem(Tuple tuple) {
        // No tuple => ghost item => no local
        if (tuple == null) {
            return false;
        }

        // If any of the URIs is local then the item is "local".
        String uri1 = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("item_path"));
        String uri2 = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("item_uri"));
        if (isLocalURI(uri1) || isLocalURI(uri2)) {
            return true;
        }

        return false;
    }

    public static boolean isLocalOnlyItem(Tuple tuple) {
        return isLocalItem(tuple) && !isRemoteItem(tuple);
    }

    /**
     * Strictly greater than: a size equal to the limit is allowed.
     */
    public static boolean isItemOversize(Tuple tuple) {
        return getItemSize(tuple) > Controller.getInstance().getCustomization().getMaxAllowedFileSizeForItems();
    }

    public static boolean isCopyrighted(Tuple item) {
        return hasUploadStatus(item, 6L);
    }

    /**
     * An undefined favorite is read as 0. Only exactly 1 counts.
     */
    public static boolean isFavorite(Tuple tuple) {
        if (tuple == null) {
            return false;
        }

        boolean isFavorite = false;
        int col = tuple.getColIndexOrThrow("favorite");
        Long longField = tuple.getLongFieldOrDefault(col, 0L);
        isFavorite = longField == 1L;
        return isFavorite;
    }

    /**
     * 4 is also the status mapped from MED-1017.
     */
    public static boolean isNotYetValidated(Tuple item) {
        return hasUploadStatus(item, 4L)
                || hasUploadStatus(item, 8L);
    }

    public static boolean isInfected(Tuple item) {
        return hasUploadStatus(item, 7L);
    }

    public static boolean isAsyncUploadFailed(Tuple item) {
        return hasUploadStatus(item, 9L);
    }

    /**
     * A null item or an undefined status gives false.
     */
    private static boolean hasUploadStatus(Tuple item, long status) {
        if (item != null) {
            int colIndex = item.getColIndexOrThrow("upload_content_status");
            if (!item.isUndefined(colIndex) && item.getLongField(colIndex) == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates a single item field
     * @param tuple      item tuple
     * @param fieldName  field name
     * @param fieldValue field new value
     * @param table      media metadata table
     * @return true if the update was successful otherwise false
     */
    public static boolean updateItemValue(Tuple tuple, String fieldName, Object fieldValue, Table table) {
        // A fresh row holding only the key and one field, so no other column is overwritten.
        // createNewRow and getColIndexOrThrow run outside the try, so failures there propagate
        // instead of returning false.
        Tuple item = table.createNewRow(tuple.getKey());
        int colIndex = table.getColIndexOrThrow(fieldName);
        item.setField(colIndex, fieldValue);
        try {
            table.open();
            table.update(item);
            return true;
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to update item tuple", e);
            return false;
        } finally {
            try {
                table.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * An empty item_path is not a local URI, so the item stays local only if item_uri is local.
     */
    public static boolean restoreItemToRemote(Tuple tuple, Table table) {
        return updateItemValue(tuple, "item_path", "", table);
    }

    public static boolean restoreItemToLocal(Tuple tuple, File file, Table table) {
        Tuple item = table.createNewRow(tuple.getKey());
        int colIndex = table.getColIndexOrThrow("item_path");
        item.setField(colIndex, "file://" + file.getPath());
        // A bare name such as "a.jpg" has no parent, so native_folder_name is left unset.
        if (file.getParentFile() != null) {
            colIndex = table.getColIndexOrThrow("native_folder_name");
            item.setField(colIndex, file.getParentFile().getName());
        }
        // Clear the remote dirty flag
        colIndex = table.getColIndexOrThrow("item_remote_dirty");
        item.setField(colIndex, 0L);
        try {
            table.open();
            table.update(item);
            return true;
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to update item tuple", e);
            return false;
        } finally {
            try {
                table.close();
            } catch (Exception e) {
            }
        }
    }

    public static boolean setDirty(Tuple tuple, Table table, boolean dirty) {
        return updateItemValue(tuple, "dirty", dirty ? 1L : 0L, table);
    }

    public static boolean setDirtyContent(Tuple tuple, Table table, boolean dirty) {
        return updateItemValue(tuple, "dirty_content", dirty ? 1L : 0L, table);
    }

    /**
     * An id with no row is ignored without logging. Only a null tuple is logged.
     */
    public static void removeFromDigitalLife(Long id, Table onCloudTable, Table onDisk) {
        QueryResult queryResult = null;
        try {
            onCloudTable.open();
            queryResult = onCloudTable.query(onCloudTable.createQueryFilter(id));
            if (queryResult.hasMoreElements()) {
                Tuple tuple = queryResult.nextElement();
                if (tuple != null) {
                    removeFromDigitalLife(tuple, onCloudTable, onDisk);
                } else {
                    Log.error(TAG_LOG, "Cannot find an item with id " + id);
                }
            }
        } catch (Exception ex) {
            Log.error(TAG_LOG, "Error in finding item with id " + id, ex);
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
            try {
                onCloudTable.close();
            } catch (Exception ex) {
            }
        }
    }

    public static void removeFromDigitalLife(Tuple tuple, Table onCloudTable, Table onDisk) {
        String name = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("name"));
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "Removing item from digital life: " + name);
        }
        try {
            onCloudTable.open();
            onDisk.open();
            Object key = tuple.getKey();
            // Local items are copied into onDisk before the cloud row is deleted. If the insert
            // throws, the delete is not reached and the cloud row stays. Items that are only
            // remote are just deleted.
            if (isLocalItem(tuple)) {
                // Mutates the caller's tuple in place.
                prepareItemToBeRemovedFromDigitalLife(tuple);
                onDisk.insert(tuple);
            }
            onCloudTable.delete(key);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to remove item from digital life: " + tuple.getKey(), e);
        } finally {
            try {
                onCloudTable.close();
            } catch (IOException ioe) {
            }
            try {
                onDisk.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Same outcome as the direct variant, but nothing is written here. Operations are only queued,
     * and the caller must execute both vectors.
     */
    public static void removeFromDigitalLife(Tuple tuple, Table onCloudTable, Table onDisk, Vector<Table.BulkOperation> deleteOnCloud, Vector<Table.BulkOperation> insertOnDisk) {
        String name = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("name"));
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "Removing item from digital life: " + name);
        }
        try {
            Object key = tuple.getKey();
            if (isLocalItem(tuple)) {
                prepareItemToBeRemovedFromDigitalLife(tuple);
                insertOnDisk.addElement(onDisk.new BulkOperation(0, tuple));
            }
            deleteOnCloud.addElement(onCloudTable.new BulkOperation(2, key));
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to remove item from digital life: " + tuple.getKey(), e);
        }
    }

    /**
     * Clears the sync flags and the guid. With an empty guid, isRemoteItem is false for the row
     * placed on disk.
     */
    private static void prepareItemToBeRemovedFromDigitalLife(Tuple tuple) {
        tuple.setField(tuple.getColIndexOrThrow("synchronized"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("deleted"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("dirty"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("dirty_content"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("upload_permanent_errors"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("guid"), "");
        int col = tuple.getColIndexOrThrow("upload_content_status");
        Long uploadStatus = tuple.getLongFieldOrNullIfUndefined(col);
        // Reset the upload status unless it is 5 or 7
        if (uploadStatus == null || (uploadStatus != 5L
                && uploadStatus != 7L)) {
            tuple.setField(col, 0L);
        }
    }

    /**
     * Errors are logged, not thrown, and the caller gets no result.
     */
    public static void moveItem(Tuple tuple, Table from, Table to) {
        try {
            to.open();
            to.insert(tuple);
            from.open();
            from.delete(tuple.getKey());
        } catch (Exception ex) {
            Log.error(TAG_LOG, "Failed to move item: " + tuple.getKey(), ex);
        } finally {
            try {
                from.close();
            } catch (Exception ex) {
            }
            try {
                to.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Compares only a fixed set of columns. Indexes come from t1 and are used on t2, so both
     * tuples must share the same column layout. Two nulls are equal; a single null is not.
     */
    public static boolean areTheSameTuple(Tuple t1, Tuple t2) {
        if ((t1 == null) && (t2 == null)) {
            return true;
        }

        if ((t1 == null) || (t2 == null)) {
            return false;
        }

        int index;

        index = t1.getColIndexOrThrow("thumbnail_path");
        if (isDifferent(t1.getStringField(index), t2.getStringField(index))) {
            return false;
        }

        index = t1.getColIndexOrThrow("preview_path");
        if (isDifferent(t1.getStringField(index), t2.getStringField(index))) {
            return false;
        }

        index = t1.getColIndexOrThrow("item_path");
        if (isDifferent(t1.getStringField(index), t2.getStringField(index))) {
            return false;
        }

        index = t1.getColIndexOrThrow("name");
        if (isDifferent(t1.getStringField(index), t2.getStringField(index))) {
            return false;
        }

        index = t1.getColIndexOrThrow("size");
        if (isDifferent(t1.getLongField(index), t2.getLongField(index))) {
            return false;
        }

        index = t1.getColIndexOrThrow("mime");
        // For these three columns, an undefined value on both sides compares equal.
        String value1 = t1.getStringFieldOrNullIfUndefined(index);
        String value2 = t2.getStringFieldOrNullIfUndefined(index);
        if (isDifferent(value1, value2)) {
            return false;
        }

        index = t1.getColIndexOrThrow("item_remote_url");
        value1 = t1.getStringFieldOrNullIfUndefined(index);
        value2 = t2.getStringFieldOrNullIfUndefined(index);
        if (isDifferent(value1, value2)) {
            return false;
        }

        index = t1.getColIndexOrThrow("exported");
        value1 = t1.getStringFieldOrNullIfUndefined(index);
        value2 = t2.getStringFieldOrNullIfUndefined(index);
        if (isDifferent(value1, value2)) {
            return false;
        }

        return true;
    }

    private static boolean isDifferent(String s1, String s2) {
        if ((s1 == null) && (s2 == null)) {
            return false;
        }

        if ((s1 == null) || (s2 == null)) {
            return true;
        }

        return !s1.equals(s2);
    }

    private static boolean isDifferent(Long s1, Long s2) {
        if ((s1 == null) && (s2 == null)) {
            return false;
        }

        if ((s1 == null) || (s2 == null)) {
            return true;
        }

        return (s1.longValue() != s2.longValue());
    }

    /**
     * Returns null when the row is missing. It also returns null when the guid itself is
     * undefined.
     */
    public static String getGuidFromLuid(Long luid, Table table) {
        Vector<Long> v = new Vector<Long>(1);
        v.add(luid);
        Vector<String> guid = getGuidsFromLuids(v, table);
        if (guid != null && !guid.isEmpty()) {
            return guid.get(0);
        }
        return null;
    }

    public static Vector<String> getGuidsFromLuid(Long luid, Table table) {
        Vector<Long> v = new Vector<Long>(1);
        v.add(luid);
        return getGuidsFromLuids(v, table);
    }

    /**
     * Ids with no row are skipped, so the result can be shorter than luids and positions may not
     * line up. An undefined guid adds a null entry.
     */
    public static Vector<String> getGuidsFromLuids(Vector<Long> luids, Table table) {
        Vector<String> guids = new Vector<String>(luids.size());
        int colIndex = table.getColIndexOrThrow("guid");
        for (Long l : luids) {
            Tuple tuple = retrieveItemTuple(l, table);
            if (tuple == null) {
                Log.info(TAG_LOG, "null tuple, skipping");
                continue;
            }
            String g = tuple.getStringFieldOrNullIfUndefined(colIndex);
            guids.add(g);
        }
        return guids;
    }

    /**
     * Unlike the Vector variant, this one also drops null and empty guids.
     */
    public static List<String> getGuidsFromLuids(List<Long> luids, Table table) {
        List<String> guids = new ArrayList<>();
        int colIndex = table.getColIndexOrThrow("guid");
        for (Long l : luids) {
            Tuple tuple = retrieveItemTuple(l, table);
            if (tuple == null) {
                Log.info(TAG_LOG, "null tuple, skipping");
                continue;
            }
            String g = tuple.getStringFieldOrNullIfUndefined(colIndex);
            if (StringUtil.isNotNullNorEmpty(g)) {
                guids.add(g);
            }
        }
        return guids;
    }

    public static Long getLuidFromGuid(String guid, Table table) {
        Vector<String> v = new Vector<>();
        v.add(guid);
        return getLuidsFromGuids(v, table).get(0);
    }
    
    /**
     * Guids with no row are skipped, so the result can be shorter than the input.
     */
    public static List<Long> getLuidsFromGuids(List<String> guids, Table table) {
        List<Long> luids = new Vector<Long>(guids.size());
        int colIndex = table.getColIndexOrThrow("id");
        for (String guid : guids) {
            Tuple item = getItemFromGuid(guid, table);
            if (item != null) {
                Long l = item.getLongField(colIndex);
                luids.add(l);
            }
        }
        return luids;
    }
    
    // Origin media type CONSTANTS
    private static final String ORIGIN_MEDIA_TYPE_FACEBOOK = "facebook";

	private static final String ORIGIN_MEDIA_TYPE_DROPBOX = "dropbox";

	private static final String ORIGIN_MEDIA_TYPE_INSTAGRAM = "instagram";

	private static final String ORIGIN_ONEMEDIAHUB = "omh";

	/**
	 * Defaults to true. Only a non-empty origin other than "omh" makes it false. If the lookup
	 * throws IllegalArgumentException, the default true stands.
	 */
	public static boolean isOneMediaHubItem(Tuple tuple) {
		boolean isOmh = true;
		try {
			String origin = tuple.getStringFieldOrNullIfUndefined(tuple
					.getColIndexOrThrow("origin"));
			if (StringUtil.isNullOrEmpty(origin) == false && ORIGIN_ONEMEDIAHUB.equals(origin) == false) {
				isOmh = false;
			}
		} catch (IllegalArgumentException e) {
		}
		return isOmh;
	}

    public static boolean isFacebookItem(Tuple tuple) {
        return originHandler(ORIGIN_MEDIA_TYPE_FACEBOOK, tuple);
    }
    
    public static boolean isDropboxItem(Tuple tuple) {
        return originHandler(ORIGIN_MEDIA_TYPE_DROPBOX, tuple);
    }
    
    public static boolean isInstagramItem(Tuple tuple) {
        return originHandler(ORIGIN_MEDIA_TYPE_INSTAGRAM, tuple);
    }
    
    /**
     * The match is exact and case-sensitive. A null or undefined origin gives false.
     */
    public static boolean originHandler(String origin, Tuple tuple) {
        boolean isOrigin = false;
        try {
            String tmpOrigin = tuple.getStringFieldOrNullIfUndefined(tuple
                    .getColIndexOrThrow("origin"));
            isOrigin = origin.equals(tmpOrigin);
        } catch (IllegalArgumentException e) {
        }
        return isOrigin;
    }
    
	public static String getItemOrigin(Tuple tuple) {
		return tuple.getStringFieldOrNullIfUndefined(tuple
				.getColIndexOrThrow("origin"));
	}
	
	    
    /**
     * Null arguments give false. The loop stops at the first hit, and ids with no row do not count
     * as local-only.
     */
    public static boolean containsLocalOnlyItems(Collection<Long> luidsList, Table table) {
    	boolean res = false;
    	if (luidsList != null && table != null) {
			for (Long luid : luidsList) {
				if (isLocalOnlyItem(retrieveItemTuple(luid, table))) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * The guid column is queried with a string, so the number is converted to its decimal form.
	 */
	public static Tuple getItemFromGuid(long guid, Table table) {
		return getItemFromGuid(String.valueOf(guid), table);
	}

	/**
	 * Returns only the first match. This method does not open or close the table.
	 */
	public static Tuple getItemFromGuid(String guid, Table table) {
		QueryFilter filter = table.createQueryFilter();
		filter.addValueFilter(table.getColIndexOrThrow("guid"), true, 0,
				guid);
		Tuple tuple = null;
		QueryResult qr = null;
		try {
			qr = table.query(filter);
			if (qr.hasMoreElements()) {
				tuple = qr.nextElement();
			}
		} catch (IOException e) {
			Log.error(TAG_LOG, String.format("Unable to get item id for this item:%s", guid), e);
		} finally {
			if (qr != null) {
				qr.close();
			}
		}
		return tuple;
	}

	/**
	 * Any of the four fields being non-empty is enough. Errors while reading a field count as
	 * absent.
	 */
	public static boolean hasThumbnailOrPreview(Tuple itemTuple) {
        return hasStringField(itemTuple, "thumbnail_path") ||
                hasStringField(itemTuple, "preview_path") ||
                hasStringField(itemTuple, "preview_remote_url") ||
                hasStringField(itemTuple, "thumbnail_remote_url");
	}

	private static boolean hasStringField(Tuple tuple, String field) {
		try {
		    String value = tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow(field));
		    return StringUtil.isNotNullNorEmpty(value);
		} catch (Exception e) {
		    return false;
        }
	}

	public static String getFilename(Tuple item) {
        return getItemStringValue("name", item);
    }

    public static long getCreationDate(Tuple item) {
        return getItemLongValue("creation_date", item);
    }

    /**
     * Falls back only when item_path is null. An empty path is returned as it is.
     */
    public static String getItemOrPreviewPath(Tuple item) {
        String path = getItemPath(item);
        if (path == null) {
            path = getItemPreviewPath(item);
        }
        return path;
    }

    /**
     * Returns true if the owner of the item is the current user, or if the
     * item has no owner. Returns false if the item is null.
     */
    public static boolean isCurrentUserTheOwner(Tuple item) {
        if (item == null)
            return false;

        String currentOwner = Controller.getInstance().getConfiguration().getProfileModel().getUserid();
        String owner = item.getStringFieldOrNullIfUndefined(item.getColIndexOrThrow("owner"));
        // Items without an owner are considered owned by the current user
        if (owner == null) {
            return true;
        }
        // The comparison is case-sensitive.
        return owner.equals(currentOwner);
    }

    /**
     * Only the guid column is requested, and empty guids are dropped. On error, the guids gathered
     * so far are returned.
     */
    public static ArrayList<String> getAllItemsGuids(Table table) {
        ArrayList<String> result = new ArrayList<String>();
        QueryResult results = null;
        try {
            table.open();
            results = table.query(new String[] { "guid" }, null, null, null, null, null, null, null, null, true);
            if (results != null) {
                while (results.hasMoreElements()) {
                    Tuple item = results.nextElement();
                    final String guid = getItemGuid(item);
                    if (StringUtil.isNotNullNorEmpty(guid)) {
                        result.add(guid);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot retrieve items guids", e);
        } finally {
            if (results != null) {
                results.close();
            }
            try {
                table.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean isMovie(Tuple tuple) {
        Optional<String> isMovieValue = getClientPropertyValue(tuple, SupportedClientProperty.IS_MOVIE);
        if (isMovieValue.isPresent()) {
            // The match ignores case. An absent property means false.
            return "true".equalsIgnoreCase(isMovieValue.get());
        }
        return false;
    }

    /**
     * client_properties holds a JSON array of {"name":..., "value":...} objects, for example
     * [{"name":"x","value":"true"}]. The first entry with a matching name wins. Malformed JSON, or
     * an entry without name or value, is logged and gives an empty result.
     */
    public static Optional<String> getClientPropertyValue(Tuple tuple, SupportedClientProperty clientProperty) {
        try {
            final int propertiesIndex = tuple.getColIndexOrThrow("client_properties");
            if (tuple.isUndefined(propertiesIndex)) {
                return Optional.empty();
            }
            JSONArray jsonArray = new JSONArray(tuple.getStringField(propertiesIndex));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("name").equals(clientProperty.getPropertyName())) {
                    return Optional.of(jsonObject.getString("value"));
                }
            }
            return Optional.empty();
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Failed to retrieve client property", e);
            return Optional.empty();
        }
    }

    /**
     * Read-modify-write through separate open/close cycles. The whole tuple is written back, with
     * checkOversize true.
     */
    public static void updateClientProperty(Long luid, Table table, SupportedClientProperty property, String value) {
        Tuple tuple = retrieveItemTuple(luid, table);
        putClientProperty(tuple, property, value);
        updateItem(tuple, table);
    }

    /**
     * Changes only the in-memory tuple; the caller must persist it. An existing entry is replaced
     * at its position; otherwise one is appended. On a parse error the field is left unchanged.
     */
    public static void putClientProperty(final Tuple tuple, final SupportedClientProperty property, final String value) {
        try {
            final int propertiesIndex = tuple.getColIndexOrThrow("client_properties");
            if (tuple.isUndefined(propertiesIndex)) {
                final JSONArray jsonArray = buildClientProperties(property, value);
                if (jsonArray != null) {
                    tuple.setField(propertiesIndex, jsonArray.toString());
                }
            } else {
                JSONArray jsonArray = new JSONArray(tuple.getStringField(propertiesIndex));
                boolean propertyFound = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("name").equals(property.getPropertyName())) {
                        // Property found, replace it
                        jsonArray.put(i, buildClientProperty(property, value));
                        propertyFound = true;
                        break;
                    }
                }
                if (!propertyFound) {
                    jsonArray.put(buildClientProperty(property, value));
                }
                tuple.setField(propertiesIndex, jsonArray.toString());
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Failed to update client property", e);
        }
    }

    /**
     * Any other media type, including null, falls through to 256. The type is read again for each
     * comparison.
     */
    public static int getRefreshableId(Tuple tuple) {
        if ("picture".equals(MediaMetadataUtils.getMediaMetadataType(tuple)) ||
                "video".equals(MediaMetadataUtils.getMediaMetadataType(tuple))) {

            return 2048;
        } else if ("audio".equals(MediaMetadataUtils.getMediaMetadataType(tuple))) {
            return 512;
        } else {
            return 256;
        }
    }

    public static Tuple findDuplicateFile(File file, Table table) {
        return findDuplicateFile(file.getName(), table);
    }

    public static Tuple findDuplicateFile(FileAdapter file, Table table) {
        return findDuplicateFile(file.getName(), table);
    }

    /**
     * Duplicates are judged by name only, not by path or size. The first match is returned.
     */
    public static Tuple findDuplicateFile(String name, Table table) {
        return MediaMetadataUtils.findItemWithValues(new String[]{"name"}, new Object[]{name}, table);
    }

    private static JSONArray buildClientProperties(SupportedClientProperty property, String value) throws JSONException {
        final JSONArray array = new JSONArray();
        array.put(buildClientProperty(property, value));
        return array;
    }

    private static JSONObject buildClientProperty(SupportedClientProperty property, String value) throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("name", property.getPropertyName());
        object.put("value", value);
        return object;
    }

}
