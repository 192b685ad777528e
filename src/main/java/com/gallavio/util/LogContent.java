package com.gallavio.util;

/**
 * What an appender gives back of its log: the path of the log file (type 0) or the log text
 * itself (type 1).
 */
public class LogContent {

    public static final int FILE_CONTENT = 0;
    public static final int STRING_CONTENT = 1;

    private final int contentType;
    private final String content;

    public LogContent(int contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
