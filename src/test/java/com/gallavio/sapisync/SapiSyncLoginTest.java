/*
 * Tests SapiSyncHandler.login and SubscriptionHandler against a SapiServer, reaching it through
 * ConnectionManager's connection factory. setUp resets the SapiStore singleton and makes an
 * in-memory Configuration pointed at the server. It builds one OkHttp client with the Basic
 * interceptor, which reads credentials from that configuration and keys from SapiStore. It then
 * installs a factory in which all three connection kinds wrap that client in OkHttpAdapter. Tests
 * set credentials with signInAs, call login, and check either the SapiException code or the
 * subscription answers. ConnectionManager and SapiStore are process-wide singletons, so setUp and
 * tearDown reset them to keep one test's state out of the next.
 */
package com.gallavio.sapisync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.http.ConnectionManager;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.http.HttpConnectionFactoryI;
import com.gallavio.platform.DeviceInfo;
import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.sapi.network.AuthenticatedHttpClientProvider;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorFactory;
import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces;
import com.gallavio.sapisync.sapi.CookieProvider;
import com.gallavio.sapisync.sapi.EncryptedCookiePersistor;
import com.gallavio.sapisync.sapi.SapiStore;
import com.gallavio.subscription.model.Plan;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sapiserver.SapiServer;

/**
 * The sign-in of AuthenticationController (SapiSyncHandler.login, then the subscription lookup of
 * a 402) through the SAPI connection of the ConnectionManager: the app's Basic authenticator
 * interceptor and its encrypted cookie store, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SapiSyncLoginTest {

    private SapiServer server;
    private Configuration configuration;

    @Before
    public void setUp() throws Exception {
        server = SapiServer.start();
        server.addAccount("anna", "secret");
        // Clears any validation key left in the singleton by an earlier test, so each test's login
        // starts without a session.
        SapiStore.getInstance().reset();
        configuration = new MemoryConfiguration();
        // getBaseServerAddress, which the interceptor below uses, is read from this configuration.
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.setAuthType(0);
        Context context = RuntimeEnvironment.getApplication();
        // The client shares its credentials provider with the configuration, so signInAs takes
        // effect from the next request. Its key provider delegates to SapiStore, so the
        // interceptor and SapiSyncHandler see the same key. Cookies are kept by a persistent jar
        // over EncryptedCookiePersistor.
        OkHttpClient client = new AuthenticatedHttpClientProvider(
                AuthenticatorInterceptorFactory.createBasicAuthenticatorInterceptor(configuration.getCredentialsProvider(),
                        new AuthenticatorInterceptorInterfaces(configuration::getBaseServerAddress, cause -> { },
                                new AuthenticatorInterceptorInterfaces.ValidationKeyProvider() {
                                    @Override public String getValidationKey() { return SapiStore.getInstance().getValidationKey(); }
                                    @Override public void updateValidationKey(String key) { SapiStore.getInstance().updateValidationKey(key); }
                                }, new SilentLog(), e -> { })),
                "Gallavio/test",
                CookieProvider.from(new PersistentCookieJar(new SetCookieCache(), new EncryptedCookiePersistor(context))),
                new com.gallavio.sapi.network.DeviceInfo("device-1", "Test phone"), null,
                chain -> chain.proceed(chain.request())).getHttpClient();
        // Sync, SAPI and plain connections all share the one client, so they share one interceptor
        // and one cookie jar.
        ConnectionManager.getInstance().setHttpConnectionFactory(new HttpConnectionFactoryI() {
            @Override public HttpConnectionAdapter createHttpConnectionForSapi() { return new OkHttpAdapter(client); }
            @Override public HttpConnectionAdapter createHttpConnectionForSyncML() { return new OkHttpAdapter(client); }
            @Override public HttpConnectionAdapter createNormalHttpConnection() { return new OkHttpAdapter(client); }
        });
    }

    @After
    public void tearDown() {
        // Removes the factory from the singleton so no test sees a client bound to a stopped
        // server.
        ConnectionManager.getInstance().setHttpConnectionFactory(null);
        server.stop();
    }

    private void signInAs(String user, String password) {
        // The third credentials field is left empty, as in the other tests.
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials(user, password, ""));
    }

    /**
     * Returns the code of the SapiException that login throws. fail() itself throws, so return
     * null is there only for the compiler.
     */
    private String loginFailureCode() throws Exception {
        try {
            new SapiSyncHandler(configuration).login();
            fail();
            return null;
        } catch (SapiException e) {
            return e.getCode();
        }
    }

    @Test
    public void theRightPasswordSignsInAndLaterCallsUseTheSession() throws Exception {
        signInAs("anna", "secret");

        new SapiSyncHandler(configuration).login();

        // A successful login leaves the validation key in SapiStore.
        assertNotNull(SapiStore.getInstance().getValidationKey());
        // The plans call is answered on the existing session, and the login count of 1 confirms
        // that no second login was made.
        List<Plan> plans = new SubscriptionHandler(configuration).getAvailableSubscriptionPlans(false);
        assertEquals("NA-000", plans.get(0).getMessagecode());
        assertEquals(1, server.getCallCount("/sapi/login", "login"));
    }

    @Test
    public void aWrongPasswordOrADisabledUserFailWithTheirHttpCodes() throws Exception {
        signInAs("anna", "wrong");
        assertEquals("HTTP-401", loginFailureCode());

        // The second step changes both the credentials and the account, so the 403 reflects the
        // disabled user and not the earlier wrong password.
        signInAs("anna", "secret");
        server.setDisabled("anna", true);
        assertEquals("HTTP-403", loginFailureCode());
    }

    @Test
    public void anAccountThatMustPayGets402AndCanOnlyAskForItsSubscription() throws Exception {
        // Set before sign-in: login then fails with HTTP-402, and only the subscription lookup is
        // expected to work, rejected here with SUB-1002 until the account is paid.
        server.setPaymentRequired("anna", true);
        signInAs("anna", "secret");

        assertEquals("HTTP-402", loginFailureCode());
        try {
            new SubscriptionHandler(configuration).getCurrentSubscriptionInfo();
            fail();
        } catch (SapiException e) {
            assertEquals("SUB-1002", e.getCode());
        }

        // Once paid, a new login succeeds and the subscription reports the status "active".
        server.setPaid("anna", true);
        new SapiSyncHandler(configuration).login();
        assertTrue(new SubscriptionHandler(configuration).getCurrentSubscriptionInfo().hasStatus("active"));
    }

    /** The app's HttpConnectionAdapter contract over an OkHttp client. */
    static class OkHttpAdapter implements HttpConnectionAdapter {
        private final OkHttpClient client;
        private final Map<String, String> headers = new HashMap<>();
        private String url;
        /**
         * GET and POST are constants inherited from HttpConnectionAdapter.
         */
        private String method = GET;
        /**
         * Set by execute and read by every response getter, so those getters need execute to have
         * run first.
         */
        private Response response;

        OkHttpAdapter(OkHttpClient client) { this.client = client; }

        @Override public void open(String url) { this.url = url; }
        @Override public void setRequestHeader(String key, String value) { headers.put(key, value); }
        @Override public void setRequestMethod(String method) { this.method = method; }
        /**
         * A call without a body goes through the streaming form with no source.
         */
        @Override public void execute() throws IOException { execute(null, 0); }
        @Override public void execute(InputStream source, long length) throws IOException {
            // The whole source is read into memory, and the length argument is not used.
            byte[] body = source == null ? new byte[0] : source.readAllBytes();
            Request.Builder request = new Request.Builder().url(url);
            // Header replaces any earlier value of the same name, matching the single value per
            // key in headers.
            headers.forEach(request::header);
            // Only POST attaches the body, typed by the Content-Type header or application/json
            // when there is none.
            if (POST.equals(method)) {
                request.post(RequestBody.create(MediaType.parse(headers.getOrDefault("Content-Type", "application/json")), body));
            }
            // Runs the call synchronously on the calling thread.
            response = client.newCall(request.build()).execute();
        }
        /**
         * File uploads are not supported and throw.
         */
        @Override public void execute(File body, long length, String type, String chunking) { throw new UnsupportedOperationException(); }
        @Override public int getResponseCode() { return response.code(); }
        @Override public String getResponseMessage() { return response.message(); }
        @Override public String getResponseHeader(String key) { return response.header(key); }
        /**
         * The whole body is read into memory. An OkHttp response body can be consumed only once,
         * so call this at most once per execute.
         */
        @Override public InputStream openInputStream() throws IOException { return new ByteArrayInputStream(response.body().bytes()); }
        /**
         * OkHttp returns -1 when the length is unknown.
         */
        @Override public long getResponseLength() { return response.body().contentLength(); }
        /**
         * Cookies live in the client's persistent cookie jar, so the adapter's own cookie hooks do
         * nothing.
         */
        @Override public void resetCookies() { }
        @Override public List<HttpCookie> getCookies(URL uri) { return List.of(); }
        @Override public void cancelOperation() { }
        /**
         * Releases the response only if execute produced one.
         */
        @Override public void close() { if (response != null) response.close(); }
    }

    /**
     * Discards every message the interceptor logs.
     */
    static class SilentLog implements AuthenticatorInterceptorInterfaces.LogProxy {
        @Override public void error(String tag, String message) { }
        @Override public void error(String tag, String message, Throwable ex) { }
        @Override public void info(String tag, String message) { }
        @Override public void debug(String tag, String message) { }
        @Override public void trace(String tag, String message) { }
    }

    /** The app's settings kept in memory. */
    static class MemoryConfiguration extends Configuration {
        /**
         * One map holds every type. A load casts the stored value, so loading a key under a
         * different type from the one it was saved with throws ClassCastException.
         */
        private final Map<String, Object> values = new HashMap<>();

        @Override public void saveStringKey(String key, String value) { values.put(key, value); }
        @Override public String loadStringKey(String key, String d) { return (String) values.getOrDefault(key, d); }
        @Override public void saveIntKey(String key, int value) { values.put(key, value); }
        @Override public int loadIntKey(String key, int d) { return (Integer) values.getOrDefault(key, d); }
        @Override public void saveLongKey(String key, long value) { values.put(key, value); }
        @Override public long loadLongKey(String key, long d) { return (Long) values.getOrDefault(key, d); }
        @Override public void saveBooleanKey(String key, boolean value) { values.put(key, value); }
        @Override public boolean loadBooleanKey(String key, boolean d) { return (Boolean) values.getOrDefault(key, d); }
        @Override public void saveByteArrayKey(String key, byte[] value) { values.put(key, value); }
        @Override public byte[] loadByteArrayKey(String key, byte[] d) { return (byte[]) values.getOrDefault(key, d); }
        /**
         * Values live only in memory, so there is nothing to commit.
         */
        @Override public void commit() { }
        @Override public Context getAppContext() { return RuntimeEnvironment.getApplication(); }
        @Override public DeviceInfo getDeviceInfo() { return null; }
        @Override public String getUserAgent() { return "Gallavio/test"; }
        @Override public File getCacheDir() { return null; }
        @Override protected String getAppVersion() { return "1"; }
        @Override protected String getDefaultSyncUrl() { return null; }
        @Override protected int getDefaultAuthType() { return 0; }
        @Override protected int getDefaultBandwidthSaverStatus() { return 0; }
        @Override protected int getDefaultRoamingSaverStatus() { return 0; }
        @Override protected boolean getDefaultAutomaticImportItemsIntoDigitalLife() { return false; }
        @Override protected boolean getDefaultMyConnectionsCheckBoxEnabled() { return false; }
        @Override protected boolean getDefaultSecureStuffAlertCheckBoxEnabled() { return false; }
        /**
         * The same device id as the DeviceInfo given to the HTTP client.
         */
        @Override protected String createDeviceId() { return "device-1"; }
    }
}
