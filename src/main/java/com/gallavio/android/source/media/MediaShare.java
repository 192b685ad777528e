/*
 * Takes a share intent received by the app and turns what it carries into a local file, then hands
 * that file to SingleFileImporterHelper for import and upload. doInBackground picks the route: a
 * montage share, several streams (handled by MediaShareHelper), a single stream Uri, a contacts
 * Uri saved as a vCard, or plain text saved as a .txt file. For a single stream, the file
 * extension selects an enabled media source plugin. That plugin then decides how the Uri is turned
 * into a filesystem path. If no readable path results, the content is copied into the cache
 * directory instead. User-facing errors go through the AndroidDisplayManager built in the
 * constructor.
 */
package com.gallavio.android.source.media;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.android.activities.AndroidReceiveShare;
import com.gallavio.android.source.AndroidSourcePlugin;
import com.gallavio.android.source.media.file.FileSourcePlugin;
import com.gallavio.android.source.media.gallery.GallerySourcePlugin;
import com.gallavio.android.source.media.music.MusicSourcePlugin;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.GallavioMediaSyncSource;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.montage.MontagePlayer;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Runs as an AsyncTask, so the share work happens off the UI thread and the activity is told when
 * it is done.
 */
public class MediaShare extends AsyncTask<Void, Void, Void> implements FileCreatorAndSharer {

    private static final String TAG_LOG = MediaShare.class.getSimpleName();

    /**
     * getFilePathFromUri compares against this prefix to decide when a Uri is a plain file Uri.
     */
    private final String FILE_PROTOCOL = "file://";
    private final String FILE_SAVED_FORMAT = ".txt";
    private final String FILE_SAVED_VCARD_FORMAT = ".vcf";

    private AndroidReceiveShare activity;
    private Controller controller;
    private Intent intent;
    private Screen screen;
    private Localization localization;
    private String filename;
	private AndroidDisplayManager manager;

    /**
     * Every field is set here and never reassigned, so one instance serves exactly one intent.
     */
    public MediaShare(AndroidReceiveShare activity, Controller controller, Intent intent, Screen screen, String filename) {
        this.activity = activity;
        this.controller = controller;
        this.intent = intent;
        this.screen = screen;
        this.localization = controller.getLocalization();
        this.filename = filename;
        this.manager = new AndroidDisplayManager(activity.getApplicationContext(), localization);
    }

    @Override
    protected Void doInBackground(Void... objects) {

        // The checks run in order and the first match wins. A multiple-stream action is checked
        // before the extras, so an EXTRA_STREAM in such an intent is not taken here as a single
        // stream.
        if (MontagePlayer.handleShareIntent(intent)) {
            //Handled by montage
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            MediaShareHelper.from(this).handleSendMultiple(intent);
        } else if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                Uri data = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                if (data != null && data.getPath() != null) {
                    // A stream whose path contains "contacts" is saved as a vCard file instead of
                    // being imported as media.
                    if (!data.getPath().contains("contacts")) {
                        share(data);
                    } else {
                        createFileAndShareVCard(data);
                    }
                }

            } else if (intent.getExtras().containsKey(Intent.EXTRA_TEXT)) {
                // EXTRA_TEXT is only looked at when there is no EXTRA_STREAM, so a stream takes
                // precedence when both are present.
                MediaShareHelper.from(this).handleExtraTextIntent(intent, filename);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Called on the UI thread after doInBackground returns, whether or not the share
        // succeeded.
        activity.onShareComplete(intent);
    }

    /**
     * Create a VCard and share it
     * @param data content
     */
    private void createFileAndShareVCard(Uri data) {

        // The fixed id returns the plugin that is cast to FileSourcePlugin. The vCard goes into
        // its default store directory. When no plugin is returned, nothing is written and nothing
        // is reported.
        FileSourcePlugin fileSourcePlugin = (FileSourcePlugin) controller.getRefreshablePluginManager()
                .getSourcePlugin(256);
        if (fileSourcePlugin != null) {
            String fileBackupPath = fileSourcePlugin.getDefaultStoreToDirectory();
            final File fileBackupDirectory = new File(fileBackupPath);
            try {
                FileInputStream fileInputStream;
                BufferedWriter bw;

                // The last path segment of the contact Uri becomes the base name, so a path ending
                // in "/42" yields "42.vcf".
                String subString = data.getPath().substring(data.getPath().lastIndexOf("/") + 1);
                final AssetFileDescriptor asset = activity.getContentResolver().openAssetFileDescriptor(data, "r");
                if (asset != null) {
                    try {
                        fileInputStream = asset.createInputStream();

                        // The content is read until the end of the stream, whatever length the
                        // provider declares for the asset.
                        ByteArrayOutputStream vcardBytes = new ByteArrayOutputStream();
                        byte[] byteVcard = new byte[1024];
                        File file = new File(fileBackupDirectory.getPath(), subString + FILE_SAVED_VCARD_FORMAT);

                        bw = new BufferedWriter(new FileWriter(file));

                        try {
                            int len;
                            while ((len = fileInputStream.read(byteVcard)) > 0) {
                                vcardBytes.write(byteVcard, 0, len);
                            }
                            if (vcardBytes.size() > 0) {
                                // The bytes are turned into a String with the platform default
                                // charset, and the FileWriter writes it back out. When nothing was
                                // read, an empty .vcf is still created and shared.
                                bw.write(vcardBytes.toString());
                            }
                        } finally {
                            bw.close();
                        }
                        fileInputStream.close();
                        handleFileShare(file, fileSourcePlugin);
                    } finally {
                        asset.close();
                    }
                }

            } catch (Exception e) {
                // Failures are only logged here. Unlike share(), no message is shown to the user.
                Log.error(TAG_LOG, () -> "An error occur when creating a vcard", e);

            }

        }
    }

    @Override
    public void share(@NonNull final Uri shareUri) {
        Log.trace(TAG_LOG, () -> "Found a share with the uri " + shareUri.toString());

        final RefreshablePluginManager refreshablePluginManager = controller.getRefreshablePluginManager();
        if (refreshablePluginManager == null) {
            return;
        }
        // A null plugin means the extension could not be worked out. retrieveSourcePlugin has
        // already shown the error message in that case.
        MediaSourcePlugin sourcePlugin = retrieveSourcePlugin(shareUri, refreshablePluginManager);

        if (sourcePlugin == null) {
            return;
        }

        // The path comes from the plugin-specific lookup. Any path the lookup cannot resolve falls
        // through to the stream copy below.
        final String filePath = getFilePathFromUri(shareUri, sourcePlugin);
        final File fileFromPath = getFileFromPath(sourcePlugin, filePath);

        try {
            if (fileFromPath != null) {
                // The file URI was translated to a path and the file exists, use it
                Log.trace(TAG_LOG, () -> "Handling current share as file.");
                handleFileShare(fileFromPath, sourcePlugin);
                return;
            }

            Log.trace(TAG_LOG, () -> "Handling current share as stream.");

            handleStreamShare(shareUri, sourcePlugin);

        } catch (Exception e) {
            // Any failure in the file or stream handling ends in one generic message, and the
            // share is dropped.
            this.manager.showMessage(screen, localization.getLanguage("share_error_generic_error"));
            Log.error(TAG_LOG, () -> "Something terrible happened while sharing file.", e);
            e.printStackTrace();
        }
    }

    private File getFileFromPath(MediaSourcePlugin sourcePlugin, @Nullable String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        // A path that does not exist or cannot be read is left to the stream copy. An empty file
        // has its path resolved once more before it is used.
        if (!file.canRead()) {
            return null;
        }
        // For an empty file, its own file: Uri is sent back through getFilePathFromUri. For a
        // file: Uri that lookup answers with the Uri's path.
        return file.length() == 0 ? retrieveCorrectFile(sourcePlugin, file) : file;
    }

    @Nullable
    private File retrieveCorrectFile(MediaSourcePlugin sourcePlugin, File file) {
        Uri uriFromFile = Uri.fromFile(file);
        String filepathFromUri = getFilePathFromUri(uriFromFile, sourcePlugin);
        if (filepathFromUri == null) {
            printInvalidPathMessage();
            return null;
        }
        return new File(filepathFromUri);
    }

    private void printInvalidPathMessage() {
        Log.trace(TAG_LOG, () -> "Not possible to share because of filepath not found");
        this.manager.showMessage(screen, localization.getLanguage("share_error_generic_error"));
    }

    /**
     * Only the "item untouched" result code is shown to the user, as "already added". Other codes
     * passed to the callback are ignored here.
     */
    private void handleFileShare(File file, MediaSourcePlugin plugin) {
        SingleFileImporterHelper.handleFileImportAndUpload(
            activity,
            file,
            plugin,
            errorCode -> {
                if (errorCode == SingleFileImporterHelper.ErrorHandler.Companion.getOPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED()) {
                    this.manager.showMessage(
                        screen, localization
                            .getLanguage("share_error_file_already_added"));
                }
            },
            null);

    }

    private void handleStreamShare(Uri shareUri, MediaSourcePlugin sourcePlugin) throws Exception {
        try (InputStream inputStream = activity.getContentResolver().openInputStream(shareUri)) {
            String fileName = getFileNameFromUri(shareUri);

            // When the display name has no extension, one is taken from the MIME type. For
            // example, "photo" shared as image/jpeg becomes "photo.jpg".
            if (StringUtil.isNullOrEmpty(StringUtil.getFileExtension(fileName))) {
                String ext = getExtensionFromUri(shareUri);

                if (StringUtil.isNotNullNorEmpty(ext)) {
                    fileName = StringUtil.removeExtensionFromFilename(fileName) + "." + ext;
                }
            }
            File cacheDir = activity.getCacheDir();
            File file = null;
            if (fileName != null && !fileName.isEmpty()) {
                // A name that does not resolve inside the cache directory leaves file null, which
                // falls back to a unique temp file.
                file = resolveInDirectory(cacheDir, fileName);
            }
            if (file == null) {
                file = File.createTempFile("shared_file_", "." + getExtensionFromUri(shareUri), cacheDir);
            }

            copyInputStreamToFile(inputStream, file);
            handleFileShare(file, sourcePlugin);
        }
    }

    @Nullable
    private File resolveInDirectory(File directory, String fileName) throws IOException {
        // Only the last name element is kept, so a provider-supplied name such as "../../x.jpg"
        // becomes "x.jpg".
        String name = new File(fileName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        File candidate = new File(directory.getAbsolutePath(), name);
        // Canonicalising resolves links and dot elements. The candidate is accepted only when its
        // real parent is the cache directory itself.
        File parent = candidate.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(directory.getCanonicalFile())) {
            return null;
        }
        return candidate;
    }

    private String getFileNameFromUri(Uri shareUri) {
        String fileName = null;
        String scheme = shareUri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            try (Cursor cursor = activity.getContentResolver().query(shareUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The provider's DISPLAY_NAME is preferred. The Uri's last path segment below
                    // is only used when the provider gives none.
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }

        if (fileName == null) {
            fileName = shareUri.getPath();
            if (fileName != null) {
                int cut = fileName.lastIndexOf(File.separator);
                if (cut != -1) {
                    fileName = fileName.substring(cut + 1);
                }
            }
        }

        return fileName;
    }

    @Nullable
    private String getExtensionFromUri(Uri shareUri) {
        String mime = activity.getContentResolver().getType(shareUri);
        if (mime == null) {
            return null;
        }
        // The MIME type is mapped to an extension without a leading dot, which callers add
        // themselves.
        return PlatformFactory.createMimeTypeMap().getExtensionFromMimeType(mime);
    }

    private void copyInputStreamToFile(InputStream inputStream, File file) throws Exception {

        // Both streams are closed here, including the caller's input stream, whether or not the
        // copy succeeds.
        try (InputStream source = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte buf[] = new byte[1024];
            int len;
            while ((len = source.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Save the shared text on the default directory
     *
     * @param sharedText shared text
     * @param filename   filename
     */
    @Override
    public void createFileAndShare(String sharedText, String filename) {

        try {
            Log.trace(TAG_LOG, () -> "Creating a file with the shared text");

            FileSourcePlugin fileSourcePlugin = (FileSourcePlugin) controller.getRefreshablePluginManager()
                    .getSourcePlugin(256);
            if (fileSourcePlugin != null) {
                String fileBackupPath = fileSourcePlugin.getDefaultStoreToDirectory();
                final File fileBackupDirectory = new File(fileBackupPath);

                BufferedWriter bw;

                // The count of existing entries that start with the trimmed name becomes the
                // suffix. For example, with "notes.txt" and "notes(1).txt" present, 2 is returned
                // and "notes(2).txt" is written. With none present, plain "notes.txt" is used.
                int fileNumber = getFileNumber(fileBackupDirectory.getPath(), filename.trim());
                if (fileNumber == 0) {
                    filename = filename.trim() + FILE_SAVED_FORMAT;
                } else {
                    filename = filename.trim() + "(" + fileNumber + ")" + FILE_SAVED_FORMAT;
                }

                File file = new File(fileBackupDirectory.getPath(), filename);

                // The FileWriter replaces any file of the same name. No close happens if the write
                // throws, because the catch only logs and shows the message.
                bw = new BufferedWriter(new FileWriter(file));
                bw.write(sharedText);
                bw.close();

                handleFileShare(file, fileSourcePlugin);
            }

        } catch (IOException e) {
            Log.error(TAG_LOG, () -> "An error occur when creating a file", e);
            this.manager.showMessage(screen, localization.getLanguage("share_error_generic_error"));

        }
    }

    private int getFileNumber(String path, String filename) {
        String[] files = new File(path).list(new FilterByName(filename));
        return files != null ? files.length : 0;
    }

    private MediaSourcePlugin retrieveSourcePlugin(@NonNull Uri shareUri, RefreshablePluginManager plugins) {
        String currentURIFilename = getFileNameFromUri(shareUri);
        String extension;
        // The extension from the file name is lowercased so it matches the plugins' lists. Only
        // when the name has none is the MIME type used, and that value is not lowercased.
        if (StringUtil.isNotNullNorEmpty(currentURIFilename) && StringUtil.getFileExtension(currentURIFilename) != null) {
            extension = StringUtil.getFileExtension(currentURIFilename).toLowerCase(Locale.ENGLISH);
        } else {
            extension = getExtensionFromUri(shareUri);
        }

        if (extension == null) {
            Log.trace(TAG_LOG, () -> "Not possible to share because filepath is null");
            this.manager.showMessage(screen, localization.getLanguage("share_error_generic_error"));
            return null;
        }

        MediaSourcePlugin mediaSourcePlugin = findMediaSourcePluginForExtension(plugins, extension);

        if (mediaSourcePlugin == null) {
            // Fallback to the file source
            mediaSourcePlugin = (MediaSourcePlugin) plugins.getSourcePlugin(256);
            if (Log.isLoggable(Log.DEBUG) && mediaSourcePlugin != null) {
                Log.debug(TAG_LOG, "Using fallback source " + mediaSourcePlugin.getTag());
            }
        }

        return mediaSourcePlugin;
    }

    @Nullable
    private MediaSourcePlugin findMediaSourcePluginForExtension(RefreshablePluginManager plugins, String extension) {
        // A one-element array holds the result, set by the first matching plugin before the loop
        // breaks.
        final MediaSourcePlugin[] mediaSourcePlugin = {null};
        // Only sources that are enabled and working are tried, in the order the manager enumerates
        // them.
        Enumeration<SourcePlugin> sourcePlugins = plugins.getEnabledAndWorkingSources();

        while (sourcePlugins.hasMoreElements()) {
            AndroidSourcePlugin androidSourcePlugin = (AndroidSourcePlugin) sourcePlugins.nextElement();

            if (!(androidSourcePlugin instanceof MediaSourcePlugin)) {
                continue;
            }

            GallavioMediaSyncSource mediaSyncSource = (GallavioMediaSyncSource) androidSourcePlugin.getSyncSource();
            if (mediaSyncSource != null && mediaSyncSource.getSupportedExtensions() == null) {
                continue;
            }

            String[] supportedExtensions = mediaSyncSource.getSupportedExtensions();
            if (Arrays.asList(supportedExtensions).contains(extension)) {
                Log.debug(TAG_LOG, () -> "Source " + androidSourcePlugin.getTag() + " supports extension " + extension);
                mediaSourcePlugin[0] = (MediaSourcePlugin) androidSourcePlugin;
                break;
            }
        }

        return mediaSourcePlugin[0];
    }

    @Nullable
    private String getFilePathFromUri(Uri uri, AndroidSourcePlugin plugin) {
        String column = "";
        String[] projection = null;
        // For a file: Uri, or for the file plugin, "file" and "vcard" Uris return their path
        // directly. Any other Uri is looked up through the MediaStore DATA column.
        if ((plugin instanceof FileSourcePlugin) || uri.toString().startsWith(FILE_PROTOCOL)) {
            if (uri.toString().startsWith("file")) {
                return uri.getPath();
            }
            if (uri.toString().startsWith("vcard")) {
                return uri.getPath();
            }

            column = MediaStore.Files.FileColumns.DATA;
            projection = new String[]{column};
        }
        // The gallery and music plugins query their own MediaStore DATA column. For any other
        // plugin the column stays empty, so getColumnIndexOrThrow throws and the catch returns
        // null.
        if (plugin instanceof GallerySourcePlugin) {
            column = MediaStore.Images.Media.DATA;
            projection = new String[]{column};
        } else if (plugin instanceof MusicSourcePlugin) {
            column = MediaStore.Audio.Media.DATA;
            projection = new String[]{column};
        }

        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    public static class FilterByName implements FilenameFilter {
        private String filename;

        FilterByName(String filename) {
            this.filename = filename;
        }

        @Override
        public boolean accept(File directory, String filename) {
            // This matches by prefix, so for "notes" it counts "notes.txt", "notes(1).txt" and
            // also "notes-old.txt".
            return filename.startsWith(this.filename);

        }
    }
}
