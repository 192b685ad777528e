/*
 * Welcome screen handler for SSO login: the main button, if the layout has one, opens the SSO
 * login screen and then hides the welcome screen.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DisplayManager;

public class SSOWelcomeScreenHandler extends WelcomeScreenHandler {
    public SSOWelcomeScreenHandler(Activity activity) {
        super(R.layout.lay_default_welcome_overlay, activity);
    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        Button mainActionButton = view.findViewById(R.id.welcomescreen_main_action);
        // Because of this null check, a layout without the button only gets the shared user
        // checks.
        if (mainActionButton != null) {
            mainActionButton.setOnClickListener(v -> handleLogin(v));
            mainActionButton.setText(R.string.welcomescreen_sso_login_button);
        }
    }

    private void handleLogin(View view) {
        DisplayManager displayManager =
                AndroidDisplayManager.from(getActivity().getApplicationContext());
        displayManager.showScreen(Controller.ScreenID.SSO_LOGIN_SCREEN_ID);
        // This screen is hidden only after the SSO screen has been asked to show.
        displayManager.hideScreen(getScreen());
    }

}
