/*
 * Tests sign-in through a REST provider whose OkHttp client carries the Basic authenticator
 * interceptor, against a SapiServer started for each test with the account anna/secret. Each test
 * builds a provider with Session.restProvider and logs in through LoginSapi. Some tests then
 * change the account on the server (expired sessions, disabled, deleted) and make a profile call.
 * The checks cover the validation key held by Session, the number of login calls the server
 * counted, and the logout causes the interceptor reported. JUnit makes a new instance for each
 * test method, so the Session key and logout list start empty every time.
 */
package com.gallavio.sapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallavio.login.sapi.LoginSapi;
import com.gallavio.profile.model.UserProfile;
import com.gallavio.profile.sapi.ProfileClient;
import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.sapi.auth.BasicCredentialsProvider;
import com.gallavio.sapi.exceptions.NotAuthorizedCallException;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorFactory;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces.LogoutHandler.Cause;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sapiserver.SapiServer;

/**
 * Sign-in through the app's Basic authenticator interceptor and REST providers, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SapiAuthenticationTest {

    /**
     * Session is both the interceptor's validation-key store and its log, and the log methods
     * discard everything.
     */
    public static class Session implements AuthenticatorInterceptorInterfaces.ValidationKeyProvider, AuthenticatorInterceptorInterfaces.LogProxy {
        /**
         * Volatile because the interceptor may write the key on a network thread while the test
         * thread reads it in its asserts.
         */
        volatile String validationKey;
        /**
         * A copy-on-write list lets the interceptor append from another thread while the test
         * reads it. The tests compare it with List.of, so both the order and the number of causes
         * count.
         */
        final List<Cause> logouts = new CopyOnWriteArrayList<>();

        @Override public String getValidationKey() { return validationKey; }
        @Override public void updateValidationKey(String key) { validationKey = key; }
        @Override public void error(String tag, String message) { }
        @Override public void error(String tag, String message, Throwable ex) { }
        @Override public void info(String tag, String message) { }
        @Override public void debug(String tag, String message) { }
        @Override public void trace(String tag, String message) { }

        /** The app's REST provider, signed in as user with password. */
        public IAuthenticatedRestProvider restProvider(SapiServer server, String user, String password) {
            // The base URL is a method reference, so it is read from the server whenever the
            // interceptor asks. Logout causes go into logouts, Session serves as key provider and
            // log, and the last handler does nothing.
            AuthenticatorInterceptorInterfaces interfaces = new AuthenticatorInterceptorInterfaces(
                    server::getBaseUrl, logouts::add, this, this, e -> { });
            // The client gets the Basic interceptor over user, password and an empty third field,
            // no cookies, a fixed device, and a last interceptor that just passes each request on
            // unchanged.
            AuthenticatedHttpClientProvider httpClientProvider = new AuthenticatedHttpClientProvider(
                    AuthenticatorInterceptorFactory.createBasicAuthenticatorInterceptor(
                            new BasicCredentialsProvider(new BasicCredentials(user, password, "")), interfaces),
                    "Gallavio/test", new CookieProviderNoCookies(), new DeviceInfo("device-1", "Test phone"), null,
                    chain -> chain.proceed(chain.request()));
            return new AuthenticatedRestProvider(server::getBaseUrl, httpClientProvider);
        }
    }

    private SapiServer server;
    /**
     * The same Session is used by every provider this test builds, so they all share one key and
     * one logout list.
     */
    private final Session session = new Session();

    @Before
    public void setUp() throws Exception {
        server = SapiServer.start();
        server.addAccount("anna", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginWithTheRightPasswordKeepsTheValidationKey() throws Exception {
        IAuthenticatedRestProvider rest = session.restProvider(server, "anna", "secret");

        // The interceptor stores the key from a successful login through updateValidationKey,
        // which the next assert checks.
        assertTrue(rest.createAuthenticatedRestService(LoginSapi.class).login().execute().isSuccessful());

        assertNotNull(session.validationKey);
        // Only one login is counted after this call, so the profile request went out on the stored
        // key and did not log in again.
        UserProfile profile = new ProfileClient(rest).getUserProfile().blockingGet();
        assertEquals("anna", profile.getGeneric().getUserid());
        assertEquals(1, server.getCallCount("/sapi/login", "login"));
    }

    @Test
    public void wrongPasswordIsNotAuthorizedAndAsksForLogout() throws Exception {
        IAuthenticatedRestProvider rest = session.restProvider(server, "anna", "wrong");

        try {
            // The failure surfaces as an exception thrown from execute(), not as an unsuccessful
            // response. fail() is reached only if nothing is thrown.
            rest.createAuthenticatedRestService(LoginSapi.class).login().execute();
            fail();
        } catch (NotAuthorizedCallException e) {
            assertEquals(NotAuthorizedCallException.NotAuthorizedReason.UNKNOWN, e.getReason());
        }
        // Exactly one logout, caused by InvalidCredentials, is expected for a rejected password.
        assertEquals(List.of(Cause.InvalidCredentials), session.logouts);
    }

    @Test
    public void anExpiredSessionIsRenewedByOneLoginAndTheCallRetried() throws Exception {
        IAuthenticatedRestProvider rest = session.restProvider(server, "anna", "secret");
        rest.createAuthenticatedRestService(LoginSapi.class).login().execute();
        String firstKey = session.validationKey;
        // After this call the server rejects the first key, so the profile call below must trigger
        // a renewal. That gives 2 logins (the first plus one renewal) and a different key.
        server.expireSessions();

        UserProfile profile = new ProfileClient(rest).getUserProfile().blockingGet();

        assertEquals("anna", profile.getGeneric().getUserid());
        assertEquals(2, server.getCallCount("/sapi/login", "login"));
        assertTrue(!firstKey.equals(session.validationKey));
    }

    @Test
    public void aDisabledUserIsNotLoggedInAgain() throws Exception {
        IAuthenticatedRestProvider rest = session.restProvider(server, "anna", "secret");
        rest.createAuthenticatedRestService(LoginSapi.class).login().execute();
        server.setDisabled("anna", true);

        try {
            // blockingGet delivers the error wrapped in a RuntimeException, so the reason is read
            // from its cause.
            new ProfileClient(rest).getUserProfile().blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertEquals(NotAuthorizedCallException.NotAuthorizedReason.DISABLED_USER,
                    ((NotAuthorizedCallException) e.getCause()).getReason());
        }
        // The count stays at 1, so a disabled user does not cause another login attempt.
        assertEquals(1, server.getCallCount("/sapi/login", "login"));
    }

    @Test
    public void aDeletedAccountAsksForLogout() throws Exception {
        IAuthenticatedRestProvider rest = session.restProvider(server, "anna", "secret");
        rest.createAuthenticatedRestService(LoginSapi.class).login().execute();
        server.setDeleted("anna", true);

        try {
            new ProfileClient(rest).getUserProfile().blockingGet();
            fail();
        } catch (RuntimeException expected) {
            // the answer is the SAPI error PAPI-0001
        }
        // The profile call fails, and the interceptor reports exactly one logout, caused by
        // UserDeleted.
        assertEquals(List.of(Cause.UserDeleted), session.logouts);
    }
}
