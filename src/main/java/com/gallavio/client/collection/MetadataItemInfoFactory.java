/*
 * Builds the title and the labelled detail rows for a metadata item, choosing a subclass from the
 * item's media type string. Each subclass checks that the item has the matching concrete type,
 * then appends rows through helpers shared in BaseMetadataItemInfo. Those helpers skip a value
 * that is null, zero or negative, and take their labels from localization keys.
 */
package com.gallavio.client.collection;

import com.gallavio.client.localization.Localization;
import com.gallavio.util.MetadataItemUtils;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MetadataItemInfoFactory {

    /**
     * The strings picture, video and file pick their own subclasses; any other type gets the base
     * class, which shows only the size. A null media type makes the string switch throw
     * NullPointerException.
     */
    public static MetadataItemInfo createMetadataItemInfo(MetadataItem metadataItem, Localization localization) {
        String mediaType = metadataItem.getMediaType();
        switch (mediaType) {
            case "picture":
                return new PictureMetadataItemInfo(localization, metadataItem);
            case "video":
                return new VideoMetadataItemInfo(localization, metadataItem);
            case "file":
                return new FileMetadataItemInfo(localization, metadataItem);
            default:
                return new BaseMetadataItemInfo(localization, metadataItem);
        }
    }

    private static class FileMetadataItemInfo extends BaseMetadataItemInfo {

        public FileMetadataItemInfo(Localization localization, MetadataItem metadataItem) {
            super(localization, metadataItem);
        }

        @Override
        public List<MetadataItemInfo.MetadataInfo> getInfo() {
            List<MetadataItemInfo.MetadataInfo> info = new ArrayList<>();
            // If the type says file but the object is not a FileMetadataItem, the list comes back
            // empty, without even a size row.
            if (metadataItem instanceof FileMetadataItem) {
                FileMetadataItem castedMetadataItem = (FileMetadataItem) this.metadataItem;
                addFileSizeInfo(castedMetadataItem, info);
                addLastModifiedInfo(castedMetadataItem, info);
            }
            return info;
        }
    }

    private static class VideoMetadataItemInfo extends BaseMetadataItemInfo {

        public VideoMetadataItemInfo(Localization localization, MetadataItem metadataItem) {
            super(localization, metadataItem);
        }

        @Override
        public List<MetadataItemInfo.MetadataInfo> getInfo() {
            List<MetadataItemInfo.MetadataInfo> info = new ArrayList<>();
            // Video uses the same size and creation date rows as pictures, so its date row carries
            // the date taken label.
            if (metadataItem instanceof VideoMetadataItem) {
                VideoMetadataItem videoMetadataItem = (VideoMetadataItem) this.metadataItem;
                addFileSizeInfo(videoMetadataItem, info);
                addDateTakenInfo(videoMetadataItem, info);
            }
            return info;
        }
    }

    private static class PictureMetadataItemInfo extends BaseMetadataItemInfo {

        public PictureMetadataItemInfo(Localization localization, MetadataItem metadataItem) {
            super(localization, metadataItem);
        }

        @Override
        public List<MetadataItemInfo.MetadataInfo> getInfo() {
            // Rows are appended in the order resolution, size, date taken, device model; any of
            // them may be absent.
            List<MetadataItemInfo.MetadataInfo> info = new ArrayList<>();
            if (metadataItem instanceof PictureMetadataItem) {
                PictureMetadataItem pictureMetadataItem = (PictureMetadataItem) this.metadataItem;
                addResolutionInfo(pictureMetadataItem, info);
                addFileSizeInfo(pictureMetadataItem, info);
                addDateTakenInfo(pictureMetadataItem, info);
                addDeviceModelInfo(pictureMetadataItem, info);
            }
            return info;
        }

        /**
         * Only a null model is skipped; an empty model string still adds a row.
         */
        protected void addDeviceModelInfo(PictureMetadataItem pictureMetadataItem, List<MetadataItemInfo.MetadataInfo> info) {
            String deviceModel = pictureMetadataItem.getExifDeviceModel();
            if (deviceModel != null) {
                info.add(new MetadataItemInfo.MetadataInfo(localization.getLanguage("open_picture_device"), deviceModel));
            }
        }

        /**
         * Both EXIF dimensions are needed. The localized template has ${W} and ${H} replaced, so a
         * template of ${W} x ${H} with width 4000 and height 3000 gives 4000 x 3000.
         */
        protected void addResolutionInfo(PictureMetadataItem pictureMetadataItem, List<MetadataItemInfo.MetadataInfo> info) {
            String width = pictureMetadataItem.getExifWidth();
            String height = pictureMetadataItem.getExifHeight();
            if (width != null && height != null) {
                String actualSize = localization.getLanguage("open_picture_actual_size_value");
                actualSize = StringUtil.replaceAll(actualSize, "${W}", width);
                actualSize = StringUtil.replaceAll(actualSize, "${H}", height);
                info.add(new MetadataItemInfo.MetadataInfo(localization.getLanguage("open_picture_actual_size"), actualSize));
            }
        }
    }

    private static class BaseMetadataItemInfo implements MetadataItemInfo {

        protected final Localization localization;
        protected final MetadataItem metadataItem;

        public BaseMetadataItemInfo(Localization localization, MetadataItem metadataItem) {
            this.localization = localization;
            this.metadataItem = metadataItem;
        }

        @Override
        public String getTitle() {
            return metadataItem.getName();
        }

        @Override
        public List<MetadataItemInfo.MetadataInfo> getInfo() {
            List<MetadataItemInfo.MetadataInfo> info = new ArrayList<>();
            addFileSizeInfo(metadataItem, info);
            return info;
        }

        /**
         * A size of 0 or less adds no row; the number is formatted by MetadataItemUtils with the
         * current localization.
         */
        protected void addFileSizeInfo(MetadataItem metadataItem, List<MetadataItemInfo.MetadataInfo> info) {
            long size = metadataItem.getSize();
            if (size > 0) {
                info.add(new MetadataItemInfo.MetadataInfo(localization.getLanguage("open_item_file_size"), MetadataItemUtils.getFileSizeAsHuman(size, localization)));
            }
        }

        protected void addDateTakenInfo(MetadataItem metadataItem, List<MetadataItemInfo.MetadataInfo> info) {
            long creationDate = metadataItem.getCreationDate();
            if (creationDate > 0) {
                info.add(new MetadataItemInfo.MetadataInfo(localization.getLanguage("open_picture_date_taken"), localization.getDateFormattedLikeOSSettings(creationDate)));
            }
        }

        /**
         * Used only by the file subclass.
         */
        protected void addLastModifiedInfo(MetadataItem metadataItem, List<MetadataItemInfo.MetadataInfo> info) {
            long lastModified = metadataItem.getLastModificationDate();
            if (lastModified > 0) {
                info.add(new MetadataItemInfo.MetadataInfo(localization.getLanguage("open_item_date_modified"), localization.getDateFormattedLikeOSSettings(lastModified)));
            }
        }
    }
}
