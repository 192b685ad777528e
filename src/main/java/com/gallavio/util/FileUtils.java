/*
 * File helpers: a byte copy between files, a creation time taken from a photo's EXIF date with the
 * modification time as fallback, a modification time shifted by the default zone offset, and a
 * MIME type looked up from the extension.
 */
package com.gallavio.util;

import android.media.ExifInterface;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class FileUtils {
    private static final String TAG_LOG = "FileUtils";

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB blocks until read returns -1. The nested finally blocks close the
                // output first, and they close the input even if opening the output fails.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static long getCreationDate(File file) {
        // first should try to get the photo's exif creation time
        long timestamp = file.lastModified();
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                // An EXIF value shaped "YYYY:MM:DD hh:mm:ss" becomes "YYYYMMDDThhmmss" here. That
                // is the floating form parseDateTime accepts, and it is read in the default time
                // zone.
                String dateTimeStr = StringUtil.replaceAll(exif.getAttribute(ExifInterface.TAG_DATETIME), ":", "");
                dateTimeStr = StringUtil.replaceAll(dateTimeStr, "'", "");
                dateTimeStr = StringUtil.replaceAll(dateTimeStr, " ", "T");
                Calendar cal = DateUtil.parseDateTime(dateTimeStr);
                cal.set(Calendar.MILLISECOND, 0);
                timestamp = cal.getTime().getTime();
            }
        } catch (Exception | StackOverflowError e) {
            Log.debug(TAG_LOG, () -> "Unable to extract EXIF creation date info from local file " + file.getPath());
        }
        // Values under 5000 ms are treated as unusable, such as a parsed date near the epoch, and
        // replaced by lastModified. That value is 0 for a missing file.
        if (timestamp < 5000) {
            // implausibly small timestamps fall back to the file's modification time
            timestamp = file.lastModified();
        }
        return timestamp;
    }

    public static long getModificationDate(File file) {
        long rawTimestamp = file.lastModified();
        // Adds the default zone's offset at that instant, giving local wall-clock time as epoch
        // millis; for example, in UTC+2 the result is 7,200,000 larger.
        long timestamp = rawTimestamp + TimeZone.getDefault().getOffset(rawTimestamp);

        return timestamp;
    }

    public static String getMimeType(File file) {
        String ext = StringUtil.getFileExtension(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // An unknown or missing extension gives "" rather than null.
        return mimeType == null ? "" : mimeType;
    }
}
