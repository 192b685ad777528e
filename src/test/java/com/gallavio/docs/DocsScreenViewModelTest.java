/*
 * Imports picked documents through DocsScreenViewModel and checks the event it emits and the count
 * of pending uploads for the files source. The documents are temporary files registered with
 * PickedDocuments to get their Uris. Each import builds a new view model from CompositionRoot,
 * subscribes to its events before sending the Import intent, and blocks until the first event
 * arrives.
 */
package com.gallavio.docs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.ui.CompositionRoot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import host.PickedDocuments;
import io.reactivex.Observable;
import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class DocsScreenViewModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two documents picked are imported as pending uploads of the files source; picking one of
     * them again imports nothing and reports a twin.
     */
    @Test
    public void pickedDocumentsAreImportedOnceAndATwinIsSkipped() throws Exception {
        // Starting the splash activity and idling the main looper lets startup run before
        // Controller and CompositionRoot are used.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Uri report = PickedDocuments.add(document("report.txt", "quarterly report"));
        Uri invoice = PickedDocuments.add(document("invoice.pdf", "%PDF-1.4 invoice"));

        // Two new files give AllItemsImported and two pending uploads.
        assertEquals(DocsScreenViewModel.Event.AllItemsImported.INSTANCE, importAndWait(report, invoice));
        assertEquals(2, pendingFileUploads());

        // Importing the report again gives SomeTwinsFound, and the count staying at 2 shows the
        // twin was not queued.
        assertEquals(DocsScreenViewModel.Event.SomeTwinsFound.INSTANCE, importAndWait(report));
        assertEquals(2, pendingFileUploads());
    }

    private File document(String name, String content) throws Exception {
        File file = folder.newFile(name);
        // The content is written as UTF-8 bytes, so the two files differ in both name and content.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private DocsScreenViewModel.Event importAndWait(Uri... uris) throws Exception {
        DocsScreenViewModel viewModel = CompositionRoot.createDocsScreenViewModel(RuntimeEnvironment.getApplication());
        // The observer is attached before the intent is sent, so an event emitted straight away is
        // still recorded.
        TestObserver<DocsScreenViewModel.Event> events = viewModel.getEvents().test();
        viewModel.processIntents(Observable.just(new DocsScreenIntent.Import(Arrays.asList(uris))), null);
        // Polls every 10 ms for up to 20 seconds; if no event comes, values().get(0) below throws
        // and the test fails.
        events.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, TimeUnit.SECONDS.toMillis(20));
        return events.values().get(0);
    }

    private int pendingFileUploads() {
        // blockingFirst takes the first count emitted for FILES_ID, the current one.
        return Controller.getInstance().getPendingUploadRepository()
                .getCount(RefreshablePluginManager.FILES_ID).blockingFirst();
    }
}
