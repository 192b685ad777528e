/*
 * Lists media store buckets for watch folders by querying each configured content URI for the
 * bucket id and display name columns. Rows whose names are empty or begin with dsc_, img_ or vid_
 * are skipped. The remaining rows are gathered in a set, so a bucket appears once as far as
 * WatchFolderBucket equality allows. Before Android Q the query groups rows by bucket id; from Q
 * on every media row is read and the set does the merging.
 */
package com.gallavio.client.watchfolders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.gallavio.util.StringUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class AndroidBucketExtractor implements BucketExtractor {

    private Uri [] uris;
    private String bucketIdColumn;
    private String bucketNameColumn;

    private Context context;

    public AndroidBucketExtractor(Context context, Uri[] uris, String bucketIdColumn, String bucketNameColumn) {
        this.uris = uris;
        this.bucketIdColumn = bucketIdColumn;
        this.bucketNameColumn = bucketNameColumn;
        this.context = context;
    }

    @Override
    public Vector<WatchFolderBucket> extractBucketList() {
        Set<WatchFolderBucket> bucketSet = new HashSet<>();

        for (Uri uri : uris) {
            // A null cursor from the resolver makes that URI contribute nothing.
            Cursor cursor = getContentResolverCursor(uri, new String[]{bucketIdColumn, bucketNameColumn});
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(bucketNameColumn));
                        // Names are lowercased before the prefix check, so "IMG_0001" and
                        // "img_0001" are both skipped while "Camera" is kept; null or empty names
                        // are skipped as well.
                        if (!isValidBucket(name)) {
                            continue;
                        }

                        Integer id = cursor.getInt(cursor.getColumnIndex(bucketIdColumn));
                        if (name != null) bucketSet.add(new WatchFolderBucket(id, name));
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return new Vector<>(bucketSet);
    }

    private boolean isValidBucket(String name) {
        return StringUtil.isNotNullNorEmpty(name)
                && !name.toLowerCase().startsWith("dsc_")
                && !name.toLowerCase().startsWith("img_")
                && !name.toLowerCase().startsWith("vid_");
    }

    /**
     * Placed inside the WHERE clause's parentheses, the pre-Q selection reads WHERE (1) GROUP BY
     * (bucket id column), which returns one row per bucket instead of one per media item.
     */
    private Cursor getContentResolverCursor(Uri uri, String[] projection) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Q the selection can be abused to group rows by bucket
            return context
                    .getContentResolver()
                    .query(
                            uri,
                            projection,
                            "1" + ") GROUP BY (" + bucketIdColumn,
                            null,
                            null
                    );
        } else {
            return context
                    .getContentResolver()
                    .query(
                            uri,
                            projection,
                            null,
                            null,
                            null
                    );
        }
    }
}
