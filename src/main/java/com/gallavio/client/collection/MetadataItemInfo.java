package com.gallavio.client.collection;

import java.util.List;

/**
 * What an item's info panel shows: a title and a list of localized label/value lines.
 */
public interface MetadataItemInfo {

    String getTitle();

    List<MetadataInfo> getInfo();

    /**
     * One line of the panel: a localized label and its value.
     */
    class MetadataInfo {
        public final String label;
        public final String value;

        public MetadataInfo(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}
