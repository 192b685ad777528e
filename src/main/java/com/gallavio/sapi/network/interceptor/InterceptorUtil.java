/*
 * Shared helpers for the interceptors: JSON field names, SAPI endpoint names and parameters, a
 * form-style URL encoder, blank-string checks, and host extraction from URLs. The response helpers
 * work as a pipeline: convertResponseToByteArray buffers a body, cloneResponse wraps those bytes
 * in a fresh response, and convertByteResponseToJson parses them, which
 * convertResponseToHttpErrorException reuses to read the server's error code.
 */
package com.gallavio.sapi.network.interceptor;

import com.gallavio.sapi.exceptions.HttpErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class InterceptorUtil {
    static final String HEADER_X_DEVICE_STATUS = "X-device-status";
    static final String UNLINKED_DEVICE_STATUS = "unlinked";
    static final String JSON_FIELD_VALIDATION_KEY = "validationkey";
    static final String JSON_FIELD_ERROR = "error";
    static final String JSON_FIELD_CODE = "code";
    static final String JSON_FIELD_DATA = "data";
    /**
     * AuthenticatorInterceptor treats error.code equal to CODE_PAPI_0001 together with error.data
     * equal to DATA_CBK_0001 as a deleted account and requests a logout.
     */
    static final String CODE_PAPI_0001 = "PAPI-0001";
    static final String DATA_CBK_0001 = "CBK-0001";

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_AUTHORIZATION_OAUTH = "oauth";

    public static final String SAPI_ACTION_LOGIN = "login";
    public static final String SAPI_ACTION_SIGNUP = "signup";
    public static final String SAPI_ACTION_GET = "get";
    public static final String SAPI_NAME_LOGIN = "login";
    public static final String SAPI_NAME_LOGOUT = "logout";
    public static final String SAPI_NAME_SIGNUP = "mobile";
    public static final String SAPI_PARAM_ACTION = "action";
    /**
     * Same literal as JSON_FIELD_VALIDATION_KEY: the key read from a response's data object is
     * sent back under this query parameter name.
     */
    public static final String SAPI_PARAM_VALIDATION_KEY = "validationkey";

    /**
     * Form-style encoding: ASCII letters and digits are kept, a space becomes "+", and every other
     * code point becomes its UTF-8 bytes as lowercase "%xx". For example, "a b/é" gives
     * "a+b%2f%c3%a9". Unlike URLEncoder, '-', '.', '_' and '*' are also escaped. Null input
     * returns null.
     */
    public static String encodeURLString(String s) {

        if (s == null) {
            return null;
        }

        StringBuilder encoded = new StringBuilder();
        try {
            for (int i = 0; i<s.length(); i++) {
                char ch = s.charAt(i);
                if (ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z') {
                    encoded.append((char) ch);
                } else if (ch == ' ') {
                    encoded.append("+");
                } else {
                    // codePointAt reads a whole surrogate pair, and the index skips its second
                    // char, so a character outside the BMP is encoded once as its four UTF-8
                    // bytes.
                    int cp = s.codePointAt(i);
                    i += Character.charCount(cp) - 1;
                    byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                    for (byte b : bytes) {
                        encoded.append("%");
                        // Masking with 0xff turns the signed byte into 0..255, and values up to 15
                        // get a leading zero so each escape has two digits; a tab (0x09) becomes
                        // "%09".
                        if ((b & 0xff) <= 15) {
                            encoded.append("0");
                        }
                        encoded.append(Integer.toHexString(b & 0xff));
                    }
                }
            }
        } catch (Exception e ) {
        }
        return encoded.toString();
    }

    /**
     * String.trim strips chars up to U+0020, so whitespace-only strings count as empty.
     */
    public static boolean isNullOrEmpty(String string) {

        if (string == null) return true;

        String s1 = string.trim();

        return s1.equals("");
    }

    public static boolean isNotNullNorEmpty(String string) {

        return !isNullOrEmpty(string);
    }

    public static String extractAddressFromUrl(String url) {
        int startIndex = 0;

        if (url.startsWith("https://")) {
            startIndex = ("https://").length();
        } else if (url.startsWith("http://")) {
            startIndex = ("http://").length();
        }

        String serverAddress = url;
        String trimmedUrl = serverAddress.substring(startIndex);
        int slashIndex = trimmedUrl.indexOf('/');
        if (slashIndex >= 0) {
            serverAddress = serverAddress.substring(0, slashIndex + startIndex);
        }

        return serverAddress;
    }

    public static String extractAddressFromUrl(String url, String protocol) {
        String serverAddress = url;
        String head = protocol + "://";

        // [protocol]://[server]:[port]/[apicontext]

        if (serverAddress.startsWith(head)) {
            serverAddress = serverAddress.substring(head.length(), serverAddress.length());
        }

        int colonIndex = serverAddress.indexOf(':');
        if (colonIndex >= 0) {
            serverAddress = serverAddress.substring(0, colonIndex);
        }

        int slashIndex = serverAddress.indexOf('/');
        if (slashIndex >= 0) {
            serverAddress = serverAddress.substring(0, slashIndex);
        }

        int questionMarkIndex = serverAddress.indexOf('?');
        if (questionMarkIndex >= 0) {
            serverAddress = serverAddress.substring(0, questionMarkIndex);
        }

        return serverAddress;
    }

    /**
     * The bytes become an in-memory body with the original content type, so the copy can still be
     * read after the network response is closed; null bytes give an empty body.
     */
    static Response cloneResponse(Response response, byte[] responseBytes) {
        if (responseBytes == null) {
            responseBytes = new byte[0];
        }

        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseBytes))
                .build();
    }

    /**
     * Convert the HTTP response to a byte array.
     */
    static byte[] convertResponseToByteArray(Response response) throws IOException {
        // Buffers the whole body. When Content-Length is known and positive, it stops once that
        // many bytes are read or the stream ends. When the length is unknown (-1), it reads to the
        // end of the stream and treats an IOException as that end, keeping what was read. A length
        // of 0 reads nothing. An empty result returns null rather than an empty array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        try {
            InputStream is = response.body().byteStream();
            long contentLength = response.body().contentLength();

            // If the lenght is known, read only until the end, otherwise read
            // until the end of stream (or error)
            if(contentLength > 0){
                byte[] tmpData = new byte[1024];
                int rd = 0;
                do {
                    rd = is.read(tmpData);
                    if(rd!=-1) {
                        baos.write(tmpData, 0, rd);
                    }
                    contentLength -= rd;
                }while (rd != -1 && contentLength > 0);
            }else if(contentLength < 0){
                try {
                    byte[] tmpData = new byte[1024];
                    int rd = 0;
                    do {
                        rd = is.read(tmpData);
                        if(rd!=-1) {
                            baos.write(tmpData, 0, rd);
                        }
                    }while (rd != -1);

                }catch (IOException e){
                    // Normally here the stream is ended, so the body with the data has been correctly loaded.
                    // The problem is that the "Content-Length" header was NOT set into the response HTTP headers
                    // (that's the reason that let the response appear as unknown length).
                    // Probably the response has been sent in chunks and the reading of the chunk stops with
                    // the IOException below.
                } 
            }

            byte[] byteArray = baos.toByteArray();

            if (byteArray.length == 0) {
                baos.close();
                return null;
            }

            baos.close();

            return byteArray;
        }finally {
            baos.close();
        }
    }

    /**
     * Decodes the bytes as UTF-8 and parses a JSON object. Null input, text that is not JSON, or a
     * top-level array all give null instead of an exception.
     */
    static JSONObject convertByteResponseToJson(byte[] byteResponse) {
        JSONObject jsonObject = null;

        if (byteResponse != null) {
            try {
                String stringResponse = new String(byteResponse, StandardCharsets.UTF_8);
                jsonObject = new JSONObject(stringResponse);

            } catch (Exception e) {
                // nothing to do about it. The calling method handles the null result of the json object.
            }
        }
        return jsonObject;
    }

    /**
     * Returns null for any 2xx status. Otherwise the exception carries the status, all headers as
     * a name-to-values map, and error.code from a body such as {"error":{"code":"X"}}. The code is
     * "" when the body is not JSON or has no such field.
     */
    public static HttpErrorException convertResponseToHttpErrorException(Response response,
                                                                         byte[] byteResponse) {
        if (response.isSuccessful()) {
            return null;
        }

        String errorCode = "";

        JSONObject jsonObject = InterceptorUtil.convertByteResponseToJson(byteResponse);
        if(jsonObject != null && jsonObject.has(InterceptorUtil.JSON_FIELD_ERROR)){
            JSONObject errorJson = jsonObject.optJSONObject(InterceptorUtil.JSON_FIELD_ERROR);
            if(errorJson != null){
                errorCode = errorJson.optString(InterceptorUtil.JSON_FIELD_CODE);
            }
        }

        Headers headers = response.headers();
        return new HttpErrorException(response.code(),
                headers != null ? headers.toMultimap() : null, errorCode);
    }

    public static boolean isNull(String s) {
        return s == null;
    }

}
