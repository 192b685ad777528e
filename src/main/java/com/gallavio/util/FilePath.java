package com.gallavio.util;

import java.io.File;

/**
 * The parts of a file path: "/a/b/photo.jpg" has directory "/a/b" and base name "photo".
 */
public class FilePath {

    private final File file;

    public FilePath(String path) {
        this.file = new File(path);
    }

    public String getDirectory() {
        return file.getParent();
    }

    public String getBaseName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }
}
