package com.gallavio.captcha.model;

/**
 * The server has captcha turned off for sign-up.
 */
public class NotActiveCaptchaException extends Exception {

    public NotActiveCaptchaException() {
        super("Captcha is not active");
    }
}
