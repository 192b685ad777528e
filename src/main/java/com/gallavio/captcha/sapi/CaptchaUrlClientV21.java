/*
 * Captcha client that runs the getCaptchaUrl request synchronously and leaves response checks and
 * URL assembly to BaseCaptchaUrlClient.
 */
package com.gallavio.captcha.sapi;

import com.gallavio.sapi.network.IRestProvider;

public class CaptchaUrlClientV21 extends BaseCaptchaUrlClient {

    public CaptchaUrlClientV21(IRestProvider restProvider, String captchaEndpoint) {
        super(restProvider, captchaEndpoint);
    }

    @Override
    public String getCaptchaUrl() throws Exception {
        return getCaptchaUrlFromResponse(captchaSapi.getCaptchaUrl().execute());
    }
}
