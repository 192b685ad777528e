/*
 * Checks run in order: sign-in first, then the SMS backup flag. Only then are the messages read,
 * blocking, and serialized with Gson as UTF-8 JSON to a fixed file path. That file goes through
 * WhatsAppImportHandler with an empty list, and the resulting tuples go to WhatsAppBackupUploader,
 * whose completion is awaited. Only a failed write returns retry. Skipped runs and finished ones
 * return success.
 */
package com.gallavio.android.work.snapshot;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.client.controller.Controller;
import com.gallavio.dal.SMSEntry;
import com.gallavio.dal.SmsRepository;
import com.gallavio.storage.Tuple;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.Log;
import com.gallavio.whatsapp.util.WhatsAppBackupUploader;
import com.gallavio.whatsapp.util.WhatsAppImportHandler;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The periodic snapshot backup. It runs only for a signed-in user of a build with SMS backup enabled:
 * the phone's messages are written as one ".snapshot" file (a JSON list of the messages), which is
 * imported into the files source (the item of an earlier snapshot is updated) and queued for upload.
 */
public class SnapshotBackupWorker extends Worker {

    private static final String TAG_LOG = "SnapshotBackupWorker";
    /**
     * The folder sits in the app's external files dir, or in its internal files dir when
     * getExternalFilesDir returns null because external storage is unavailable.
     */
    static final String SNAPSHOT_FOLDER = "snapshot";
    /**
     * With a fixed name, each run overwrites the previous file instead of adding a new one.
     */
    public static final String SNAPSHOT_FILE_NAME = "messages.snapshot";

    public SnapshotBackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Controller controller = Controller.getInstance();
        if (controller.getConfiguration().isCredentialsCheckPending()) {
            Log.info(TAG_LOG, () -> "No user signed in, snapshot backup skipped");
        } else if (!controller.getCustomization().isSMSBackupEnabled()) {
            Log.info(TAG_LOG, () -> "SMS backup disabled, snapshot backup skipped");
        } else {
            // blockingGet waits on the worker's background thread and rethrows a repository error.
            // That error is not caught here, so it leaves doWork.
            List<SMSEntry> messages = new SmsRepository(getApplicationContext()).getMessages().blockingGet();
            File storage = getApplicationContext().getExternalFilesDir(null);
            File folder = new File(storage != null ? storage : getApplicationContext().getFilesDir(), SNAPSHOT_FOLDER);
            File snapshot = new File(folder, SNAPSHOT_FILE_NAME);
            try {
                // The result of mkdirs is ignored. If the folder cannot be made, the write below
                // throws IOException and the run is retried.
                folder.mkdirs();
                // Files.write with no options creates the file or truncates an existing one, so
                // the file holds only this run's messages.
                Files.write(snapshot.toPath(), new Gson().toJson(messages).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.error(TAG_LOG, "Cannot write the snapshot", e);
                return Result.retry();
            }
            // The import is handed the snapshot file and an empty list, and blockingGet waits for
            // the imported tuples.
            List<Tuple> items = new WhatsAppImportHandler(controller.getRefreshablePluginManager(),
                    controller.getContentResolverHelper())
                    .importIntoDigitalLife(new FileAdapter(snapshot.getPath()), Collections.emptyList())
                    .blockingGet();
            // blockingAwait waits until the uploader's Completable finishes, so success is
            // returned only after the upload call is done.
            new WhatsAppBackupUploader(controller.getPendingUploadRepository(), controller.getConfiguration(),
                    controller.getBandwidthSaverController()).upload(items).blockingAwait();
            Log.info(TAG_LOG, () -> messages.size() + " messages queued for backup");
        }
        return Result.success();
    }
}
