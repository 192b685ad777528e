/*
 * Captcha client that runs the getCaptchaUrlPreV21 request synchronously and leaves response
 * checks and URL assembly to BaseCaptchaUrlClient.
 */
package com.gallavio.captcha.sapi;

import com.gallavio.sapi.network.IRestProvider;

public class CaptchaUrlClientPreV21 extends BaseCaptchaUrlClient {

    public CaptchaUrlClientPreV21(IRestProvider restProvider, String captchaEndpoint) {
        super(restProvider, captchaEndpoint);
    }

    @Override
    public String getCaptchaUrl() throws Exception {
        return getCaptchaUrlFromResponse(captchaSapi.getCaptchaUrlPreV21().execute());
    }
}
