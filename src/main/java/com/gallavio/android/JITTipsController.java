package com.gallavio.android;

import android.view.View;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Just-in-time tips: a short text in a bubble under the control it tells about, shown the moment
 * that control becomes useful.
 */
public class JITTipsController {

    /**
     * A tip closes by itself after this time if the user does not touch the screen first.
     */
    private static final long TIP_TIMEOUT_MILLIS = 5000;

    /**
     * The tip for the view: below it, with the message; any touch closes it, and touches outside
     * the bubble still reach the screen. The id is the one to remove it with.
     */
    public static Tooltip.Builder buildTooltip(View anchor, String message, int tooltipId) {
        return new Tooltip.Builder(tooltipId)
                .anchor(anchor, Tooltip.Gravity.BOTTOM)
                .text(message)
                .closePolicy(new Tooltip.ClosePolicy()
                        .insidePolicy(true, true)
                        .outsidePolicy(true, false), TIP_TIMEOUT_MILLIS)
                .build();
    }
}
