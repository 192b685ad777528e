/*
 * Checks that the terms screen's accept button records acceptance on the test server. Before each
 * test the configuration is pointed at a freshly started server. The demo account's credentials
 * are stored, and the server's system information is saved, so the screen talks to that server as
 * a signed-in client would.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertFalse;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidTermsOfServiceScreenTest {

    private SapiServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started and the account added here, rather than through TestAccount, so
        // the terms are not accepted before the test checks them.
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        // All client requests go to the test server's sync address.
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        BasicCredentials credentials = configuration.getCredentialsProvider().getBasicCredentials();
        credentials.setUsername("demo");
        credentials.setPassword("demo");
        // The edited credentials are handed back to the provider, so later requests use demo/demo.
        configuration.getCredentialsProvider().updateBasicCredentials(credentials);
        configuration.setSystemInformationJson(
                new SystemInformationHandler(configuration).getSystemInformationFromServer().toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The accept button accepts the terms through the repository, on the server. */
    @Test
    public void acceptButtonAcceptsTheTermsOnTheServer() throws Exception {
        AndroidTermsOfServiceScreen screen = Robolectric.buildActivity(AndroidTermsOfServiceScreen.class).setup().get();
        // Precondition: the account has not accepted yet, so the later true can only come from the
        // click.
        assertFalse(server.isTermsAccepted("demo"));

        screen.findViewById(R.id.terms_of_service_accept_button).performClick();
        // Acceptance reaches the server asynchronously, so it is polled.
        TestAccount.waitFor(() -> server.isTermsAccepted("demo"));
    }
}
