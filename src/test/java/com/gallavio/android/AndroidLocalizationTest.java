package com.gallavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallavio.client.localization.Localization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidLocalizationTest {

    private final Localization localization = new AndroidLocalization(RuntimeEnvironment.getApplication());

    @Test
    public void suffixedKeysFallBackToShorterKeysAndAKeyFoundNowhereIsShownAsItIs() {
        // db_directory is an (empty) string resource; db_directory_gallery is not.
        assertTrue(localization.isKeyPresent("db_directory"));
        assertFalse(localization.isKeyPresent("db_directory_gallery"));
        assertEquals("", localization.getLanguageWithSuffixes("db", "directory", "gallery"));
        assertEquals("", localization.getLanguageWithSource("db_directory", "gallery"));

        assertEquals("no_such_key", localization.getLanguage("no_such_key"));
        assertEquals("no_such_key", localization.getLanguageWithNumber("no_such_key", 3));
    }

    @Test
    public void anUnknownErrorCodeFallsBackToTheGenericErrorMessage() {
        assertEquals("user_message_for_error__generic", localization.getLanguageWithErrorCode("SUB-1002"));
        assertEquals("user_message_for_error__generic", localization.getLanguageWithErrorCode("SUB-1002", "email"));
    }
}
