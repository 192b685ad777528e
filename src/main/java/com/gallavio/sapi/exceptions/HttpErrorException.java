package com.gallavio.sapi.exceptions;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * An HTTP status the SAPI interceptors have no dedicated exception for. It carries the status
 * code, the response headers and the SAPI error code read from the body ("" when there is none).
 */
public class HttpErrorException extends IOException {

    /**
     * SAPI error codes any call can answer with: the account has no e-mail address although the
     * server makes one mandatory, or the terms and conditions are not accepted.
     */
    public static final String ERROR_CODE_MANDATORY_EMAIL_NOT_SET = "COM-1017";
    public static final String ERROR_CODE_TERMS_AND_CONDITIONS_NOT_ACCEPTED = "COM-1020";

    private final int code;
    private final Map<String, List<String>> headers;
    private final String errorCode;

    public HttpErrorException(int code) {
        this(code, null, "");
    }

    public HttpErrorException(int code, Map<String, List<String>> headers, String errorCode) {
        super("HTTP error " + code + (errorCode != null && errorCode.length() > 0 ? " (" + errorCode + ")" : ""));
        this.code = code;
        this.headers = headers;
        this.errorCode = errorCode;
    }

    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public boolean isMandatoryEMailNotSetError() {
        return ERROR_CODE_MANDATORY_EMAIL_NOT_SET.equals(errorCode);
    }

    public boolean isMandatoryTermsAndConditionNotAcceptedError() {
        return ERROR_CODE_TERMS_AND_CONDITIONS_NOT_ACCEPTED.equals(errorCode);
    }
}
