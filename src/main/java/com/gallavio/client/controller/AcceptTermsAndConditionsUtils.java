package com.gallavio.client.controller;

import com.gallavio.sapi.SAPIException;

/**
 * Turns the outcome of an acceptance call into a task result.
 */
public class AcceptTermsAndConditionsUtils {

    private static final String CODE_USER_DELETED = "PAPI-0001";
    private static final String DATA_USER_DELETED = "CBK-0001";

    /**
     * No error means accepted; the server's "account deleted" error (PAPI-0001 with CBK-0001)
     * means the user was deleted; any other error is a failure.
     */
    public static AcceptTermsAndConditionsTaskI.Result buildResultFrom(Throwable error) {
        if (error == null) {
            return AcceptTermsAndConditionsTaskI.Result.ACCEPTED;
        }
        if (error instanceof SAPIException
                && CODE_USER_DELETED.equals(((SAPIException) error).getCode())
                && DATA_USER_DELETED.equals(((SAPIException) error).getData())) {
            return AcceptTermsAndConditionsTaskI.Result.USER_DELETED;
        }
        return AcceptTermsAndConditionsTaskI.Result.FAILED;
    }
}
