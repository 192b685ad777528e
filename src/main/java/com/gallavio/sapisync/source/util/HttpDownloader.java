package com.gallavio.sapisync.source.util;

import com.gallavio.http.ConnectionManager;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a url into a stream over the app's SAPI connection, telling a listener of the start,
 * progress and end. A download can be resumed from a byte offset (HTTP Range) and cancelled from
 * another thread.
 * DownloadException codes: 1 cancelled, 2 the stream on the device failed, otherwise the HTTP
 * status the server answered.
 */
public class HttpDownloader {

    private static final String TAG_LOG = HttpDownloader.class.getSimpleName();

    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_DEVICE_STREAM = 2;

    private static final int BUFFER_SIZE = 4096;

    public interface DownloadListener {
        void downloadStarted(long totalSize);

        void downloadProgress(long downloadedBytes);

        void downloadEnded(long totalBytes);
    }

    private DownloadListener listener;
    private volatile boolean cancelled;
    private volatile HttpConnectionAdapter connection;

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads the whole of url into out; returns the bytes written.
     */
    public long download(String url, OutputStream out) throws DownloadException {
        try {
            return get(url, out, 0);
        } catch (ResumeException e) {
            // Not reached: only a request with an offset can be refused a resume.
            throw new DownloadException(e.getMessage(), 0, e.getHttpError());
        }
    }

    /**
     * Downloads url from byte offset on, appending to out; throws ResumeException when the server
     * does not answer with the partial content asked for.
     */
    public long resume(String url, OutputStream out, long offset) throws DownloadException, ResumeException {
        return get(url, out, offset);
    }

    /**
     * Stops the running download; it then ends with a DownloadException of code 1.
     */
    public void cancelCurrentDownload() {
        cancelled = true;
        HttpConnectionAdapter current = connection;
        if (current != null) {
            current.cancelOperation();
        }
    }

    private long get(String url, OutputStream out, long offset) throws DownloadException, ResumeException {
        cancelled = false;
        long downloaded = 0;
        HttpConnectionAdapter conn = null;
        try {
            conn = ConnectionManager.getInstance().openHttpConnectionForSapi(url);
            if (conn == null) {
                throw new DownloadException("No connection for " + StringUtil.hideSensitiveDataInUrl(url), 0, 0);
            }
            connection = conn;
            conn.setRequestMethod(HttpConnectionAdapter.GET);
            if (offset > 0) {
                conn.setRequestHeader("Range", "bytes=" + offset + "-");
            }
            conn.execute();
            int status = conn.getResponseCode();
            if (offset > 0 && status != HttpConnectionAdapter.HTTP_PARTIAL) {
                throw new ResumeException("Server refused to resume (" + status + ")", status);
            }
            if (status != HttpConnectionAdapter.HTTP_OK && status != HttpConnectionAdapter.HTTP_PARTIAL) {
                throw new DownloadException("Server answered " + status, offset, status);
            }
            long length = conn.getResponseLength();
            long total = length >= 0 ? offset + length : -1;
            if (listener != null) {
                listener.downloadStarted(total);
            }
            InputStream in = conn.openInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new DownloadException("Download cancelled", offset + downloaded, ERROR_CANCELLED);
                    }
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        throw new DownloadException("Cannot write on device: " + e.getMessage(),
                                offset + downloaded, ERROR_DEVICE_STREAM);
                    }
                    downloaded += read;
                    if (listener != null) {
                        listener.downloadProgress(offset + downloaded);
                    }
                }
                out.flush();
            } finally {
                in.close();
            }
            if (listener != null) {
                listener.downloadEnded(offset + downloaded);
            }
            return downloaded;
        } catch (IOException e) {
            if (cancelled) {
                throw new DownloadException("Download cancelled", offset + downloaded, ERROR_CANCELLED);
            }
            Log.error(TAG_LOG, "Download failed", e);
            throw new DownloadException(e.getMessage(), offset + downloaded, 0);
        } finally {
            connection = null;
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
