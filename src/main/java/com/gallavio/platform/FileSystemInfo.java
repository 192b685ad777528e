package com.gallavio.platform;

/**
 * The storages of the device: whether a removable card is there, where it is, and whether two
 * paths are on the same storage (a rename can only move a file within one).
 */
public interface FileSystemInfo {

    boolean isSDCardAvailable();

    String getSDCardRoot();

    boolean belongToSameStorage(String path1, String path2);
}
