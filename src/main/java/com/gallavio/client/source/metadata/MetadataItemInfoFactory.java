package com.gallavio.client.source.metadata;

import com.gallavio.client.localization.Localization;
import com.gallavio.storage.Tuple;
import com.gallavio.util.MetadataItemUtils;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of an item shown in its info panel, read from its metadata tuple: name, size,
 * dates and, for pictures, resolution and device. Each entry is added only when the tuple holds
 * its column and a value.
 */
public class MetadataItemInfoFactory {

    /**
     * One detail: the column it comes from, its localized label and its display value.
     */
    public static class MetadataInfo {
        public final String column;
        public final String key;
        public final String value;

        public MetadataInfo(String column, String key, String value) {
            this.column = column;
            this.key = key;
            this.value = value;
        }
    }

    /**
     * @param sortOrder the sort order of the view showing the item, or null
     */
    public List<MetadataInfo> getMetadataInfo(Tuple metadata, String sortOrder, Localization localization) {
        List<MetadataInfo> info = new ArrayList<MetadataInfo>();
        String name = getString(metadata, "name");
        if (StringUtil.isNotNullNorEmpty(name)) {
            info.add(new MetadataInfo("name", localization.getLanguage("open_track_file_name"), name));
        }
        Long size = getLong(metadata, "size");
        if (size != null && size > 0) {
            info.add(new MetadataInfo("size", localization.getLanguage("open_item_file_size"),
                    MetadataItemUtils.getFileSizeAsHuman(size, localization)));
        }
        Long creationDate = getLong(metadata, "creation_date");
        if (creationDate != null && creationDate > 0) {
            info.add(new MetadataInfo("creation_date", localization.getLanguage("open_picture_date_taken"),
                    localization.getDateFormattedLikeOSSettings(creationDate)));
        }
        Long modificationDate = getLong(metadata, "modification_date");
        if (modificationDate != null && modificationDate > 0) {
            info.add(new MetadataInfo("modification_date", localization.getLanguage("open_item_date_modified"),
                    localization.getDateFormattedLikeOSSettings(modificationDate)));
        }
        if ("picture".equals(getString(metadata, "media_type"))) {
            addPictureInfo(metadata, localization, info);
        }
        return info;
    }

    private void addPictureInfo(Tuple metadata, Localization localization, List<MetadataInfo> info) {
        Long width = getLong(metadata, "exif_width");
        Long height = getLong(metadata, "exif_height");
        if (width != null && height != null && width > 0 && height > 0) {
            String actualSize = localization.getLanguage("open_picture_actual_size_value");
            actualSize = StringUtil.replaceAll(actualSize, "${W}", String.valueOf(width));
            actualSize = StringUtil.replaceAll(actualSize, "${H}", String.valueOf(height));
            info.add(new MetadataInfo("exif_width", localization.getLanguage("open_picture_actual_size"), actualSize));
        }
        String deviceModel = getString(metadata, "exif_device_model");
        if (StringUtil.isNotNullNorEmpty(deviceModel)) {
            info.add(new MetadataInfo("exif_device_model", localization.getLanguage("open_picture_device"), deviceModel));
        }
    }

    /**
     * The column's text, or null when the tuple lacks the column or holds no value.
     */
    protected static String getString(Tuple tuple, String column) {
        if (!tuple.containsColumn(column)) {
            return null;
        }
        return tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow(column));
    }

    protected static Long getLong(Tuple tuple, String column) {
        if (!tuple.containsColumn(column)) {
            return null;
        }
        return tuple.getLongFieldOrNullIfUndefined(tuple.getColIndexOrThrow(column));
    }
}
