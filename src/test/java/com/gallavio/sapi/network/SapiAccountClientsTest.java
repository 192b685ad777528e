/*
 * Checks the terms, e-mail, system information and subscription clients of account "anna" on a
 * SapiServer. setUp starts the server, adds the account and builds a REST provider through
 * SapiAuthenticationTest.Session. It then runs login through that provider, so every client in a
 * test is built on a logged-in provider. Each client call is made blocking and its result
 * compared.
 */
package com.gallavio.sapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallavio.login.sapi.LoginSapi;
import com.gallavio.profile.model.Email;
import com.gallavio.profile.sapi.UserEmailClient;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.SAPIException;
import com.gallavio.subscription.sapi.SubscriptionClient;
import com.gallavio.subscription.sapi.SubscriptionWrapper;
import com.gallavio.systeminformation.sapi.SystemInformationClient;
import com.gallavio.termsandconditions.sapi.TermsAndConditionsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sapiserver.SapiServer;

/**
 * The terms, e-mail, system information and subscription clients of a signed-in account, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SapiAccountClientsTest {

    private SapiServer server;
    private IAuthenticatedRestProvider rest;

    @Before
    public void setUp() throws Exception {
        server = SapiServer.start();
        server.addAccount("anna", "secret");
        rest = new SapiAuthenticationTest.Session().restProvider(server, "anna", "secret");
        // execute runs the login call right away, before any client is created.
        rest.createAuthenticatedRestService(LoginSapi.class).login().execute();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void acceptingTheTermsIsKeptForTheAccount() {
        TermsAndConditionsClient terms = new TermsAndConditionsClient(rest);
        // A new account has not accepted the terms.
        assertFalse(terms.isTermsAndConditionsAccepted().blockingGet());

        terms.acceptTermsAndConditions().blockingAwait();

        assertTrue(terms.isTermsAndConditionsAccepted().blockingGet());
    }

    @Test
    public void aSavedEmailIsValidatedByTheTokenOfItsMail() {
        UserEmailClient emails = new UserEmailClient(rest);

        Email saved = emails.saveEmail("anna@example.com").blockingGet();
        // A newly saved address stays VALIDATING until its token is confirmed.
        assertEquals(Email.Status.VALIDATING, saved.getStatus());

        // Reads from the server the token that the validation mail would carry.
        String token = server.getEmailValidationToken("anna", "anna@example.com");
        assertEquals(Email.Status.VALID, emails.confirmEmail(token).blockingGet().getStatus());
        // The account's stored list also reports the confirmed address as VALID.
        assertEquals(Email.Status.VALID, emails.getUserEmails().blockingGet().get(0).getStatus());
    }

    @Test
    public void aWrongValidationTokenIsASapiError() {
        try {
            new UserEmailClient(rest).confirmEmail("no-such-token").blockingGet();
            fail();
        } catch (RuntimeException e) {
            // The SAPIException arrives as the cause of the RuntimeException that blockingGet
            // throws, and carries the server's error code.
            assertEquals("PRO-1103", ((SAPIException) e.getCause()).getCode());
        }
    }

    @Test
    public void theMandatoryEmailSettingComesWithTheSystemInformation() {
        // Set on the server before the call, so the setting has to come back inside the system
        // information.
        server.setMandatoryEmail("anna", true);

        assertEquals(Boolean.TRUE, new SystemInformationClient(rest).getSystemInformation().blockingGet().isMandatoryEmail());
    }

    @Test
    public void anUnpaidAccountIsOnTheFreePlan() {
        // No plan was set up for anna, so the subscription reports "free".
        BaseApiWrapper<SubscriptionWrapper> answer = new SubscriptionClient(rest).getSubscription().blockingGet();

        assertEquals("free", answer.getData().getPlan());
    }
}
