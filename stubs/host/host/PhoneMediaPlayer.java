/*
 * Stand-in for the phone's media decoders, for the runner and the tests: Robolectric's MediaPlayer (a shadow that
 * moves through the player's states and plays by the app's clock) is told how long each source plays. A file of the
 * phone (by path or by its media store uri) plays for the duration its media store row gives, else for its length at 128 kbit/s (a plain MP3's rate);
 * a stream of the server plays for its Content-Length at the same rate.
 */
package host;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PhoneMediaPlayer {

    /** 128 kbit/s in bytes per millisecond. */
    private static final long BYTES_PER_MILLISECOND = 16;

    private PhoneMediaPlayer() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(name(source)), 0));
    }

    private static String name(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int duration(String source) {
        Uri uri = Uri.parse(source);
        long bytes = 0;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            String path = uri.getPath();
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                    MediaStore.Files.getContentUri("external"), new String[] {"duration"}, "_data = ?",
                    new String[] {path}, null)) {
                if (row != null && row.moveToFirst() && row.getLong(0) > 0) {
                    return (int) row.getLong(0);
                }
            }
            bytes = new File(path).length();
        } else if ("content".equals(uri.getScheme())) {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                    new String[] {"duration", "_data"}, null, null, null)) {
                if (row != null && row.moveToFirst()) {
                    if (row.getLong(0) > 0) {
                        return (int) row.getLong(0);
                    }
                    bytes = new File(row.getString(1)).length();
                }
            }
        } else if (source.startsWith("http")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                // a GET's headers: the server's HTTP stack drops a HEAD answer's Content-Length
                bytes = Math.max(connection.getContentLengthLong(), 0);
                connection.disconnect();
            } catch (java.io.IOException e) {
                bytes = 0;
            }
        }
        return (int) Math.max(bytes / BYTES_PER_MILLISECOND, 1);
    }
}
