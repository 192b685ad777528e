/*
 * Stand-in for the phone's media store (the `media` authority of android.provider.MediaStore), for the runner and the
 * tests: a ContentProvider on an in-memory SQLite table of the files on the phone's external storage, answering the
 * images, video, audio and files collections (content://media/VOLUME/images/media, .../video/media, .../audio/media,
 * .../file, .../downloads, and one row by appending its _id) with the columns the app reads (_data, _display_name,
 * mime_type, media_type, _size, date_added, date_modified, datetaken, bucket_id, bucket_display_name, relative_path,
 * is_pending, orientation, width, height, duration, title, artist, album, album_id, track). Thumbnails are opened from
 * the picture itself; an MP3's duration comes from its first frame's bitrate; genres and the internal volume are empty. Inserts, updates and deletes notify the collection's
 * observers, as the phone's store does.
 *
 * install() registers it in the running Robolectric application; addFile(...) copies a file of this machine to the
 * phone's external storage and files its row, as the phone's own media scanner would: the copy is modified now, and
 * its date taken is the source's date.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    /** The phone's types of the usual extensions, where the host's MimeTypeMap knows none. */
    private static final java.util.Map<String, String> MIME_TYPES = new java.util.HashMap<>();
    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "heic", "image/heic", "bmp", "image/bmp", "mp4", "video/mp4", "m4v", "video/mp4",
                "3gp", "video/3gpp", "mov", "video/quicktime", "mkv", "video/x-matroska", "webm", "video/webm",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg", "wav", "audio/x-wav",
                "flac", "audio/flac", "txt", "text/plain", "pdf", "application/pdf"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }
    private static MediaStoreProvider installed;

    private SQLiteOpenHelper helper;

    /** Registers the stand-in under the `media` authority of the running application, and returns it. */
    public static MediaStoreProvider install() {
        installed = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return installed;
    }

    /** The stand-in last installed. */
    public static MediaStoreProvider get() {
        return installed;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " relative_path TEXT, is_pending INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0,"
                        + " width INTEGER, height INTEGER, duration INTEGER, title TEXT, artist TEXT, album TEXT,"
                        + " album_id INTEGER, track INTEGER, volume_name TEXT DEFAULT 'external')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Copies a file of this machine to DIRECTORY (relative to the phone's external storage, e.g. "DCIM/Camera")
     * and files its row, with the picture's size, the video's duration and the song's tags. Returns the row's uri
     * in its collection (images, video, audio or files).
     */
    public Uri addFile(File source, String directory) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File file = new File(dir, source.getName());
        Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // the copy is a new file on the phone, modified now (as a camera's picture); it was taken when the source was
        ContentValues row = describe(file);
        row.put("datetaken", source.lastModified());
        return insert(MediaStore.Files.getContentUri("external"), row);
    }

    /** The type the phone gives a file by its name's extension, null when it knows none. */
    public static String mimeType(String name) {
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime != null ? mime : MIME_TYPES.get(extension);
    }

    /** The row the phone's media scanner files for a file on its storage. */
    static ContentValues describe(File file) {
        String name = file.getName();
        String mime = mimeType(name);
        long seconds = file.lastModified() / 1000;
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("mime_type", mime);
        values.put("_size", file.length());
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", seconds);
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if ((parent.getAbsolutePath() + "/").startsWith(root)) {
            values.put("relative_path", (parent.getAbsolutePath() + "/").substring(root.length()));
        }
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        int type = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime != null && mime.startsWith("image/")) {
            type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            } catch (IOException | RuntimeException e) {
                // an unreadable picture keeps no size
            }
            values.put("width", o.outWidth);
            values.put("height", o.outHeight);
        } else if (mime != null && mime.startsWith("video/")) {
            type = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            long duration = Mp4.durationMillis(file);
            values.put("duration", duration);
            // the phone's MediaMetadataRetriever reads the same file
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        } else if (mime != null && mime.startsWith("audio/")) {
            type = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            Id3.read(file, values);
            values.put("duration", Mp3.durationMillis(file));
            for (String key : new String[] {"title", "artist", "album"}) {
                int code = key.equals("title") ? MediaMetadataRetriever.METADATA_KEY_TITLE
                        : key.equals("artist") ? MediaMetadataRetriever.METADATA_KEY_ARTIST
                        : MediaMetadataRetriever.METADATA_KEY_ALBUM;
                ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), code, values.getAsString(key));
            }
            if (values.getAsInteger("track") != null) {
                ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                        MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, values.getAsString("track"));
            }
            if (values.getAsString("album") != null) {
                values.put("album_id", values.getAsString("album").hashCode() & 0x7fffffff);
            }
        }
        values.put("media_type", type);
        return values;
    }

    // ---- which rows a uri names ---------------------------------------------------------------------------------

    /** media_type of a collection uri's rows, -1 for all files, null when the collection is not kept. */
    private static Integer mediaType(List<String> segments) {
        if (segments.size() < 2) {
            return null;
        }
        String kind = segments.get(1);
        if (kind.equals("file") || kind.equals("downloads")) {
            return -1;
        }
        if (segments.size() < 3 || !segments.get(2).equals("media") || segments.size() > 4) {
            return null; // thumbnails, genres (also a song's), albums: none kept
        }
        switch (kind) {
            case "images": return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "video": return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case "audio": return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            default: return null;
        }
    }

    /** The selection that limits a statement to the rows of the uri, joined with the caller's. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        Integer type = mediaType(segments);
        StringBuilder where = new StringBuilder("volume_name = '")
                .append(segments.isEmpty() || !segments.get(0).equals("internal") ? "external" : "internal").append('\'');
        if (type != null && type >= 0) {
            where.append(" AND media_type = ").append(type);
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id = ").append(Long.parseLong(last));
        }
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(" AND (").append(selection).append(')');
        }
        return where.toString();
    }

    private static Uri collection(int mediaType) {
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE: return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO: return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO: return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default: return MediaStore.Files.getContentUri("external");
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    // ---- the provider -------------------------------------------------------------------------------------------

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mediaType(uri.getPathSegments()) == null) {
            return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, android.os.CancellationSignal signal) {
        if (queryArgs == null) {
            return query(uri, projection, null, null, null);
        }
        String sort = queryArgs.getString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String limit = queryArgs.getString(android.content.ContentResolver.QUERY_ARG_SQL_LIMIT);
        return query(uri, projection, queryArgs.getString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                limit == null ? sort : (sort == null ? "_id" : sort) + " LIMIT " + limit);
    }

    @Override
    public String getType(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (row.getAsString("_data") == null && row.getAsString("_display_name") != null) {
            // An app's new entry (no path of its own) gets its file under its relative path, as the phone's store does.
            String relative = row.containsKey("relative_path") ? row.getAsString("relative_path") : Environment.DIRECTORY_DOWNLOADS;
            File dir = new File(Environment.getExternalStorageDirectory(), relative);
            dir.mkdirs();
            row.put("_data", new File(dir, row.getAsString("_display_name")).getAbsolutePath());
        }
        String path = row.getAsString("_data");
        if (path != null && new File(path).exists() && !row.containsKey("mime_type")) {
            ContentValues described = describe(new File(path));
            described.putAll(row);
            row = described;
        }
        Integer type = mediaType(uri.getPathSegments());
        if (type != null && type >= 0) {
            row.put("media_type", type);
        }
        if (!row.containsKey("media_type")) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        Uri inserted = ContentUris.withAppendedId(collection(row.getAsInteger("media_type")), id);
        notifyChange(inserted);
        notifyChange(MediaStore.Files.getContentUri("external"));
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("no row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** A thumbnail asked of a picture is the picture itself; the caller scales it. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        return new AssetFileDescriptor(openFile(uri, "r"), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    // ---- what the phone's scanner reads from a file -------------------------------------------------------------

    /** The duration in an MP4/3GP/MOV file's movie header (moov/mvhd), 0 when it has none. */
    static final class Mp4 {
        static long durationMillis(File file) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                return find(in, 0, in.length());
            } catch (IOException e) {
                return 0;
            }
        }

        private static long find(RandomAccessFile in, long from, long to) throws IOException {
            long at = from;
            while (at + 8 <= to) {
                in.seek(at);
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                String name = new String(type, StandardCharsets.ISO_8859_1);
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = to - at;
                }
                if (size < header) {
                    return 0;
                }
                if (name.equals("moov")) {
                    return find(in, at + header, at + size);
                }
                if (name.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                at += size;
            }
            return 0;
        }
    }

    /** An MP3's duration: its bytes after the ID3 tag at the bitrate of its first (layer III) frame, 0 when unknown. */
    static final class Mp3 {
        private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

        static long durationMillis(File file) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                long at = 0;
                byte[] head = new byte[10];
                if (in.length() >= 10) {
                    in.readFully(head);
                    if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                        at = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
                    }
                }
                for (in.seek(at); at + 4 <= in.length(); at++, in.seek(at)) {
                    int b1 = in.readUnsignedByte();
                    int b2 = in.readUnsignedByte();
                    int b3 = in.readUnsignedByte();
                    int index = b3 >> 4;
                    if (b1 == 0xff && (b2 & 0xe0) == 0xe0 && (b2 & 0x06) == 0x02 && index > 0 && index < 15) {
                        int kbps = (b2 & 0x18) == 0x18 ? MPEG1_KBPS[index] : MPEG2_KBPS[index];
                        return (in.length() - at) * 8 / kbps;
                    }
                }
            } catch (IOException e) {
                // unreadable: no duration
            }
            return 0;
        }
    }

    /** The title, artist, album and track of an MP3's ID3 tag (version 2.3/2.4 text frames, else version 1). */
    static final class Id3 {
        static void read(File file, ContentValues values) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] head = new byte[10];
                if (in.length() >= 10) {
                    in.readFully(head);
                }
                if (head[0] == 'I' && head[1] == 'D' && head[2] == '3' && head[3] >= 3) {
                    int size = (head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f);
                    byte[] tag = new byte[(int) Math.min(size, in.length() - 10)];
                    in.readFully(tag);
                    for (int at = 0; at + 10 <= tag.length && tag[at] != 0; ) {
                        String id = new String(tag, at, 4, StandardCharsets.ISO_8859_1);
                        int length = head[3] == 4
                                ? (tag[at + 4] & 0x7f) << 21 | (tag[at + 5] & 0x7f) << 14 | (tag[at + 6] & 0x7f) << 7 | (tag[at + 7] & 0x7f)
                                : (tag[at + 4] & 0xff) << 24 | (tag[at + 5] & 0xff) << 16 | (tag[at + 6] & 0xff) << 8 | (tag[at + 7] & 0xff);
                        if (length <= 0 || at + 10 + length > tag.length) {
                            break;
                        }
                        String key = id.equals("TIT2") ? "title" : id.equals("TPE1") ? "artist"
                                : id.equals("TALB") ? "album" : id.equals("TRCK") ? "track" : null;
                        if (key != null) {
                            put(values, key, text(tag, at + 10, length));
                        }
                        at += 10 + length;
                    }
                } else if (in.length() >= 128) {
                    byte[] v1 = new byte[128];
                    in.seek(in.length() - 128);
                    in.readFully(v1);
                    if (v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G') {
                        put(values, "title", new String(v1, 3, 30, StandardCharsets.ISO_8859_1));
                        put(values, "artist", new String(v1, 33, 30, StandardCharsets.ISO_8859_1));
                        put(values, "album", new String(v1, 63, 30, StandardCharsets.ISO_8859_1));
                        if (v1[125] == 0 && v1[126] != 0) {
                            values.put("track", v1[126] & 0xff);
                        }
                    }
                }
            } catch (IOException e) {
                // a file without a readable tag keeps its name as title
            }
        }

        private static String text(byte[] tag, int at, int length) {
            switch (tag[at]) {
                case 1: return new String(tag, at + 1, length - 1, StandardCharsets.UTF_16);
                case 2: return new String(tag, at + 1, length - 1, StandardCharsets.UTF_16BE);
                case 3: return new String(tag, at + 1, length - 1, StandardCharsets.UTF_8);
                default: return new String(tag, at + 1, length - 1, StandardCharsets.ISO_8859_1);
            }
        }

        private static void put(ContentValues values, String key, String text) {
            String value = text.replace("\u0000", " ").trim();
            if (value.isEmpty()) {
                return;
            }
            if (key.equals("track")) {
                try {
                    values.put(key, Integer.parseInt(value.split("/")[0].trim()));
                } catch (NumberFormatException e) {
                    // not a number: no track
                }
            } else {
                values.put(key, value);
            }
        }
    }
}
