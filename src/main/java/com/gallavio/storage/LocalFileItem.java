package com.gallavio.storage;

import com.gallavio.util.FileUtils;

import java.io.File;

/**
 * A file of the device's storage, as a row of a media source's metadata table. The subclass
 * gives the media type and the creation date.
 */
public abstract class LocalFileItem {

    protected final File file;

    public LocalFileItem(File file) {
        this.file = file;
    }

    public abstract String getMediaType();

    public abstract long getCreationTimestamp();

    /**
     * Writes the file's name, path, media type and creation date; full adds its size and
     * modification date.
     */
    public void fillTuple(Tuple tuple, boolean full) {
        tuple.setField(tuple.getColIndexOrThrow("name"), file.getName());
        tuple.setField(tuple.getColIndexOrThrow("item_path"), file.getAbsolutePath());
        tuple.setField(tuple.getColIndexOrThrow("media_type"), getMediaType());
        tuple.setField(tuple.getColIndexOrThrow("creation_date"), getCreationTimestamp());
        if (full) {
            tuple.setField(tuple.getColIndexOrThrow("size"), file.length());
            tuple.setField(tuple.getColIndexOrThrow("modification_date"), file.lastModified());
        }
    }

    /**
     * The EXIF date where the file has one, else its modification date.
     */
    protected long readCreationDate() {
        return FileUtils.getCreationDate(file);
    }
}
