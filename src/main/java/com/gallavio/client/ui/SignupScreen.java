package com.gallavio.client.ui;

/**
 * This screen allows the user to insert his credentials to create a new account.
 * No previous account must exist in order to perform the account creation.
 *
 */
public interface SignupScreen extends AccountScreen {

    /**
     * Requests the user to provide his account username and password
     */
    void promptCredentials();

    /**
     * Prompt the user to enter the captcha code.
     */
    void promptCaptcha();

    /**
     * Prompt the user to wait the sms verification code.
     */
    void promptSmsWait();

    /**
     * Sets the captcha image to display on the screen.
     * @param image the captcha image
     */
    void setCaptchaImage(byte[] image);

    /**
     * Gets the captcha answer token entered by the user
     * @return the the captcha answer token
     */
    String getCaptchaToken();

    /**
     * Sets the captcha answer token.
     * @param token the captcha token
     */
    void setCaptchaToken(String token);

}
