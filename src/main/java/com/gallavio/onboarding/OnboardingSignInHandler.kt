/*
 * Routes the onboarding screen to login or sign-up, depending on the customization's default auth
 * type and OAuth screen type. Each path shows a target screen through the display manager and then
 * hides the current activity, which must also be a Screen. For OAuth sign-up without an SSO or
 * MOBILECONNECT screen, an external browser may open instead of the OAuth web view.
 */
package com.gallavio.onboarding

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.gallavio.client.controller.Controller
import com.gallavio.client.customization.Customization
import com.gallavio.client.ui.DisplayManager
import com.gallavio.client.ui.Screen
import com.gallavio.util.StringUtil

class OnboardingSignInHandler(
        private val activity: Activity,
        private val displayManager: DisplayManager = Controller.getInstance().displayManager,
        private val customization: Customization = Controller.getInstance().customization
) {

    /**
     * The cast throws if the activity does not implement Screen, so construction fails before any
     * trigger call.
     */
    private val screen = activity as Screen

    fun triggerLogin() {
        // Values other than 0 and 1 show nothing but still hide the current screen.
        when (customization.authTypeDefault) {
            0 ->
                displayManager.showScreen(Controller.ScreenID.LOGIN_SCREEN_ID)

            1 -> {
                when (customization.oauthLoginScreenType) {
                    Customization.OAuthLoginScreenType.SSO ->
                        displayManager.showScreen(Controller.ScreenID.SSO_LOGIN_SCREEN_ID)

                    Customization.OAuthLoginScreenType.MOBILECONNECT ->
                        displayManager.showScreen(Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN)

                    else ->
                        displayManager.showScreen(Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID)
                }
            }
        }

        displayManager.hideScreen(screen)
    }

    fun triggerSignUp() {
        when (customization.authTypeDefault) {
            0 ->
                displayManager.showScreen(Controller.ScreenID.SIGNUP_SCREEN_ID)

            1 -> {
                when (customization.oauthLoginScreenType) {
                    // These branches hide and return early, so the browser and web view fallback
                    // below is skipped.
                    Customization.OAuthLoginScreenType.SSO -> {
                        displayManager.showScreen(Controller.ScreenID.SSO_LOGIN_SCREEN_ID)
                        displayManager.hideScreen(screen)
                        return
                    }

                    Customization.OAuthLoginScreenType.MOBILECONNECT -> {
                        displayManager.showScreen(Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN)
                        displayManager.hideScreen(screen)
                        return
                    }

                    else -> {
                        // No specific login type we fall back checking the use-cases below
                    }
                }

                val signupBrowserUrlForOAuth = customization.signupBrowserUrlForOAuth
                // The browser opens only when mobile sign-up is enabled and the URL is non-empty;
                // otherwise the OAuth web view is shown, and the screen is hidden afterwards in
                // both cases.
                if (customization.mobileSignupEnabled
                        && StringUtil.isNotNullNorEmpty(signupBrowserUrlForOAuth)
                ) {
                    // Open external browser with sign-up URL
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(signupBrowserUrlForOAuth))
                    activity.startActivity(intent)
                } else {
                    displayManager.showScreen(Controller.ScreenID.OAUTH2_WEBVIEW_SCREEN_ID)
                }
            }
        }

        displayManager.hideScreen(screen)
    }
}
