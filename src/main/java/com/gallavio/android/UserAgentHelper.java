package com.gallavio.android;

/**
 * User agents for the app's web views.
 */
public class UserAgentHelper {

    /**
     * The web view's user agent without its " Mobile" token, so pages serve their tablet
     * (desktop-width) layout: "... Chrome/120.0 Mobile Safari/537.36" gives "... Chrome/120.0 Safari/537.36".
     */
    public static String getTabletUserAgent(String userAgent) {
        return userAgent.replace(" Mobile", "");
    }
}
