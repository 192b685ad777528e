/*
 * Connects CustomEventTracker to the ENTER_TOOL event; EventAccessorRegistry maps the tracker
 * class to this handler. Both the interface callback a(CustomEventTracker) and add() call
 * trackToolOpen with the object that a(UiState.class) returns. add() does so only when c_3 already
 * holds the event name.
 */
package com.gallavio.photoedit;

import ly.img.android.events.$EventCall_UiStateMenu_ENTER_TOOL;
import ly.img.android.pesdk.ui.model.state.UiState;

/**
 * Forwards the UiStateMenu.ENTER_TOOL event to {@link CustomEventTracker}.
 */
@Deprecated
public class EnterToolEventHandler extends ly.img.android.pesdk.backend.model.state.manager.a
        implements $EventCall_UiStateMenu_ENTER_TOOL.Synchrony<CustomEventTracker> {

    /**
     * These are static arrays that a() and b() return on every call, shared by all instances
     * rather than copied.
     */
    private static final String[] enterToolEvents = new String[]{
        "UiStateMenu.ENTER_TOOL"
    };
    private static final String[] noEvents = new String[0];

    @Override
    public synchronized void add(Object stateSource) {
        CustomEventTracker tracker = (CustomEventTracker) stateSource;
        super.add(tracker);
        if (c_3.contains("UiStateMenu.ENTER_TOOL")) {
            tracker.trackToolOpen(a(UiState.class));
        }
    }

    @Override
    public String[] b() {
        return noEvents;
    }

    @Override
    public String[] a() {
        return enterToolEvents;
    }

    @Override
    public void a(CustomEventTracker eventTracker) {
        eventTracker.trackToolOpen(a(UiState.class));
    }
}
