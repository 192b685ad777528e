package com.gallavio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Appender that writes each message as one line of a file. When the file grows past the
 * maximum size its older half is dropped, so the file always keeps the newest lines.
 */
public class FileAppender implements Appender {

    private static final String TAG_LOG = "FileAppender";

    private final File file;
    private long maxFileSize = 512 * 1024;
    private boolean logContentAsString = false;
    private Writer writer;

    public FileAppender(String directory, String fileName) {
        this.file = new File(directory, fileName);
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * true: getLogContent gives the text of the log; false: it gives the path of the log file.
     */
    public void setLogContentType(boolean logContentAsString) {
        this.logContentAsString = logContentAsString;
    }

    public void setLogLevel(int logLevel) {
        // Levels are filtered by Log
    }

    public synchronized void initLogFile() {
        try {
            openLogFile();
        } catch (IOException e) {
            android.util.Log.e(TAG_LOG, "Cannot open log file " + file + ": " + e);
        }
    }

    public synchronized void writeLogMessage(String logLevel, String text) {
        try {
            openLogFile();
            writer.write(new Date().toString() + " [" + logLevel + "] " + text + "\n");
            writer.flush();
            if (file.length() > maxFileSize) {
                truncate();
            }
        } catch (IOException e) {
            android.util.Log.e(TAG_LOG, "Cannot write log file " + file + ": " + e);
            closeLogFile();
        }
    }

    /**
     * Closes the file; the next message opens it again (and creates it if it was removed).
     */
    public synchronized void closeLogFile() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                android.util.Log.e(TAG_LOG, "Cannot close log file " + file + ": " + e);
            }
            writer = null;
        }
    }

    public synchronized LogContent getLogContent() throws IOException {
        if (!logContentAsString) {
            return new LogContent(LogContent.FILE_CONTENT, file.getAbsolutePath());
        }
        return new LogContent(LogContent.STRING_CONTENT, file.exists() ? new String(readFrom(0), StandardCharsets.UTF_8) : "");
    }

    private void openLogFile() throws IOException {
        if (writer == null) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        }
    }

    /**
     * Keeps the newest half of the file, starting at a line boundary.
     */
    private void truncate() throws IOException {
        closeLogFile();
        byte[] tail = readFrom(file.length() - maxFileSize / 2);
        int start = 0;
        while (start < tail.length && tail[start++] != '\n') {
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(tail, start, tail.length - start);
        }
        openLogFile();
    }

    private byte[] readFrom(long offset) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            offset = Math.max(0, offset);
            byte[] bytes = new byte[(int) (raf.length() - offset)];
            raf.seek(offset);
            raf.readFully(bytes);
            return bytes;
        }
    }
}
