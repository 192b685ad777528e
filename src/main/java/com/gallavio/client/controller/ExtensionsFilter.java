package com.gallavio.client.controller;

import java.io.Serializable;

/**
 * A filter of file items by the end of their names: a named set of extensions (or of whole name
 * endings, such as "chats.wabk"), with the icon shown for it. A view filtered by it shows only the
 * files whose names end with one of them.
 */
public class ExtensionsFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final int iconId;
    private final String[] extensions;

    public ExtensionsFilter(String name, int iconId, String... extensions) {
        this.name = name;
        this.iconId = iconId;
        this.extensions = extensions;
    }

    /**
     * @return the extensions separated by commas, as the item queries take them
     */
    public String getExtensionsString() {
        return String.join(",", extensions);
    }

    /**
     * @return whether the file name ends with one of the extensions (case is ignored)
     */
    public boolean accepts(String fileName) {
        if (fileName == null) {
            return false;
        }
        String lower = fileName.toLowerCase(java.util.Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith(extension.toLowerCase(java.util.Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ExtensionsFilter{" + name + ": " + getExtensionsString() + "}";
    }
}
