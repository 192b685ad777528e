/*
 * Runs integration tests of the upload card's pause, resume and retry controls against a test
 * server. Setup builds the upload view model fed by the card subject and records every state it
 * emits. Each test writes a picture under DCIM/Camera and imports it into the gallery plugin,
 * which queues its upload. runUntil then keeps running the app's started services until a
 * condition holds. The server is stopped after each test.
 */
package com.gallavio.client.ui.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.SingleFileImporterHelper;
import com.gallavio.android.widget.transfer.TransferCompositionRoot;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.PauseIntent;
import com.gallavio.transfer.PlayIntent;
import com.gallavio.transfer.RetryIntent;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.TransferViewIntent;
import com.gallavio.transfer.UploadTransferControlRepository;
import com.gallavio.transfer.upload.PendingUploadRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import host.ServiceHost;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import sapiserver.SapiServer;
import testsupport.TestAccount;

/** The upload card's controls (the view model as the card joins it): pause holds the queue, resume and retry send the item. */
@RunWith(RobolectricTestRunner.class)
public class TransferControlRulesTest {

    private SapiServer server;
    private MediaSourcePlugin gallery;
    /**
     * Intents pushed here reach the view model as if tapped on the card.
     */
    private final PublishSubject<TransferViewIntent> card = PublishSubject.create();
    private TestObserver<TransferViewState> states;

    @Before
    public void setUp() throws Exception {
        server = TestAccount.signIn();
        gallery = (MediaSourcePlugin) Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
        // Subscribing in setup records every state from the start, so last() sees the newest one.
        states = TransferCompositionRoot.creatUploadTransferViewModel(RuntimeEnvironment.getApplication(), card).states().test();
    }

    @After
    public void tearDown() {
        states.dispose();
        // The null check covers a sign-in that failed before server was set.
        if (server != null) {
            server.stop();
        }
    }

    /** Paused from the card, a queued picture waits (the card shows it paused); resumed, it goes up. */
    @Test
    public void aPausedUploadWaitsUntilItIsResumed() throws Exception {
        card.onNext(PauseIntent.INSTANCE);
        // Waiting for the Paused status before queueing ensures the picture enters a queue that is
        // already paused.
        TestAccount.waitFor(() -> UploadTransferControlRepository.Factory.getInstance(Controller.getInstance().getStore())
                .getCurrentStatus() == TransferControlStatus.Paused);
        byte[] content = jpeg("paused.jpg");
        File file = queued("paused.jpg", content);
        runUntil(() -> last() instanceof TransferViewState.Paused);
        // No save-metadata call on the picture upload path shows nothing was sent while paused.
        assertEquals(0, server.getCallCount("/sapi/upload/picture", "save-metadata"));

        card.onNext(PlayIntent.INSTANCE);
        runUntil(() -> isOnCloud(file));
        // The bytes stored on the server must equal the picture written on the phone.
        assertArrayEquals(content, server.getItemContent("demo", guid(file)));
    }

    /** An upload the network cut is marked failed; retried from the card, it resumes from what the server holds. */
    @Test
    public void aFailedUploadIsSentAgainOnRetry() throws Exception {
        byte[] content = jpeg("cut.jpg");
        // The server cuts the next upload after half the picture's bytes have arrived.
        server.uploads.interruptNextUploadAfter(content.length / 2);
        File file = queued("cut.jpg", content);
        PendingUploadRepository queue = PendingUploadRepository.getInstance(RuntimeEnvironment.getApplication());
        // Polling stops once the pending queue records the cut upload as failed.
        runUntil(queue::hasFailedTransfers);

        card.onNext(RetryIntent.INSTANCE);
        runUntil(() -> isOnCloud(file));
        assertArrayEquals(content, server.getItemContent("demo", guid(file)));
        // A single get-length call shows the retry asked the server once how much it already held.
        assertEquals(1, server.getCallCount("/sapi/upload/picture", "get-length"));
    }

    private TransferViewState last() {
        List<TransferViewState> values = states.values();
        // Before any state is emitted this returns null, so an instanceof check on it is false.
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        TestAccount.waitFor(() -> {
            // The services the app started are run before each check, so queued upload work makes
            // progress between polls.
            ServiceHost.runStarted(RuntimeEnvironment.getApplication());
            return done.getAsBoolean();
        });
    }

    private boolean isOnCloud(File file) {
        // The item is looked up by its local file; it counts only once it exists and is marked as
        // on the cloud.
        Tuple item = MediaMetadataUtils.findItemForLocalFile(file, gallery.getMetadataTable());
        return item != null && MediaMetadataUtils.isOnCloud(item);
    }

    private long guid(File file) {
        // The item's guid string is parsed to a long, the form the server uses for item content.
        return Long.parseLong(MediaMetadataUtils.getItemGuid(MediaMetadataUtils.findItemForLocalFile(file, gallery.getMetadataTable())));
    }

    /** A picture on the phone, imported into the gallery, which queues its upload. */
    private File queued(String name, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        // mkdirs creates the DCIM/Camera folder under external storage if it is missing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        SingleFileImporterHelper.handleFileImportAndUpload(RuntimeEnvironment.getApplication(), file, gallery, null, null);
        return file;
    }

    private static byte[] jpeg(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // One pixel is set from the name's hash so that pictures with different names usually have
        // different content.
        image.setRGB(1, 1, name.hashCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
