package com.gallavio.client.source.local;

import android.net.Uri;

import java.io.File;

/**
 * Allows a basic check on a file that is being imported or updated
 * from the point of view of the operation that has been performed with
 * the file
 */
public interface LocalItemsConstraint {

    /**
     * Returns true if the file is allowed in this context
     */
    boolean allowsItem(File file, boolean isFileUpdate);

    /**
     * Uri variant of the check, for items reached through a content provider.
     */
    boolean allowsItem(Uri uri, boolean isFileUpdate);
}
