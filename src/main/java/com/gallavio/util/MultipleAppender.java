package com.gallavio.util;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Appender that passes every call on to each of its appenders, in the order they were added.
 */
public class MultipleAppender implements Appender {

    // Appenders are added and removed (debug tool) while other threads are logging.
    private final List<Appender> appenders = new CopyOnWriteArrayList<>();

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public void removeAppender(Appender appender) {
        appenders.remove(appender);
    }

    public List<Appender> getAppenders() {
        return appenders;
    }

    public void setLogLevel(int logLevel) {
        for (Appender appender : appenders) {
            appender.setLogLevel(logLevel);
        }
    }

    public void initLogFile() {
        for (Appender appender : appenders) {
            appender.initLogFile();
        }
    }

    public void writeLogMessage(String logLevel, String text) {
        for (Appender appender : appenders) {
            appender.writeLogMessage(logLevel, text);
        }
    }

    /**
     * The content of the first appender that has one.
     */
    public LogContent getLogContent() throws IOException {
        for (Appender appender : appenders) {
            LogContent content = appender.getLogContent();
            if (content != null) {
                return content;
            }
        }
        return null;
    }
}
