/*
 * Checks that one refresh of the gallery source (plugin 2048) copies every one of the account's
 * items from the test server into that source's metadata table, when the items fill more than one
 * page.
 */
package com.gallavio.client.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavio.client.controller.Controller;
import com.gallavio.storage.Table;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.PhoneJobScheduler;
import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class GenericMediaRemoteItemsRetrieverTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The account's items come from the server a page (100) at a time, all of them. */
    @Test
    public void theAccountsItemsComeInPageByPage() throws Exception {
        // The host media store and job scheduler are installed before sign-in, so the refresh can
        // use them.
        MediaStoreProvider.install();
        PhoneJobScheduler.install(RuntimeEnvironment.getApplication());
        server = TestAccount.signIn();
        // 101 items means one full page plus one item on a second page.
        for (int i = 0; i < 101; i++) {
            server.addItem("demo", "harbour" + i + ".jpg", "picture");
        }
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        shadowOf(Looper.getMainLooper()).idle();
        Table gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048).getMetadataTable();
        // settle polls until the table has at least 101 rows. getSize's IOException is wrapped
        // because the lambda cannot throw a checked exception.
        TestAccount.settle(() -> {
            try {
                return gallery.getSize() >= 101;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // Exactly 101, so no item was stored twice across the two pages.
        assertEquals(101, gallery.getSize());
    }
}
