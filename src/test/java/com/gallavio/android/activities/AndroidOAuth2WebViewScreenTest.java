package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidOAuth2WebViewScreenTest {

    /**
     * A fresh install has no OAuth2 tokens, so the screen starts the login at once and builds the
     * authorization URL, which stops at the hidden client id: this build decodes no key.
     */
    @Test
    public void openingTheScreenStopsAtTheHiddenClientId() {
        try {
            Robolectric.buildActivity(AndroidOAuth2WebViewScreen.class).setup();
            fail("the authorization URL was built without the client id");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (!(cause instanceof IllegalArgumentException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("Invalid OAuth2 client id", cause.getMessage());
        }
    }
}
