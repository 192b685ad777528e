package com.gallavio.util;

import java.io.IOException;

/**
 * Destination of the messages written through {@link Log}.
 */
public interface Appender {

    void setLogLevel(int logLevel);

    void initLogFile();

    void writeLogMessage(String logLevel, String text);

    LogContent getLogContent() throws IOException;
}
