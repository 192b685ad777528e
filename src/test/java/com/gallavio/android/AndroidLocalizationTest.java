/*
 * Checks AndroidLocalization against the app's string resources: lookups with a tag or suffixes,
 * numbers placed into their text, and messages chosen by error code with an optional context.
 */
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
        assertEquals("Contacts", localization.getLanguageWithTag("permission_name", "contacts"));
        // The suffix has no string of its own, so the lookup falls back to the shorter key. That
        // key's text still holds its unfilled ${EMAIL} placeholder.
        assertEquals("${EMAIL}", localization.getLanguageWithSuffixes("email_validation_message", "unknown_state"));
        assertTrue(localization.isKeyPresent("email_validation_message"));
        assertFalse(localization.isKeyPresent("no_such_key"));
        // A key found nowhere comes back as the key itself, not as null or an empty string.
        assertEquals("no_such_key", localization.getLanguage("no_such_key"));
    }

    @Test
    public void numbersFillTheirPlaceholderAndErrorCodesGiveTheirMessageOrTheGenericOne() {
        assertEquals("3 items", localization.getLanguageWithNumber("shared_link_items_count", 3));
        // The tag picks the contacts variant of the key, and the number fills its placeholder.
        assertEquals("3 items backed up", localization.getLanguageWithNumber("source_is_in_sync", "contacts", 3));

        String generic = "Something went wrong. Try again.";
        // SUB-1002 has no message of its own, with or without a context, so both calls give the
        // generic text. PRO-1101 with the emailvalidation context has its own message.
        assertEquals(generic, localization.getLanguageWithErrorCode("SUB-1002"));
        assertEquals(generic, localization.getLanguageWithErrorCode("SUB-1002", "emailvalidation"));
        assertEquals("That is not a valid e-mail address.", localization.getLanguageWithErrorCode("PRO-1101", "emailvalidation"));
    }
}
