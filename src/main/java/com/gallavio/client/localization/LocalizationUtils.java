package com.gallavio.client.localization;

import com.gallavio.sapisync.SapiException;

/**
 * Texts built from localized messages: a message with the app's name filled in, and the message
 * for the error a call ended with.
 */
public class LocalizationUtils {

    private static final String APP_NAME_PLACEHOLDER = "${APP_NAME}";

    public static String getMessageWithAppName(Localization localization, String key) {
        return localization.getLanguage(key).replace(APP_NAME_PLACEHOLDER, localization.getLanguage("app_name"));
    }

    /**
     * The message of a SAPI error code (its "-" written "_", as resource names are, e.g.
     * "HTTP-401" reads user_message_for_error__HTTP_401), else the generic error message.
     */
    public static String getMessageFromException(Exception e, Localization localization) {
        String code = e instanceof SapiException ? ((SapiException) e).getCode() : SapiException.UNKNOWN;
        return localization.getLanguageWithErrorCode(code.replace('-', '_'));
    }
}
