/*
 * Exposes an item row's name, media type, size and dates by column name. It gives subclasses two
 * readers, getString and getLong, that first check whether the row has the column, so rows from
 * tables without it answer null or 0 instead of failing on the index lookup.
 */
package com.gallavio.client.collection;

import com.gallavio.storage.Tuple;

/**
 * Metadata read from a row of an items table. Columns the row lacks or leaves undefined read as
 * null (texts) or 0 (numbers).
 */
public class TupleMetadataItem implements MetadataItem {

    protected final Tuple tuple;

    public TupleMetadataItem(Tuple tuple) {
        this.tuple = tuple;
    }

    public Tuple getTuple() {
        return tuple;
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public String getMediaType() {
        return getString("media_type");
    }

    @Override
    public long getSize() {
        return getLong("size");
    }

    @Override
    public long getCreationDate() {
        return getLong("creation_date");
    }

    @Override
    public long getLastModificationDate() {
        return getLong("modification_date");
    }

    protected String getString(String column) {
        if (!tuple.containsColumn(column)) {
            return null;
        }
        // A field marked undefined and a null field both read as null; any other object gives its
        // toString text, so a numeric column comes back as its digits.
        Object value = tuple.getField(tuple.getColIndexOrThrow(column));
        return tuple.isUndefined(tuple.getColIndexOrThrow(column)) || value == null ? null : value.toString();
    }

    protected long getLong(String column) {
        if (!tuple.containsColumn(column)) {
            return 0;
        }
        // The default of 0 handed to the tuple matches the 0 answered for a missing column, so
        // both cases look alike to callers.
        return tuple.getLongFieldOrDefault(tuple.getColIndexOrThrow(column), 0L);
    }
}
