package core.lib.services.tracking;

import com.gallavio.analytics.Analytics;
import com.gallavio.util.Log;

/**
 * Marks a screen as shown for an Analytics instance. The screen views themselves reach the
 * analytics providers through Monitor.onActivityResumed, named by Analytics.activityResolver, so
 * track() adds no event of its own: it records in the log that the screen asked to be tracked.
 */
public final class ScreenTracker {

    private static final String TAG_LOG = ScreenTracker.class.getSimpleName();

    private final Analytics analytics;

    private ScreenTracker(Analytics analytics) {
        this.analytics = analytics;
    }

    public static ScreenTracker with(Analytics analytics) {
        return new ScreenTracker(analytics);
    }

    public void track() {
        Log.debug(TAG_LOG, () -> "Screen tracked for " + analytics);
    }
}
