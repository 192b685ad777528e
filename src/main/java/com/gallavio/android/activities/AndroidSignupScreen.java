package com.gallavio.android.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.SignupScreen;

/**
 * The sign-up form of the mobile sign-up (opened after the terms are accepted): user name and
 * password, and, when prompted, a captcha image with its answer or the wait for the SMS
 * verification code. The account part is driven by the account screen controller, which logs in
 * with the form's credentials and then goes on in the startup flow; back goes to the welcome or
 * onboarding screen.
 */
public class AndroidSignupScreen extends BaseAccountScreenActivity implements SignupScreen {

    private View credentialsView;
    private View captchaView;
    private ImageView captchaImageView;
    private EditText captchaTokenView;
    private View smsWaitView;
    private View continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signup_screen);
        credentialsView = findViewById(R.id.signup_screen_credentials);
        captchaView = findViewById(R.id.signup_screen_captcha);
        captchaImageView = findViewById(R.id.signup_screen_captcha_image);
        captchaTokenView = findViewById(R.id.signup_screen_captcha_token);
        smsWaitView = findViewById(R.id.signup_screen_sms_wait);
        continueButton = findViewById(R.id.signup_screen_continue_button);
        continueButton.setOnClickListener(v -> login());

        initAccountScreen(findViewById(R.id.signup_screen_username), findViewById(R.id.signup_screen_password),
                savedInstanceState);
    }

    @Override
    public void promptCredentials() {
        show(true, false, false);
    }

    @Override
    public void promptCaptcha() {
        show(false, true, false);
    }

    @Override
    public void promptSmsWait() {
        show(false, false, true);
    }

    private void show(boolean credentials, boolean captcha, boolean smsWait) {
        credentialsView.setVisibility(credentials ? View.VISIBLE : View.GONE);
        captchaView.setVisibility(captcha ? View.VISIBLE : View.GONE);
        smsWaitView.setVisibility(smsWait ? View.VISIBLE : View.GONE);
        continueButton.setVisibility(smsWait ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setCaptchaImage(byte[] image) {
        captchaImageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    @Override
    public String getCaptchaToken() {
        return captchaTokenView.getText().toString();
    }

    @Override
    public void setCaptchaToken(String token) {
        captchaTokenView.setText(token);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SIGNUP_SCREEN_ID;
    }
}
