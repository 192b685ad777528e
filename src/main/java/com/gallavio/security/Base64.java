package com.gallavio.security;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding (RFC 4648 alphabet, with padding), done by android.util.Base64. Decoding skips
 * line breaks.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    /**
     * @param lineSep whether to break the text into lines of 76 characters
     */
    public static String encodeToString(byte[] data, boolean lineSep) {
        return android.util.Base64.encodeToString(data, lineSep ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    /**
     * The decoded bytes as text in the given charset.
     */
    public static String decode(String data, String charset) throws UnsupportedEncodingException {
        return new String(decode(data), charset);
    }
}
