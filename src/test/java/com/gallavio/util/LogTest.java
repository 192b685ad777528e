/*
 * Checks that messages sent through the static Log methods end up in a log file. initFileLog sets
 * Log up with a FileAppender inside a MultipleAppender at level INFO, writing under this test's
 * temporary folder. logText then reads back the file that Log.getCurrentLogContent names. Each
 * test calls initFileLog first, because Log is set up only through static calls.
 */
package com.gallavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * maxFileSize goes straight to the appender, so each test picks its own cap: 256 KiB where no
     * trimming should happen, 1024 where it must.
     */
    private FileAppender initFileLog(int maxFileSize) {
        // As AppInitializer installs it
        MultipleAppender multipleAppender = new MultipleAppender();
        FileAppender fa = new FileAppender(folder.getRoot().getPath() + "/logs/", "synclog.txt");
        fa.setLogContentType(false);
        fa.setMaxFileSize(maxFileSize);
        multipleAppender.addAppender(fa);
        Log.initLog(multipleAppender, Log.INFO);
        return fa;
    }

    private String logText() throws Exception {
        LogContent content = Log.getCurrentLogContent();
        // Content type 0 is the case where getContent is a file path, which the next line opens
        // and decodes as UTF-8.
        assertEquals(0, content.getContentType());
        return new String(Files.readAllBytes(new File(content.getContent()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void messagesAtOrBelowTheLevelReachTheLogFile() throws Exception {
        initFileLog(256 * 1024);

        // The supplier form of info must reach the file just like the string forms below.
        Log.info("Tag", () -> "info line");
        Log.debug("Tag", "debug line");
        Log.error("Tag", "error line", new IllegalStateException("boom"));

        String text = logText();
        assertTrue(text.contains("[INFO] [Tag] info line"));
        assertTrue(text.contains("[ERROR] [Tag] error line"));
        assertTrue(text.contains("IllegalStateException: boom"));
        // At level INFO the debug line is dropped. Once the level is raised to DEBUG, the same
        // call must appear in the file.
        assertFalse(text.contains("debug line"));
        assertFalse(Log.isLoggable(Log.DEBUG));

        Log.setLogLevel(Log.DEBUG);
        Log.debug("Tag", "debug line");
        assertTrue(logText().contains("debug line"));
    }

    @Test
    public void fileAboveItsMaximumSizeKeepsTheNewestLines() throws Exception {
        initFileLog(1024);

        for (int i = 0; i < 100; i++) {
            Log.info("Tag", "line " + i);
        }

        String text = logText();
        assertTrue(text.length() <= 1024);
        assertTrue(text.contains("line 99"));
        assertFalse(text.contains("line 0\n"));
    }
}
