/*
 * Sends log messages to Android logcat under one fixed tag and reads logcat back as log content.
 * Each message gets the current date as a prefix and is written in chunks of at most 4096
 * characters. The logcat priority for each chunk is chosen from the level name. Reading runs
 * "logcat -d" as a process and gathers its output line by line.
 */
package com.gallavio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class AndroidLogAppender implements Appender {
    private String tag;

    public AndroidLogAppender(String tag) {
        this.tag = tag;
    }

    public void setLogLevel(int logLevel) {
    }


    public void initLogFile() {
        //Does nothing
    }
    public void writeLogMessage(String logLevel, String text) {
        Date currentDate = new Date();
        text = new StringBuffer(currentDate.toString()).append(" ").append(text).toString();

        int offset = 0;
        int endOffset = 0;
        // Chunk size in characters; for example, 10000 characters of text are written as parts of
        // 4096, 4096 and 1808.
        final int step = 4 * 1024;
        while (offset < text.length()) {
            // endOffset holds the length of this chunk, not an end index. It is the full step
            // unless the remaining text is shorter.
            endOffset = (offset + step < text.length())
                      ? step
                      : (text.length() - offset);

            String part = text.substring(offset, offset + endOffset);
            offset += endOffset;

            // Level names other than ERROR, INFO and DEBUG, such as "WARN", fall through to
            // verbose.
            if(logLevel.equals("ERROR")) {
                android.util.Log.e(tag, part);
            } else if(logLevel.equals("INFO")) {
                android.util.Log.i(tag, part);
            } else if(logLevel.equals("DEBUG")) {
                android.util.Log.d(tag, part);
            } else {
                android.util.Log.v(tag, part);
            }
        }
    }

    public LogContent getLogContent() throws IOException {
        LogContent logContent = null;
        StringBuffer text = new StringBuffer();
        int status = 1;
        // "-d" dumps the current buffer and exits, so readLine reaches end of stream and the loop
        // ends.
        Process process = Runtime.getRuntime().exec("logcat -d");
        BufferedReader logcat =
                new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String logLine;
            while ((logLine = logcat.readLine()) != null) {
                text.append(logLine);
                text.append(System.getProperty("line.separator"));
            }
        } finally {
            process.destroy();
            try {
                logcat.close();
            } finally {
                try {
                    process.getErrorStream().close();
                } finally {
                    process.getOutputStream().close();
                }
            }
        }
        logContent = new LogContent(status,text.toString());
        return logContent;
    }
}
