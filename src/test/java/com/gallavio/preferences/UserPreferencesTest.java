/*
 * UserPreferences values outlive the instance: values put through separate instances are read back
 * through a new one on the same context. A removed key returns the caller's default, here 7.
 */
package com.gallavio.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    @Test
    public void valuesOutliveTheInstanceAndRemovedKeysFallBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        new UserPreferences(context).put("saver", true);
        new UserPreferences(context).put("count", 3);

        UserPreferences preferences = new UserPreferences(context);
        assertEquals(true, preferences.get("saver", false));
        assertEquals(3, preferences.get("count", 0));

        preferences.remove("count");
        assertEquals(7, new UserPreferences(context).get("count", 7));
    }
}
