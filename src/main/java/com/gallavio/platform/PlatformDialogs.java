/*
 * Shows alert dialogs through the factory's DialogManager and reads video durations with Android's
 * MediaMetadataRetriever. The dialogs object and the video helper are each made once per process
 * by their synchronized getters. Each duration read makes its own retriever, points it at a
 * content uri or a file path, reads the duration and releases the retriever in every case, so a
 * failure at any step yields null rather than an exception.
 */
package com.gallavio.platform;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.gallavio.client.controller.CloseRequestListener;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.Screen;

import java.io.File;

/**
 * Error and message dialogs on the platform's DialogManager, and the video helper that reads a
 * local video's duration.
 */
public class PlatformDialogs {

    /**
     * Both are created on first request by the synchronized getters, so concurrent first calls
     * still share one object.
     */
    private static PlatformDialogs instance;
    private static VideoHelper videoHelper;

    public static synchronized PlatformDialogs getInstance() {
        if (instance == null) {
            instance = new PlatformDialogs();
        }
        return instance;
    }

    public static synchronized VideoHelper getVideoHelper() {
        if (videoHelper == null) {
            videoHelper = new VideoHelper();
        }
        return videoHelper;
    }

    /**
     * The flow that follows a plan change made from the screen (see PostUpdateFlow).
     */
    public static PostUpdateFlow createPostUpdateFlow(Screen screen, Controller controller,
                                                      CloseRequestListener closeRequestListener,
                                                      PlatformDialogs dialogs) {
        // Only the close listener reaches the flow; the screen, controller and dialogs are not
        // kept.
        return new PostUpdateFlow(closeRequestListener);
    }

    public void showError(Screen screen, String message) {
        PlatformFactory.getDialogManager().showAlertDialog(screen, message);
    }

    public void showMessage(Screen screen, String title, String message, String okText, Runnable onOk) {
        PlatformFactory.getDialogManager().showAlertDialog(screen, title, message, okText, onOk);
    }

    /**
     * Durations are in milliseconds; null when the file can't be read as a video.
     */
    public static class VideoHelper {

        public Long getUriVideoDuration(Uri uri) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The cast needs the Android environment, whose application context is only set
                // once PlatformEnvironmentImpl.init has run.
                retriever.setDataSource(((PlatformEnvironmentImpl) PlatformEnvironment.getInstance()).getAppContext(), uri);
                return readDuration(retriever);
            } catch (RuntimeException e) {
                return null;
            } finally {
                release(retriever);
            }
        }

        public Long getFileVideoDuration(File file) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                return readDuration(retriever);
            } catch (RuntimeException e) {
                return null;
            } finally {
                release(retriever);
            }
        }

        private static Long readDuration(MediaMetadataRetriever retriever) {
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is a decimal string of milliseconds, so "95000" gives 95000L; a
            // non-numeric value throws NumberFormatException, which the callers' RuntimeException
            // catch turns into null.
            return duration != null ? Long.valueOf(duration) : null;
        }

        private static void release(MediaMetadataRetriever retriever) {
            try {
                // Any exception from release is swallowed so it can't replace the duration or null
                // already being returned.
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }
}
