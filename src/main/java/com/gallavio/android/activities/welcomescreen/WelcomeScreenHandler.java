/*
 * Base for the welcome screen handlers. The factory from picks a subclass by the configured
 * authentication type, and each handler keeps its layout id and host activity. handleView runs the
 * disabled and deleted user checks. Subclasses call super.handleView first, so any forced-logout
 * dialog is requested before their buttons are wired.
 */
package com.gallavio.android.activities.welcomescreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gallavio.android.AndroidCustomization;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.AutologoutWarningDisplayer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.ui.Screen;
import com.gallavio.util.Log;

public abstract class WelcomeScreenHandler {

    private final static String TAG_LOG = WelcomeScreenHandler.class.getSimpleName();

    private final int layoutResourceId;
    private final Activity activity;

    /**
     * Factory method to get a specific type of WelcomeScreenHandler (auth type handler).
     * @param activity The activity containing the UI that will be handled.
     */
    public static WelcomeScreenHandler from(Activity activity) {
        Customization customization = new AndroidCustomization(activity.getApplicationContext());
        // Type 1 picks a handler by login screen type, and anything other than SSO or
        // MOBILECONNECT falls back to the generic OAuth2 handler. Any auth type other than 0 or 1
        // throws IllegalStateException.
        switch (customization.getAuthTypeDefault()) {
            // basic authentication
            case 0: {
                return new BasicWelcomeScreenHandler(activity);
            }
            // OAuth2 authentication
            case 1: {
                switch (customization.getOauthLoginScreenType()) {
                    case SSO:
                        return new SSOWelcomeScreenHandler(activity);
                    case MOBILECONNECT:
                        return new MobileConnectWelcomeScreenHandler(activity);
                    default:
                        return new Oauth2WelcomeScreenHandler(activity);
                }
            }
            default:
                throw new IllegalStateException("Invalid auth type: " + customization.getAuthTypeDefault());
        }
    }

    public WelcomeScreenHandler(final int layoutResourceId, Activity activity) {
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
    }

    public int getLayoutResourceId() {
        return layoutResourceId;
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * The host activity must also implement Screen, or this cast throws ClassCastException.
     */
    protected Screen getScreen() {
        return (Screen) activity;
    }

    public void handleView(View view) {
        checkUserDisabledOrDeleted();
    }

    /**
     * Does nothing by default; only the basic handler overrides it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void checkUserDisabledOrDeleted() {
        Configuration configuration =  Controller.getInstance().getConfiguration();
        // The two flags are checked independently, so when both are set both dialogs are
        // requested, the disabled one first.
        if (configuration.getUserDisabledDialog()) {
            Log.trace(TAG_LOG, () -> "Last session encounter an HTTP 403 ERROR, user disabled. Forced " +
                    "logout and dialog shown to user.");
            AutologoutWarningDisplayer.userDisabled(Controller.getInstance(), getScreen());
        }
        if (configuration.getUserDeletedDialog()) {
            Log.trace(TAG_LOG, () -> "Last session encounter a user deleted ERROR. Forced " +
                    "logout and dialog shown to user.");
            AutologoutWarningDisplayer.userDeleted(Controller.getInstance(), getScreen());
        }
    }
}
