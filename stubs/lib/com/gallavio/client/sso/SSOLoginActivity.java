/*
 * Stand-in for the SSO sign-in module's login screen (SSO_LOGIN_SCREEN_ID), which ships apart from
 * the app and is not in the first commit; sign-in services are not rebuilt. It hands the user to
 * the app's own sign-in form (LOGIN_SCREEN_ID), so the SSO flow the welcome, onboarding and
 * logout handlers start signs in as the others do, against the server the app is pointed at.
 */
package com.gallavio.client.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallavio.client.controller.Controller;

public class SSOLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Controller.getInstance().getActivityClassProvider()
                .getScreenClass(Controller.ScreenID.LOGIN_SCREEN_ID)));
        finish();
    }
}
