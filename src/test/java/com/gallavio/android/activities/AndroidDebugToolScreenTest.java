/*
 * Builds the debug tool screen, checks that its first list row reads "Toggle logcat", taps that
 * row and runs the main looper's pending work so the click takes effect. It then looks through the
 * appenders of the app-wide log for an AndroidLogAppender and checks the toast text.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gallavio.androidsync.R;
import com.gallavio.util.AndroidLogAppender;
import com.gallavio.util.Appender;
import com.gallavio.util.Log;
import com.gallavio.util.MultipleAppender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidDebugToolScreenTest {

    /** The first option, "Toggle logcat", adds logcat to the app's log appenders and says so. */
    @Test
    public void tappingToggleLogcatAddsLogcatToTheLog() {
        AndroidDebugToolScreen screen = Robolectric.buildActivity(AndroidDebugToolScreen.class).setup().get();
        ListView options = screen.findViewById(R.id.debug_tool_options);
        assertEquals("Toggle logcat", options.getItemAtPosition(0).toString());

        // performItemClick needs the row view, its position and its id; getChildAt(0) is the first
        // row laid out by setup.
        options.performItemClick(options.getChildAt(0), 0, options.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();

        boolean logcat = false;
        // Log's appender is cast to MultipleAppender; if it is another type, the cast throws and
        // the test fails.
        for (Appender appender : ((MultipleAppender) Log.getAppender()).getAppenders()) {
            logcat |= appender instanceof AndroidLogAppender;
        }
        assertTrue(logcat);
        assertEquals("Logcat enabled", ShadowToast.getTextOfLatestToast());
    }
}
