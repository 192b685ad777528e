package com.gallavio.client.source;

import java.io.Serializable;

/**
 * A folder of the user's cloud tree as the app stores it. The root of the tree is a folder of id
 * -1 with no device name; a magic folder is one the server fills by itself (the device's
 * uploads), which the views show with their own icon and without parent navigation.
 */
public class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final long parentId;
    private final String name;
    private final String deviceName;
    private final boolean magicFolder;

    public Folder(long id, long parentId, String name, String deviceName, boolean magicFolder) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.deviceName = deviceName != null ? deviceName : "";
        this.magicFolder = magicFolder;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isMagicFolder() {
        return magicFolder;
    }

    /**
     * Folders are the same when they have the same id and device name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Folder)) {
            return false;
        }
        Folder other = (Folder) o;
        return id == other.id && deviceName.equals(other.deviceName);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id) * 31 + deviceName.hashCode();
    }

    @Override
    public String toString() {
        return "Folder{id=" + id + ", parentId=" + parentId + ", name=" + name + "}";
    }
}
