/*
 * Builds display text for metadata items: a localized, human-readable size, and a subtitle that
 * joins that size with a localized date label and the item's modification date. Localization comes
 * from the Controller singleton unless it is passed in.
 */
package com.gallavio.util;

import com.gallavio.client.collection.MetadataItem;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;

public class MetadataItemUtils {

    public static CharSequence getSizeAsHuman(MetadataItem item) {
        return getFileSizeAsHuman(Long.valueOf(item.getSize()), Controller.getInstance().getLocalization());
    }

    public static String getFileSizeAsHuman(Long sizeInBytes) {
        return getFileSizeAsHuman(sizeInBytes, Controller.getInstance().getLocalization());
    }

    public static String getFileSizeAsHuman(Long sizeInBytes, Localization localization) {
        String size = "";

        // A null size yields an empty string.
        if (sizeInBytes != null) {
            StringBuffer sizeText  = new StringBuffer();

            String realSize = StringUtil.getTheSameUnitsSizeValue(sizeInBytes);

            // getSizeMeasure picks a localization key from the byte count. The "${N}" placeholder
            // in that key's text is replaced by the value from getTheSameUnitsSizeValue.
            String mutableSize = StringUtil.replaceAll(localization.getLanguage(
                    StringUtil.getSizeMeasure(sizeInBytes.longValue())), "${N}", realSize);
            size = sizeText.append(mutableSize).toString();
        }
        return size;
    }

    public static String getFileItemSubtitle(MetadataItem item) {
        String dateModifiedKey = "open_item_date_modified";
        String formattedDate = getSubtitleDateField(item);
        String formattedSize = getSubtitleSizeField(item);

        // The result reads size, " - ", label, a space, then the date. The separator is skipped
        // when the size text is empty.
        StringBuffer builder = new StringBuffer(formattedSize);
        if (builder.length() != 0) {
            builder.append(" - ");
        }
        return builder.append(Controller.getInstance().getLocalization().getLanguage(dateModifiedKey))
                .append(" ")
                .append(formattedDate)
                .toString();
    }

    public static String getFamilyFileItemSubtitle(MetadataItem item) {
        // Same layout as getFileItemSubtitle; only the label key differs.
        String datePostedKey = "family_item_date_posted";
        String formattedDate = getSubtitleDateField(item);
        String formattedSize = getSubtitleSizeField(item);

        StringBuffer builder = new StringBuffer(formattedSize);
        if (builder.length() != 0) {
            builder.append(" - ");
        }
        return builder.append(Controller.getInstance().getLocalization().getLanguage(datePostedKey))
                .append(" ")
                .append(formattedDate)
                .toString();
    }

    private static String getSubtitleSizeField(MetadataItem item) {
        return getSizeAsHuman(item).toString();
    }

    private static String getSubtitleDateField(MetadataItem item) {
        // The modification date is formatted with the localization's OS-style date format.
        return Controller.getInstance().getLocalization().getDateFormattedLikeOSSettings(item.getLastModificationDate());
    }
}
