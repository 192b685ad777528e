/*
 * Drives the welcome screen for basic authentication. handleView sets up the main button and an
 * optional login link, depending on whether mobile signup is enabled, and each button then shows
 * another screen through the display manager. After a web view signup, handleActivityResult pulls
 * a username and password out of the returned result and passes them to the login screen for
 * automatic login.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.security.Base64;
import com.gallavio.ui.TextViewUtils;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The welcome screen handler handling the old basic authentication. It shows either
 * the signup button with a login link or the login button.
 */
public class BasicWelcomeScreenHandler extends WelcomeScreenHandler {

    private static final String TAG_LOG = "BasicWelcomeScreenHandler";

    private final DisplayManager displayManager;
    private final Customization customization;

    public BasicWelcomeScreenHandler(Activity activity) {
        super(R.layout.lay_default_welcome_overlay, activity);
        // Both helpers are built from the application context, not the activity. This
        // customization decides the signup route, while handleView reads the signup flag from the
        // Controller's customization.
        this.displayManager = AndroidDisplayManager.from(activity.getApplicationContext());
        this.customization = new AndroidCustomization(activity.getApplicationContext());
    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        // With signup enabled, the main button gets the get-started caption and leads to signup,
        // and the secondary text links to login. Otherwise the main button goes straight to login
        // and the secondary text is hidden.
        if (Controller.getInstance().getCustomization().getMobileSignupEnabled()) {
            Button mainActionButton = view.findViewById(R.id.welcomescreen_main_action);
            mainActionButton.setText(R.string.welcome_screen_get_started_button);
            mainActionButton.setOnClickListener(v -> signupButtonSelected(v));

            final String loginText = getActivity().getResources().getString(R.string.welcomescreen_btnLogin);
            // The ${LOGIN_TEXT} placeholder in the caption is replaced by the login label. The
            // same label is passed to applyLink as the linked text, with loginButtonSelected as
            // its action.
            final String secondActionWithLinkCaptionText = getActivity().getResources()
                    .getString(R.string.welcome_screen_login_link).replace("${LOGIN_TEXT}", loginText);

            TextView secondActionTextView = view.findViewById(R.id.welcomescreen_second_action);
            TextViewUtils.displayLinks(secondActionTextView, TextViewUtils.applyLink(secondActionWithLinkCaptionText,
                    loginText, () -> loginButtonSelected()));
            secondActionTextView.setVisibility(View.VISIBLE);
        } else {
            Button mainActionButton = view.findViewById(R.id.welcomescreen_main_action);
            mainActionButton.setText(R.string.welcomescreen_btnLogin);
            mainActionButton.setOnClickListener(v -> loginButtonSelected());
            TextView secondActionTextView = view.findViewById(R.id.welcomescreen_second_action);
            // INVISIBLE rather than GONE, so the text view still takes up its space in the layout.
            secondActionTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result whose request code is the ordinal of WEB_VIEW_SCREEN_ID is
        // handled. Any other result, or one without a RESULT_TITLE extra, is ignored.
        if (requestCode == Controller.ScreenID.WEB_VIEW_SCREEN_ID.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("RESULT_TITLE")) {
                    String resultTitle = data.getStringExtra("RESULT_TITLE");
                    try {
                        String decoded = Base64.decode(resultTitle, "UTF-8");
                        // The limit of 2 splits only at the first colon, so "user:pa:ss" gives
                        // username "user" and password "pa:ss". Text with no colon gives a single
                        // element, and no login is attempted.
                        String[] val = decoded.split(":", 2);
                        if (val != null && val.length == 2) {
                            String username = val[0];
                            String password = val[1];
                            performAutoLogin(username, password);
                        }
                    } catch (Exception e) {
                        // Any decoding or parsing failure is logged and swallowed, and the welcome
                        // screen stays in place.
                        Log.error(TAG_LOG, "Failed to parse credentials", e);
                    }
                }
            }
        }
    }

    /**
     * Called when the SignUp button is selected. Depending on the client configuration
     * the SignUp is done from within the client or by opening a URL in a browser. In the
     * first case this call will cause the Terms of Service screen to be shown. In the
     * second case a web view browser screen will be displayed.
     */
    private void signupButtonSelected(View v) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "signupButtonSelected");
        }
        // External signup opens the web view from this screen, passing the URL and callback, and
        // leaves this screen shown. In-app signup shows the Terms of Service screen flagged to
        // sign up on accept, then hides this screen.
        if (customization.isSignupFromExternalUrlAvailable()) {
            Map<String, Object> params = new HashMap<>();
            params.put("PARAM_URL", customization.getSignupUrl());
            params.put("PARAM_CALLBACK",
                    customization.getSignupCallback());
            displayManager.showScreenFromParent(Controller.ScreenID.WEB_VIEW_SCREEN_ID, getScreen(), params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("signup_on_accept", true);
            displayManager.showScreen(Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID, params);
            displayManager.hideScreen(getScreen());
        }
    }

    /**
     * Called when the Login button is selected.
     */
    private void loginButtonSelected() {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "loginButtonSelected");
        }
        displayManager.showScreen(Controller.ScreenID.LOGIN_SCREEN_ID);
        displayManager.hideScreen(getScreen());
    }

    /**
     * Pass the credentials obtained from a previous sign up to the login screen and
     * perform the autologin operation there.
     */
    private void performAutoLogin(String username, String password) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "performAutoLogin");
        }
        // The credentials reach the login screen as the AUTO_LOGIN_USERNAME and
        // AUTO_LOGIN_PASSWORD parameters, and this screen is hidden afterwards.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("AUTO_LOGIN_USERNAME", username);
        params.put("AUTO_LOGIN_PASSWORD", password);
        displayManager.showScreen(Controller.ScreenID.LOGIN_SCREEN_ID, params);
        displayManager.hideScreen(getScreen());
    }
}
