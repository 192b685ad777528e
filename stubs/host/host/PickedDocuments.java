/*
 * Stand-in for the phone's document provider behind its document picker (ACTION_OPEN_DOCUMENT): the
 * files of the user's machine that the runner's `pick` command gives, each served at a content uri
 * of this provider with the columns a picked document has (display name, size, last modified, mime
 * type) and its content. Registered by the runner on first use; not part of the app.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the added files in one static list; a file's document id is its index there, so adding the
 * same file again gives the same uri, and an unknown or unparsable id reads as no document. query
 * ignores the selection, its arguments and the sort order and answers a single row; a column
 * outside the four it knows is null. openFile ignores the mode and always opens the file read
 * only.
 */
public class PickedDocuments extends ContentProvider {

    static final String AUTHORITY = "host.documents";

    private static final List<File> files = new ArrayList<>();
    private static boolean registered;

    /** The content uri the picker gives for the file. */
    public static synchronized Uri add(File file) {
        if (!registered) {
            Robolectric.buildContentProvider(PickedDocuments.class).create(AUTHORITY);
            registered = true;
        }
        int index = files.indexOf(file);
        if (index < 0) {
            files.add(file);
            index = files.size() - 1;
        }
        return Uri.parse("content://" + AUTHORITY + "/document/" + index);
    }

    private static synchronized File fileOf(Uri uri) throws FileNotFoundException {
        try {
            return files.get(Integer.parseInt(uri.getLastPathSegment()));
        } catch (RuntimeException e) {
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        String[] columns = projection != null ? projection
                : new String[] { Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED,
                        Document.COLUMN_MIME_TYPE };
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                case Document.COLUMN_SIZE: row[i] = file.length(); break;
                case Document.COLUMN_LAST_MODIFIED: row[i] = file.lastModified(); break;
                case Document.COLUMN_MIME_TYPE: row[i] = getType(uri); break;
                default: row[i] = null;
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try {
            String name = fileOf(uri).getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            return type != null ? type : "application/octet-stream";
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the picker's documents are read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the picker's documents are read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the picker's documents are read only");
    }
}
