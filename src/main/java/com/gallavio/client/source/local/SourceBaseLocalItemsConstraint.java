/*
 * Accepts or rejects a file or a content Uri by checks on the item itself: whether it exists,
 * whether its name starts with a tilde or a dot, and its size. Empty items are allowed only when
 * the source plugin supports them. The checks run in order, and the first one that fails logs the
 * reason at info level and returns false. The digital life and excluded items subclasses build
 * their own checks on top of these methods.
 */
package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.android.ContentResolverHelper;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.util.Log;

import java.io.File;

/**
 * Check the file itself
 */
public class SourceBaseLocalItemsConstraint implements LocalItemsConstraint {

    private static final String TAG_LOG = "SourceBaseLocalItemsConstraint";

    private SourcePlugin sourcePlugin;
    private ContentResolverHelper contentResolverHelper;

    public SourceBaseLocalItemsConstraint(SourcePlugin sourcePlugin,
                                          ContentResolverHelper contentResolverHelper) {
        this.sourcePlugin = sourcePlugin;
        this.contentResolverHelper = contentResolverHelper;
    }

    public SourcePlugin getSourcePlugin() {
        return sourcePlugin;
    }

    @Override
    public boolean allowsItem(File file, boolean isFileUpdate) {
        // File checks run in this order: existence, a temporary name starting with ~, a hidden
        // file or leading dot, a directory, and then size.
        if (!file.exists()) {
            Log.info(TAG_LOG, () -> "File doesn't exist: " + file.getPath());
            return false;
        }
        if (file.getName().startsWith("~")) {
            Log.info(TAG_LOG, () -> "Temporary file not allowed: " + file.getPath());
            return false;
        }
        if (file.isHidden() || file.getName().startsWith(".")) {
            Log.info(TAG_LOG, () -> "Hidden file not allowed: " + file.getPath());
            return false;
        }
        if (file.isDirectory()) {
            Log.info(TAG_LOG, () -> "Directory not allowed: " + file.getPath());
            return false;
        }
        if (file.length() < 0) {
            Log.info(TAG_LOG, () -> "File with invalid size not allowed: " + file.getPath());
            return false;
        }
        // A zero-byte file passes only when the plugin supports empty items. For example, a 0-byte
        // photo is rejected when supportsEmptyItems returns false.
        if (file.length() == 0 && !sourcePlugin.supportsEmptyItems()) {
            Log.info(TAG_LOG, () -> "Empty file not allowed: " + file.getPath());
            return false;
        }

        return true;
    }

    @Override
    public boolean allowsItem(Uri uri, boolean isFileUpdate) {
        // The Uri variant has no directory or hidden-attribute check and relies on the name and
        // size reported by the content resolver helper.
        if (!contentResolverHelper.exists(uri)) {
            Log.info(TAG_LOG, () -> "Uri doesn't exist: " + uri);
            return false;
        }

        if (contentResolverHelper.getName(uri).startsWith("~")) {
            Log.info(TAG_LOG, () -> "Temporary file not allowed: " + uri);
            return false;

        } else if (contentResolverHelper.getName(uri).startsWith(".")) {
            Log.info(TAG_LOG, () -> "Hidden file not allowed: " + uri);
            return false;

        } else {
            // A null or negative size falls through to the invalid-size rejection. A size of 0
            // needs empty-item support, and any positive size is accepted.
            Long size = contentResolverHelper.getSize(uri);

            if (size != null && size >= 0) {
                if (size == 0 && !sourcePlugin.supportsEmptyItems()) {
                    Log.info(TAG_LOG, () -> "Empty file not allowed: " + uri);
                    return false;
                } else {
                    return true;
                }
            }

            Log.info(TAG_LOG, () -> "File with invalid size not allowed: " + uri);
            return false;
        }
    }
}
