/*
 * Builds a diagnostic report and posts it to the server's client-log endpoint on a background
 * thread, reporting progress to an optional observer. sendLog starts a SendLogThread, which calls
 * sendLogStarted, then sendLogInternal, then sendLogCompleted. sendLogInternal gets the body from
 * getLogInfo as a LogInfo pair (a stream and its byte count), opens a POST with the URL and auth
 * header built by composeUrl and composeAuthHeader, and maps the HTTP response code to one of the
 * three status constants. Every step reads the collaborators that the constructor copied from the
 * controller.
 */
package com.gallavio.client.controller;

import com.gallavio.battery.BatteryLevelController;
import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.http.ConnectionManager;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.platform.DeviceInfo;
import com.gallavio.platform.FileSystemInfo;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.security.Base64;
import com.gallavio.util.Log;
import com.gallavio.util.LogContent;
import com.gallavio.util.MediaUtils;
import com.gallavio.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

/**
 * This class manages the sending of log to the server.
 */
public class SendLogHandler {

    private static final String TAG_LOG = "SendLogHandler";

    /**
     * Collaborators are captured once in the constructor and read later by the worker thread, so
     * it sees the objects the controller returned at construction time.
     */
    private Localization            localization       = null;
    private Configuration           configuration      = null;
    private Customization           customization     = null;
    private ConnectionManager       connectionManager  = null;
    private MediaUtils              mediaUtils         = null;

    /**
     * These are the values given to sendLogCompleted: OK for HTTP 200, NOT_SUPPORTED for 404 or
     * 501, and KO for any other response code or for any Throwable caught in run.
     */
    public static final int SEND_LOG_STATUS_OK               =  0;
    public static final int SEND_LOG_STATUS_KO               = -1;
    public static final int SEND_LOG_STATUS_NOT_SUPPORTED    = -2;


    /** 
     * Interface to implement to observe the progress of the send log operation.
     */
    public static interface SendLogObserver {

        /**
         * Calls to indicate that the sending of the log has started.
         */
        public void sendLogStarted();

        /**
         * Called to indicate that the sending has completed.
         *
         * @param status The status at completion. Possible values are {@link SEND_LOG_STATUS_OK},
         * {@link SEND_LOG_STATUS_KO} or {@link SEND_LOG_STATUS_NOT_SUPPORTED}.
         */
        public void sendLogCompleted(int status);
    }

    /** 
     * Creates a new instance of the SendLogHandler class.
     *
     * @param controller The controller instance to use
     */
    public SendLogHandler(Controller controller) {
        this.localization      = controller.getLocalization();
        this.configuration     = controller.getConfiguration();
        this.customization     = controller.getCustomization();
        // The connection manager is the process-wide singleton, not an object taken from the
        // controller.
        this.connectionManager = ConnectionManager.getInstance();
        this.mediaUtils        = controller.getMediaUtils();
    }

    /**
     * Send the log in background
     * @param observer the observer that gets notified of the send log progresses.
     */
    public void sendLog(SendLogObserver observer) {
        // Returns at once. Each call starts its own thread with its own observer and body stream,
        // and nothing here stops two sends from overlapping.
        SendLogThread thread = new SendLogThread(observer);
        thread.start();
    }

    /**
     * Internal class to send the log in background
     */
    private class SendLogThread extends Thread {

        /**
         * May be null. Both notification helpers check for null, so a send with no observer still
         * runs and logs.
         */
        private SendLogObserver observer = null;

        public SendLogThread(SendLogObserver observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            // Any Throwable, whether from building the body, the HTTP exchange or the started
            // callback, is logged and reported as KO, so the observer still gets a completion
            // call.
            try {
                sendLogStarted();
                int status = sendLogInternal();
                sendLogCompleted(status);
            } catch (Throwable t) {
                Log.error(TAG_LOG, () -> "Error sending the log", t);
                sendLogCompleted(SEND_LOG_STATUS_KO);
            }
        }

        private void sendLogStarted() {
            if (Log.isLoggable(1)) {
                Log.info(TAG_LOG, "Send log started");
            }
            if (observer != null) {
                observer.sendLogStarted();
            }
        }

        private void sendLogCompleted(int status) {
            if (Log.isLoggable(1)) {
                Log.info(TAG_LOG, "Send log completed with status: " + status);
            }
            if (observer != null) {
                observer.sendLogCompleted(status);
            }
        }

        /**
         * getLogInfo runs before the try block. If it throws, no stream or connection exists yet
         * and the exception goes to run. Once the stream exists, the finally block closes both the
         * connection and the stream whatever the outcome.
         */
        private int sendLogInternal() throws Exception {

            if (Log.isLoggable(1)) {
                Log.info(TAG_LOG, "Sending log");
            }

            LogInfo logInfo          = getLogInfo();
            HttpConnectionAdapter conn = null;
            try {
                String url               = composeUrl();
                String deviceId          = configuration.getDeviceId();
                // The same value is sent as Content-Length and x-gallavio-file-size and is passed to
                // execute, so all three agree with the body size.
                String contentLengthStr  = String.valueOf(logInfo.contentLength);
                String authHeader        = composeAuthHeader();

                // All headers are set on the connection before execute, which receives the body
                // stream together with the same length used in the headers.
                conn = connectionManager.openHttpConnection(url);
                conn.setRequestMethod("POST");
                conn.setRequestHeader("Content-Type", "text/plain");
                conn.setRequestHeader("Content-Length", contentLengthStr);
                conn.setRequestHeader("Authorization", authHeader);
                conn.setRequestHeader("Accept", "*/*");
                conn.setRequestHeader("x-gallavio-file-size", contentLengthStr);
                conn.setRequestHeader("x-gallavio-syncdeviceid", deviceId);
                conn.execute(logInfo.inputStream, logInfo.contentLength);

                int responseCode = conn.getResponseCode();

                if (Log.isLoggable(2)) {
                    Log.debug(TAG_LOG, "Response code is: " + responseCode);
                }
                // For example, 200 gives 0, 501 gives -2 and 500 gives -1, which lets observers
                // tell an endpoint the server does not offer apart from a general failure.
                if (responseCode == 200) {
                    return SEND_LOG_STATUS_OK;
                } else if (responseCode == 404 || responseCode == 501) {
                    return SEND_LOG_STATUS_NOT_SUPPORTED;
                } else {
                    return SEND_LOG_STATUS_KO;
                }
            } finally {
                // conn is still null if openHttpConnection threw, so only an opened connection is
                // closed. Close errors are only logged, so they never replace the returned status
                // or an exception that is already propagating.
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (IOException e) {
                        Log.error(TAG_LOG, "Cannot close the connection: " + e);
                    }
                }
                try {
                    logInfo.inputStream.close();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "Cannot close the log stream: " + e);
                }
            }
        }

        /**
         * The path /client-log is appended to whatever address extractAddressFromUrl returns. An
         * address A therefore becomes A/client-log.
         */
        private String composeUrl() {
            String url = configuration.getSyncUrl();
            // Keep only the server address of the sync url
            url =  StringUtil.extractAddressFromUrl(url);
            StringBuffer fullUrl = new StringBuffer();
            fullUrl.append(url);
            fullUrl.append("/client-log");
            return fullUrl.toString();
        }

        /**
         * Produces "Basic " followed by the Base64 of userid:password, encoded from the
         * platform-default bytes. For example, user bob with password pw encodes "bob:pw" as
         * Ym9iOnB3. A null or empty user id switches to the unknown-user header before the
         * credentials provider is consulted.
         */
        private String composeAuthHeader() {

            StringBuffer header = new StringBuffer();

            String userId = configuration.getProfileModel().getUserid();
            CredentialsProvider credentialsProvider= configuration.getCredentialsProvider();
            if (StringUtil.isNullOrEmpty(userId)) {
                return composeHeaderForUnknownUser();
            }
            String password = null;
            // Only basic credentials supply a password. For OAuth2, and for other types (which are
            // also logged as errors), password stays null.
            if (credentialsProvider.isBasicCredentials()) {
                password = credentialsProvider.getBasicCredentials().getPassword();
            } else if (!credentialsProvider.isOAuth2Credentials()) {
                Log.error(TAG_LOG, "Unknown credentials type: " + credentialsProvider.getCredType());
            }
            StringBuffer userPass = new StringBuffer();
            userPass.append(userId);
            userPass.append(":");
            userPass.append(password);
            String authString = new String(Base64.encode(userPass.toString().getBytes()));

            header.append("Basic ");
            header.append(authString);

            return header.toString();
        }

        /**
         * Encodes the fixed name <unknown user> followed by a colon and an empty password, so the
         * encoded text is "<unknown user>:".
         */
        private String composeHeaderForUnknownUser() {

            StringBuilder userPass = new StringBuilder();
            userPass.append("<unknown user>");
            userPass.append(":").append("");
            String authString = new String(Base64.encode(userPass.toString().getBytes()));
            return "Basic " + authString;
        }

        /**
         * Writes a plain-text header of device, app, battery, storage and crash details, then
         * joins it with the current log. The returned length is the exact byte count of the
         * combined body, so it can serve as Content-Length. Values are added with
         * StringBuffer.append, so a null value appears as the text null.
         */
        private LogInfo getLogInfo() throws IOException {

            DeviceInfo deviceInfo = configuration.getDeviceInfo();

            StringBuffer logFile = new StringBuffer();
            logFile.append(localization.getLanguage("app_name"));
            logFile.append(" Log");
            logFile.append("\n\n");
            logFile.append("Device model: ");
            logFile.append(deviceInfo.getDeviceModel());
            logFile.append("\nDevice manufacturer: ");
            logFile.append(deviceInfo.getManufacturer());
            logFile.append("\nOS version: ");
            logFile.append(deviceInfo.getOSVersion());
            logFile.append("\nCarrier: ");
            logFile.append(deviceInfo.getCarrier());
            logFile.append("\nTimezone: ");
            logFile.append(deviceInfo.getTimezone());

            logFile.append("\nApp version: ");
            logFile.append(customization.getVersion());
            logFile.append("\nUsername: ");
            logFile.append(configuration.getUsername());
            logFile.append("\nServer url: ");
            logFile.append(configuration.getSyncUrl());

            // Battery details come from the BatteryLevelController instance obtained with the app
            // context and the customized battery threshold.
            BatteryLevelControllerI blc = BatteryLevelController.getInstance(
                    configuration.getAppContext(), customization.getBatteryLevelThreshold());
            logFile.append("\nBattery saver status: ");
            logFile.append(blc.getBatterySaverStatus());

            logFile.append("\nBattery status: ");
            logFile.append(blc.getLastBatteryStatus());

            FileSystemInfo fsi = PlatformFactory.createFileSystemInfo();
            logFile.append("\n\n");
            logFile.append("SD Card available: ");
            logFile.append(fsi.isSDCardAvailable());
            // SD card availability is always written, but the path line only when a root is known.
            if (fsi.getSDCardRoot() != null) {
                logFile.append("\nSD Card path: ");
                logFile.append(fsi.getSDCardRoot());
            }
            Vector<String> storages = mediaUtils.getAllStorageCardsAvailable();
            logFile.append("\n\n");
            logFile.append("Available storages:");
            // A null list writes only its heading and no entries. The same applies to the DCIM
            // bucket and directory lists below.
            if (storages != null) {
                for (String buckets : storages) {
                    logFile.append("\n - ");
                    logFile.append(buckets);
                }
            }
            Vector<String> buckets = mediaUtils.getDCIMBuckets();
            logFile.append("\n\n");
            logFile.append("DCIM Buckets");
            if (buckets != null) {
                for (String s : buckets) {
                    logFile.append("\n - ");
                    logFile.append(s);
                }
            }
            Vector<String> dcimDirectories = mediaUtils.getDCIMDirectoriesPath();
            logFile.append("\n\n");
            logFile.append("DCIM directories");
            if (dcimDirectories != null) {
                for (String s : dcimDirectories) {
                    logFile.append("\n - ");
                    logFile.append(s);
                }
            }

            String lastCrashReport = configuration.getLastCrashReport();
            logFile.append("\n\n");
            logFile.append("Last crash report: ");
            // A missing crash report is written as none, so the section is always present.
            logFile.append((lastCrashReport == null) ? "none" : lastCrashReport);

            logFile.append("\n\n");

            LogContent logContent = Log.getCurrentLogContent();
            // Content type 0: the log content is the path of the log file
            if (logContent.getContentType() == 0) {
                // The header bytes are sent first and the log file is streamed after them rather
                // than read into memory. For example, a 1,200-byte header and a 50,000-byte file
                // give a length of 51,200.
                File f = new File(logContent.getContent());
                FileInputStream fis = new FileInputStream(f);
                byte[] deviceInfoBytes = logFile.toString().getBytes();
                ByteArrayInputStream bis = new ByteArrayInputStream(deviceInfoBytes);
                long logFileLength = deviceInfoBytes.length + f.length();
                return new LogInfo(new SequenceInputStream(bis, fis), logFileLength);
            } else {
                // Here the content is the log text itself. It is appended to the header and
                // encoded once, so the length is just the array size.
                logFile.append(logContent.getContent());
                byte[] byteLog = logFile.toString().getBytes();
                long logFileLength = byteLog.length;
                return new LogInfo(new ByteArrayInputStream(byteLog), logFileLength);
            }
        }
    }


    /**
     * Pairs the request body stream with its byte length. sendLogInternal uses the length for both
     * headers and for execute, and closes the stream when it finishes.
     */
    private class LogInfo {
        public InputStream inputStream;
        public long contentLength;

        public LogInfo(InputStream inputStream, long contentLength) {
            this.inputStream = inputStream;
            this.contentLength = contentLength;
        }
    }
}
