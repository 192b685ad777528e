package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The login form: user name and password of a basic account on the configured server.
 * <p>
 * Started with AUTO_LOGIN_USERNAME and AUTO_LOGIN_PASSWORD (a sign-up that just made the account),
 * it logs in with them at once.
 */
public class AndroidLoginScreen extends BaseAccountScreenActivity {

    public static final String EXTRA_AUTO_LOGIN_USERNAME = "AUTO_LOGIN_USERNAME";
    public static final String EXTRA_AUTO_LOGIN_PASSWORD = "AUTO_LOGIN_PASSWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_screen);
        initAccountScreen(findViewById(R.id.login_screen_username), findViewById(R.id.login_screen_password),
                savedInstanceState);
        findViewById(R.id.login_screen_login_button).setOnClickListener(v -> login());

        Intent intent = getIntent();
        if (savedInstanceState == null
                && intent.hasExtra(EXTRA_AUTO_LOGIN_USERNAME) && intent.hasExtra(EXTRA_AUTO_LOGIN_PASSWORD)) {
            setUsername(intent.getStringExtra(EXTRA_AUTO_LOGIN_USERNAME));
            setPassword(intent.getStringExtra(EXTRA_AUTO_LOGIN_PASSWORD));
            login();
        }
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.LOGIN_SCREEN_ID;
    }
}
