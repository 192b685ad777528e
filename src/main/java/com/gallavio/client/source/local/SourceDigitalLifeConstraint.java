/*
 * Decides whether an item may enter the digital life. After the base checks, it rejects new items
 * when alwaysDicardNewItems is set, items from a disabled source, and, unless the operation is
 * marked intentional, items arriving while automatic import is off in the controller
 * configuration. The File and Uri variants apply the same checks in the same order.
 */
package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.android.ContentResolverHelper;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.util.Log;

import java.io.File;

public class SourceDigitalLifeConstraint extends SourceBaseLocalItemsConstraint implements DigitalLifeConstraint {

    private static final String TAG_LOG = "SourceDigitalLifeConstraint";

    /**
     * Instance state that every later allowsItem call reads until it is changed again. When set,
     * it lets an operation bypass the automatic import setting.
     */
    private boolean isIntentionalOperation = false;
    private final boolean alwaysDicardNewItems;

    public SourceDigitalLifeConstraint(SourcePlugin sourcePlugin,
                                       boolean alwaysDicardNewItems,
                                       ContentResolverHelper contentResolverHelper) {
        super(sourcePlugin, contentResolverHelper);
        this.alwaysDicardNewItems = alwaysDicardNewItems;
    }

    public SourceDigitalLifeConstraint(SourcePlugin sourcePlugin,
                                       ContentResolverHelper contentResolverHelper) {
        this(sourcePlugin, false, contentResolverHelper);
    }

    /**
     * Returns this so the flag can be set in the same expression that passes the constraint on.
     */
    public SourceDigitalLifeConstraint setIntentionalOperation(boolean intentionalOperation) {
        this.isIntentionalOperation = intentionalOperation;
        return this;
    }

    @Override
    public boolean allowsItem(File file, boolean isFileUpdate) {
        if (!super.allowsItem(file, isFileUpdate)) {
            return false;
        }

        // This flag discards only new items. An update of an existing item (isFileUpdate true)
        // still goes on to the remaining checks.
        if (!isFileUpdate && alwaysDicardNewItems) {
            return false;
        }

        if (!getSourcePlugin().getConfig().getEnabled()) {
            Log.debug(TAG_LOG, () -> "File not allowed as the source is disabled: " + file.getPath());
            return false;
        }

        // For example, with automatic import off, an item is rejected unless
        // setIntentionalOperation(true) was called on this instance.
        if (!isIntentionalOperation &&
                !Controller.getInstance().getConfiguration().isAutomaticImportItemsIntoDigitalLife()) {
            Log.debug(TAG_LOG, () -> "File not allowed due to bandwidth saver: " + file.getPath());
            return false;
        }

        return true;
    }

    @Override
    public boolean allowsItem(Uri uri, boolean isFileUpdate) {
        if (!super.allowsItem(uri, isFileUpdate)) {
            return false;
        }

        if (!isFileUpdate && alwaysDicardNewItems) {
            return false;
        }

        if (!getSourcePlugin().getConfig().getEnabled()) {
            Log.debug(TAG_LOG, () -> "File not allowed as the source is disabled: " + uri);
            return false;
        }

        if (!isIntentionalOperation &&
                !Controller.getInstance().getConfiguration().isAutomaticImportItemsIntoDigitalLife()) {
            Log.debug(TAG_LOG, () -> "File not allowed due to bandwidth saver: " + uri);
            return false;
        }

        return true;
    }
}
