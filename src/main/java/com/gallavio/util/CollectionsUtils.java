/*
 * Null-tolerant emptiness check for any collection, where null counts as empty.
 */
package com.gallavio.util;

import java.util.Collection;

public class CollectionsUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
