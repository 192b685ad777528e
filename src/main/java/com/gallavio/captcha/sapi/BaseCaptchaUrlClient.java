/*
 * Turns a captcha response into the captcha image URL for subclasses that differ only in which
 * CaptchaSapi request they execute. The constructor builds captchaSapi for the given endpoint.
 * Each subclass runs its request synchronously and passes the Response to
 * getCaptchaUrlFromResponse. That method checks HTTP status, then a body error, then joins the URL
 * parts, so every failure reaches the caller as a thrown exception.
 */
package com.gallavio.captcha.sapi;

import com.gallavio.captcha.model.CaptchaInfo;
import com.gallavio.captcha.model.NotActiveCaptchaException;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.network.IRestProvider;

import retrofit2.Response;

/**
 * Abstract implementation common to all CaptchaClient classes
 */
abstract class BaseCaptchaUrlClient implements CaptchaClient {

    CaptchaSapi captchaSapi;

    BaseCaptchaUrlClient(IRestProvider restProvider, String captchaEndpoint) {
        captchaSapi = restProvider.createRestService(CaptchaSapi.class, captchaEndpoint);
    }

    protected String getCaptchaUrlFromResponse(Response<BaseApiWrapper<CaptchaWrapper>> response) throws Exception {
        // The HTTP check runs first, so a non-2xx response reports its status code and message,
        // not whatever is in its body.
        checkForHTTPError(response);
        checkForSAPIErrorInResponse(response);

        BaseApiWrapper<CaptchaWrapper> apiWrapper = response.body();

        // Reached only when no error was found; a missing body or missing data still ends in the
        // generic exception.
        if (response.isSuccessful() && apiWrapper != null && apiWrapper.getData() != null) {
            return getCaptchaUrlFromResponse(apiWrapper.getData().getCaptchaInfo());
        } else {
            throw new Exception("Unknown captcha value");
        }
    }

    private void checkForSAPIErrorInResponse(Response<BaseApiWrapper<CaptchaWrapper>> response) throws Exception {
        // A 2xx response can still carry an error object, which is reported through its toString.
        if (response.isSuccessful() && response.body() != null && response.body().getError() != null) {
            throw new Exception("Error getting the captcha url: " + response.body().getError().toString());
        }
    }

    private void checkForHTTPError(Response<BaseApiWrapper<CaptchaWrapper>> response) throws Exception {
        if (!response.isSuccessful()) {
            String errorMessage = response.code() + " " + response.message();
            throw new Exception("Error getting the captcha url: " + errorMessage);
        }
    }

    private String getCaptchaUrlFromResponse(CaptchaInfo captchaInfo) throws NotActiveCaptchaException {
        if (captchaInfo.isActive()) {
            String prefix = captchaInfo.getUrl();
            String suffix = captchaInfo.getFileName();
            // Joins the two parts with no separator, so the URL "p/" and the file name "f.png"
            // give "p/f.png".
            return String.format("%s%s", prefix, suffix);
        } else {
            // An inactive captcha throws this separate exception type rather than the generic
            // Exception used for other failures.
            throw new NotActiveCaptchaException();
        }
    }

    @Override
    public abstract String getCaptchaUrl() throws Exception;
}
