/*
 * Welcome screen handler for the Mobile Connect OAuth2 variant: after the shared user checks, it
 * relabels the main button and makes it open the Mobile Connect login screen.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

class MobileConnectWelcomeScreenHandler extends WelcomeScreenHandler {

    public MobileConnectWelcomeScreenHandler(Activity activity) {
        super(R.layout.lay_default_welcome_overlay, activity);
    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        Button mainActionButton = view.findViewById(R.id.welcomescreen_main_action);
        mainActionButton.setText(R.string.welcomescreen_firebase_login_button);
        mainActionButton.setOnClickListener(this::hadleLogin);
    }

    /**
     * Gets the display manager from the clicked view's application context. Unlike the SSO
     * handler, it leaves the welcome screen shown.
     */
    private void hadleLogin(View view) {
        AndroidDisplayManager.from(view.getContext().getApplicationContext())
                .showScreen(Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN);
    }
}
