/*
 * Creates one of two captcha clients, both built on the stored rest provider and the endpoint
 * passed in.
 */
package com.gallavio.captcha.sapi;

import com.gallavio.sapi.network.IRestProvider;

public class CaptchaUrlClientFactory {

    private final IRestProvider restProvider;

    public CaptchaUrlClientFactory(IRestProvider restProvider) {
        this.restProvider = restProvider;
    }

    /**
     * Returns a client that runs the pre-V21 captcha request.
     */
    public CaptchaClient getClientForOldCaptcha(String captchaUrl) {
        return new CaptchaUrlClientPreV21(restProvider, captchaUrl);
    }

    public CaptchaClient getClientForNewCaptcha(String captchaUrl) {
        return new CaptchaUrlClientV21(restProvider, captchaUrl);
    }

}
