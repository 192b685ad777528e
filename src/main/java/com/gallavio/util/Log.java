package com.gallavio.util;

import com.gallavio.functional.Supplier;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application log. Messages at or below the current level go to the current appender,
 * which is the Android log until initLog installs another one.
 * Levels: ERROR(0) &lt; INFO(1) &lt; DEBUG(2) &lt; TRACE(3).
 */
public class Log {

    public static final int ERROR = 0;
    public static final int INFO = 1;
    public static final int DEBUG = 2;
    public static final int TRACE = 3;

    private static final String[] LEVEL_NAMES = {"ERROR", "INFO", "DEBUG", "TRACE"};

    private static volatile Appender appender = new AndroidLogAppender("GallavioSync");
    private static volatile int level = INFO;
    private static volatile boolean levelLocked = false;

    /**
     * Installs the appender that receives the messages and sets the level.
     */
    public static synchronized void initLog(Appender newAppender, int logLevel) {
        appender = newAppender;
        appender.initLogFile();
        setLogLevel(logLevel);
    }

    /**
     * Sets the level; does nothing once the level is locked.
     */
    public static synchronized void setLogLevel(int logLevel) {
        if (levelLocked) {
            return;
        }
        level = logLevel;
        appender.setLogLevel(logLevel);
    }

    /**
     * Sets the level and keeps it: later setLogLevel calls are ignored.
     */
    public static synchronized void lockLogLevel(int logLevel) {
        levelLocked = false;
        setLogLevel(logLevel);
        levelLocked = true;
    }

    public static int getLogLevel() {
        return level;
    }

    public static Appender getAppender() {
        return appender;
    }

    public static LogContent getCurrentLogContent() throws IOException {
        return appender.getLogContent();
    }

    public static boolean isLoggable(int msgLevel) {
        return msgLevel <= level;
    }

    public static void trace(String tag, String msg) {
        write(TRACE, tag, msg, null);
    }

    public static void trace(String tag, Supplier<String> msg) {
        write(TRACE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void debug(String tag, Supplier<String> msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(INFO, tag, msg, null);
    }

    public static void info(String tag, Supplier<String> msg) {
        write(INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        write(INFO, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        write(ERROR, tag, msg, null);
    }

    public static void error(String tag, Supplier<String> msg) {
        write(ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(ERROR, tag, msg, t);
    }

    public static void error(String tag, Supplier<String> msg, Throwable t) {
        write(ERROR, tag, msg, t);
    }

    public static void errorWithThrowable(String tag, Supplier<String> msg, Throwable t) {
        write(ERROR, tag, msg, t);
    }

    private static void write(int msgLevel, String tag, Supplier<String> msg, Throwable t) {
        // The message is built only when it is going to be written
        if (isLoggable(msgLevel)) {
            write(msgLevel, tag, msg.get(), t);
        }
    }

    private static void write(int msgLevel, String tag, String msg, Throwable t) {
        if (!isLoggable(msgLevel)) {
            return;
        }
        StringBuilder text = new StringBuilder("[").append(tag).append("] ").append(msg);
        if (t != null) {
            StringWriter stackTrace = new StringWriter();
            t.printStackTrace(new PrintWriter(stackTrace));
            text.append('\n').append(stackTrace);
        }
        appender.writeLogMessage(LEVEL_NAMES[msgLevel], text.toString());
    }
}
