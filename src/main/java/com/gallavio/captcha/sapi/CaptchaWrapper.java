package com.gallavio.captcha.sapi;

import com.gallavio.captcha.model.CaptchaInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Convenience class used as wrapper for a captcha object send over the network.
 */
public class CaptchaWrapper {

    /**
     * Reads the "captchaurl" key. Despite that name, it holds the whole CaptchaInfo object.
     */
    @SerializedName("captchaurl")
    private CaptchaInfo captchaInfo;

    public CaptchaInfo getCaptchaInfo() {
        return captchaInfo;
    }
}
