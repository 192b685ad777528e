package com.gallavio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or directory of the device file system, with the streams opened on it. close()
 * closes the streams still open.
 */
public class FileAdapter {

    private File file;
    private InputStream inputStream;
    private OutputStream outputStream;

    public FileAdapter(String path) {
        this.file = new File(path);
    }

    public static char getFileSeparator() {
        return File.separatorChar;
    }

    public boolean exists() throws IOException {
        return file.exists();
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    public long getSize() throws IOException {
        return file.length();
    }

    /**
     * Creates the directory and its missing parents; false when it was not created.
     */
    public boolean mkdirs() throws IOException {
        return file.mkdirs();
    }

    public boolean makeDirectory() throws IOException {
        return mkdirs();
    }

    public InputStream openInputStream() throws IOException {
        inputStream = new FileInputStream(file);
        return inputStream;
    }

    public OutputStream openOutputStream() throws IOException {
        return openOutputStream(false);
    }

    public OutputStream openOutputStream(boolean append) throws IOException {
        outputStream = new FileOutputStream(file, append);
        return outputStream;
    }

    /**
     * Renames the file to the given path; this adapter then stands for the new path.
     */
    public boolean rename(String newPath) throws IOException {
        File target = new File(newPath);
        boolean renamed = file.renameTo(target);
        if (renamed) {
            file = target;
        }
        return renamed;
    }

    /**
     * Moves the file to the given path, failing when it cannot.
     */
    public void move(String newPath) throws IOException {
        if (!rename(newPath)) {
            throw new IOException("Cannot move " + file + " to " + newPath);
        }
    }

    public void delete() throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            inputStream = null;
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        }
    }
}
