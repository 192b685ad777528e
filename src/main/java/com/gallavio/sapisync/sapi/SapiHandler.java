package com.gallavio.sapisync.sapi;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.http.ConnectionManager;
import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.sapi.exceptions.HttpErrorException;
import com.gallavio.sapi.exceptions.NotAuthorizedCallException;
import com.gallavio.sapi.exceptions.PaymentRequiredException;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;

/**
 * Makes one JSON SAPI call: {server}/sapi/{name}?action={action}, over the SAPI connection of the
 * ConnectionManager (the authenticated OkHttp client, whose interceptor adds the credentials and
 * the validation key). The answer is returned as JSON, a SAPI "error" object included; an HTTP
 * failure is thrown as a SapiException with the code "HTTP-" and the status, while a call the
 * server does not support stays a NotSupportedCallException.
 */
public class SapiHandler {

    private static final String TAG_LOG = SapiHandler.class.getSimpleName();

    private final Configuration configuration;

    /**
     * The credentials reach the server through the SAPI connection's authenticator interceptor,
     * which was built with the same provider.
     */
    public SapiHandler(Configuration configuration, CredentialsProvider credentialsProvider) {
        this.configuration = configuration;
    }

    /**
     * @param name the SAPI name, e.g. "profile/properties"
     * @param action the action parameter, e.g. "get"
     * @param params further query parameters, each "name=value" (already encoded); may be null
     * @param headers further request headers; may be null
     * @param request the JSON body; null sends none
     * @param method "GET" or "POST"
     */
    public JSONObject query(String name, String action, Vector<String> params, Map<String, String> headers,
                            JSONObject request, String method) throws SapiException, IOException, JSONException {
        String url = createUrl(name, action, params);
        HttpConnectionAdapter connection = ConnectionManager.getInstance().openHttpConnectionForSapi(url);
        if (connection == null) {
            throw new IOException("No SAPI connection available");
        }
        try {
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestHeader(header.getKey(), header.getValue());
                }
            }
            if (request != null) {
                byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestHeader("Content-Type", "application/json; charset=utf-8");
                connection.execute(new ByteArrayInputStream(body), body.length);
            } else {
                connection.execute();
            }

            int status = connection.getResponseCode();
            String text = read(connection.openInputStream());
            if (status >= 400) {
                Log.error(TAG_LOG, "SAPI " + name + "?action=" + action + " answered " + status);
                throw SapiResultError.fromHttpStatus(status).toSapiException();
            }
            return text.length() == 0 ? new JSONObject() : new JSONObject(text);
        } catch (PaymentRequiredException e) {
            throw new SapiException(SapiResultError.HTTP_PREFIX + HttpConnectionAdapter.HTTP_PAYMENT_REQUIRED, e.getMessage(), e);
        } catch (NotAuthorizedCallException e) {
            int status = e.getReason() == NotAuthorizedCallException.NotAuthorizedReason.DISABLED_USER
                    ? HttpConnectionAdapter.HTTP_FORBIDDEN : HttpConnectionAdapter.HTTP_UNAUTHORIZED;
            throw new SapiException(SapiResultError.HTTP_PREFIX + status, e.getMessage(), e);
        } catch (HttpErrorException e) {
            throw new SapiException(SapiResultError.HTTP_PREFIX + e.getCode(), e.getMessage(), e);
        } finally {
            connection.close();
        }
    }

    private String createUrl(String name, String action, Vector<String> params) {
        StringBuilder url = new StringBuilder(configuration.getBaseServerAddress())
                .append("/sapi/").append(name)
                .append("?action=").append(action);
        if (params != null) {
            for (String param : params) {
                url.append('&').append(param);
            }
        }
        return url.toString();
    }

    private static String read(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
    }
}
