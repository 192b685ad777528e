package com.gallavio.client.source.local;

import android.net.Uri;

import com.gallavio.android.ContentResolverHelper;
import com.gallavio.client.source.SourcePlugin;

import java.io.File;

/**
 * An item may be excluded only if the plugin supports excluded items and the base checks pass.
 */
public class SourceExcludedItemsConstraint extends SourceBaseLocalItemsConstraint implements ExcludedItemsConstraint {

    public SourceExcludedItemsConstraint(SourcePlugin sourcePlugin,
                                         ContentResolverHelper contentResolverHelper) {
        super(sourcePlugin, contentResolverHelper);
    }

    @Override
    public boolean allowsItem(File file, boolean isFileUpdate) {
        // First verify support for excluded items
        if (!getSourcePlugin().supportsExcludedItems()) {
            // The item itself is not examined in this case.
            return false;
        }

        // Then apply the base checks on the file
        return super.allowsItem(file, isFileUpdate);
    }

    @Override
    public boolean allowsItem(Uri uri, boolean isFileUpdate) {
        // First verify support for excluded items
        if (!getSourcePlugin().supportsExcludedItems()) {
            return false;
        }

        // Then apply the base checks on the item
        return super.allowsItem(uri, isFileUpdate);
    }
}
