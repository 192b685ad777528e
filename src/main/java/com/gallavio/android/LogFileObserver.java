package com.gallavio.android;

import android.os.FileObserver;

/**
 * Watches the logs directory and tells its listener when the log file is deleted or moved away,
 * so that the appender closes it and the next line starts a new file.
 */
public class LogFileObserver extends FileObserver {

    /**
     * Told that the log file is gone.
     */
    public interface Listener {
        void onLogFileRemoved();
    }

    private final String fileName;
    private Listener listener;

    public LogFileObserver(String directory, String fileName) {
        super(directory, DELETE | MOVED_FROM);
        this.fileName = fileName;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        if (fileName.equals(path) && listener != null) {
            listener.onLogFileRemoved();
        }
    }
}
