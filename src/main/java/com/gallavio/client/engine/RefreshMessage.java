/*
 * Bus message about one step in refreshing a refreshable plugin. Its code says whether the refresh
 * started, succeeded or failed. A separate flag tells a cancelled refresh apart from other
 * failures.
 */
package com.gallavio.client.engine;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.util.bus.BusMessage;

/**
 * Sent while a refreshable plugin is refreshed. Codes: 0 = started, 1 = succeeded, 2 = failed.
 * A cancelled refresh ends with code 2 and isCancelled() true.
 */
public class RefreshMessage extends BusMessage {

    public static final int STARTED = 0;
    public static final int SUCCEEDED = 1;
    public static final int FAILED = 2;

    private final RefreshablePlugin refreshablePlugin;
    private final int code;
    private final boolean cancelled;

    public RefreshMessage(RefreshablePlugin refreshablePlugin, int code) {
        // This form is for messages about refreshes that were not cancelled, so the flag is false.
        this(refreshablePlugin, code, false);
    }

    public RefreshMessage(RefreshablePlugin refreshablePlugin, int code, boolean cancelled) {
        this.refreshablePlugin = refreshablePlugin;
        this.code = code;
        this.cancelled = cancelled;
    }

    public RefreshablePlugin getRefreshablePlugin() {
        return refreshablePlugin;
    }

    public int getCode() {
        return code;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
