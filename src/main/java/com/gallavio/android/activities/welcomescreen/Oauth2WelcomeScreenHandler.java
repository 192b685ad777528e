/*
 * Welcome screen handler for plain OAuth2 login. The main button opens the OAuth2 web view screen.
 * When mobile signup is enabled and a signup URL is configured, the secondary text becomes a link
 * that opens that URL in a browser.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gallavio.android.activities.AndroidDisplayManager;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.util.StringUtil;

public class Oauth2WelcomeScreenHandler extends WelcomeScreenHandler {

    private Customization customization;

    public Oauth2WelcomeScreenHandler(Activity activity) {
        super(R.layout.lay_default_welcome_overlay, activity);
        // Read once at construction and reused both for the signup check and for the browser URL.
        customization = Controller.getInstance().getCustomization();
    }

    @Override
    public void handleView(View view) {
        super.handleView(view);

        Button mainActionButton = view.findViewById(R.id.welcomescreen_main_action);
        mainActionButton.setText(R.string.welcomescreen_btnLogin);
        mainActionButton.setOnClickListener(v -> handleLogin(v));

        // Both conditions must hold; if either fails, the secondary text keeps whatever visibility
        // and text the layout gives it.
        if (customization.getMobileSignupEnabled()
                && StringUtil.isNotNullNorEmpty(customization.getSignupBrowserUrlForOAuth())) {

            TextView secondActionTextView = view.findViewById(R.id.welcomescreen_second_action);
            // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpan.
            secondActionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            secondActionTextView.setVisibility(View.VISIBLE);

            String linkText = view.getResources().getString(R.string.welcomescreen_oauth2_signup_button);
            SpannableString spannableString = new SpannableString(linkText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    handleSignup(widget);
                }
            };

            // The span runs from 0 to the full length, so the whole caption is clickable rather
            // than part of it.
            spannableString.setSpan(clickableSpan, 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondActionTextView.setText(spannableString);
        }
    }

    private void handleSignup(View view) {
        // The URL is read again at click time and opened with an ACTION_VIEW intent, which hands
        // it to a browser app outside this one.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(customization.getSignupBrowserUrlForOAuth()));
        getActivity().startActivity(browserIntent);
    }

    private void handleLogin(View view) {
        // Shows the OAuth2 web view screen without hiding the welcome screen.
        AndroidDisplayManager.from(getActivity().getApplicationContext())
                .showScreen(Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID);
    }
}
