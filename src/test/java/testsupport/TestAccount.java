package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.ServiceHost;
import sapiserver.SapiServer;

/** Test helper: the app started and signed in to the account demo/demo of a stand-in server. */
public final class TestAccount {

    private TestAccount() {
    }

    /**
     * Starts the app (its splash screen), starts a stand-in server with the account demo/demo and
     * signs the app in to it; the caller stops the server.
     */
    public static SapiServer signIn() throws IOException {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SapiServer server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        // as the app's sign-in does: the auto-import takes what comes after it (the scanners what was there before),
        // and the weekly notice counts its week from now
        PlatformFactory.createAutoImportScheduler().resetTimestamps();
        configuration.setLastNativeNotificationUserAlertTimestamp(System.currentTimeMillis());
        // the media store's dates are in seconds: what the test puts on the phone comes a second after the sign-in
        long signedIn = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == signedIn) {
            LockSupport.parkNanos(10_000_000);
        }
        configuration.save();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return server;
    }

    /** Lets the app's threads and main looper run until done holds, for at most fifteen seconds. */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /** Lets the app run until done holds, and fails the test if it doesn't within thirty seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs the phone's started services until the item named NAME of the table is in the cloud, and fails the test if
     * it isn't after ten rounds; returns the item.
     */
    public static Tuple uploaded(String name, Table table) throws InterruptedException {
        Tuple[] item = new Tuple[1];
        for (int i = 0; i < 10 && (item[0] == null || !MediaMetadataUtils.isOnCloud(item[0])); i++) {
            ServiceHost.runStarted(RuntimeEnvironment.getApplication());
            settle(() -> (item[0] = MediaMetadataUtils.findItemWithValue("name", name, table)) != null
                    && MediaMetadataUtils.isOnCloud(item[0]));
        }
        assertTrue("the picture was not uploaded", item[0] != null && MediaMetadataUtils.isOnCloud(item[0]));
        return item[0];
    }
}
