/*
 * Runs the snapshot backup worker once and checks its two outcomes: the file it writes and the
 * pending upload it queues. The test turns on the telephony feature, starts the app through the
 * splash screen and stores demo credentials with no check pending. It adds one message to the SMS
 * provider before enqueuing the worker. It then polls WorkManager until the work has finished,
 * expects SUCCEEDED, reads the snapshot file and counts the pending uploads for the files plugin.
 */
package com.gallavio.android.work.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.SmsProvider;

@RunWith(RobolectricTestRunner.class)
public class SnapshotBackupWorkerTest {

    /**
     * With SMS backup enabled, the snapshot backup writes the phone's messages to the snapshot
     * file, which goes into the files source and is queued for upload to the account.
     */
    @Test
    public void thePhonesMessagesAreWrittenToTheSnapshotAndQueuedForUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the telephony feature as present in the package manager before the app is started.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        configuration.save();
        SmsProvider.install().addMessage("+15550100", "See you at noon");

        OneTimeWorkRequest request = OneTimeWorkRequest.from(SnapshotBackupWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        // Up to 200 passes of idling the main looper and sleeping 50 ms. getWorkInfoById returns a
        // future, and its get blocks until the current info is available.
        for (int i = 0; i < 200 && !WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState()
                .isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState());

        File snapshot = new File(new File(app.getExternalFilesDir(null), SnapshotBackupWorker.SNAPSHOT_FOLDER),
                SnapshotBackupWorker.SNAPSHOT_FILE_NAME);
        String text = new String(Files.readAllBytes(snapshot.toPath()), StandardCharsets.UTF_8);
        // The message must appear as both JSON fields, body and address. The text itself is the
        // failure message, so a failure shows the whole file.
        assertTrue(text, text.contains("\"body\":\"See you at noon\"") && text.contains("\"address\":\"+15550100\""));
        // blockingFirst takes the first emission of the count, which must be exactly one pending
        // upload for the files plugin.
        assertEquals(1, (int) Controller.getInstance().getPendingUploadRepository()
                .getCount(RefreshablePluginManager.FILES_ID).blockingFirst());
    }
}
