package com.gallavio.client.source;

import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

/**
 * Keeps item rows in line with the files on the device.
 */
public interface ContentResolver {

    /**
     * Links the item with its local device file again, or marks it remote only (or removes it)
     * when the file is gone.
     */
    void updateRemoteStatus(Tuple item, Table table);

    /**
     * Applies updateRemoteStatus to every row whose file is no longer on the device.
     */
    void updateLocalDeletes();
}
