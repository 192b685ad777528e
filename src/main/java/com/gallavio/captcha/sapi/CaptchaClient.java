/*
 * Supplies a captcha URL and signals every failure by throwing an exception.
 */
package com.gallavio.captcha.sapi;

public interface CaptchaClient {
    String getCaptchaUrl() throws Exception;
}
