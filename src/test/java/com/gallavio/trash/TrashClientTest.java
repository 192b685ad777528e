/*
 * Exercises the default ITrashClient against a SapiServer started for each test. setUp starts the
 * server, creates an account and logs it in through LoginSapi, and only then builds the client on
 * the same authenticated rest provider. The single test reads the total and per-type trash counts
 * and empties the trash, blocking on each Rx result.
 */
package com.gallavio.trash;

import static org.junit.Assert.assertEquals;

import com.gallavio.login.sapi.LoginSapi;
import com.gallavio.media.model.Item;
import com.gallavio.sapi.network.IAuthenticatedRestProvider;
import com.gallavio.sapi.network.SapiAuthenticationTest;
import com.gallavio.trash.sapi.ITrashClient;
import com.gallavio.trash.sapi.TrashClientKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sapiserver.SapiServer;

/**
 * The trash client of the storage page against the stand-in server's trash.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashClientTest {

    private SapiServer server;
    private ITrashClient client;

    @Before
    public void setUp() throws Exception {
        server = SapiServer.start();
        server.addAccount("anna", "secret");
        IAuthenticatedRestProvider rest = new SapiAuthenticationTest.Session().restProvider(server, "anna", "secret");
        // Login runs before the client is created, so every client call below goes through a
        // provider that has already logged in.
        rest.createAuthenticatedRestService(LoginSapi.class).login().execute();
        client = TrashClientKt.createDefaultImplementation(rest);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEmptyTrashCountsNothingInTotalOrByTypeAndCanBeEmptied() {
        // The added item is never trashed, so every count must stay zero; a live item must not be
        // counted as trash.
        server.addItem("anna", "beach.jpg", "picture");

        assertEquals(0, client.getItemsCount().blockingGet().getTotalItemsCount());
        // Every MediaType value is checked, so a type added to the enum is covered without editing
        // the test. The counts arrive boxed, which is why Integer.valueOf(0) is compared.
        for (Item.MediaType type : Item.MediaType.values()) {
            assertEquals(Integer.valueOf(0), client.getItemsCountForType(type).blockingGet());
        }
        // blockingAwait throws if the completable fails, and that is the only check on emptying a
        // trash that is already empty.
        client.emptyTrash().blockingAwait();
    }
}
