/*
 * Carries a label's local id and what happened to it on the bus; both are set once, at
 * construction, and are only read after that.
 */
package com.gallavio.client.source;

import com.gallavio.util.bus.BusMessage;

/**
 * Tells that a label was updated or deleted.
 */
public class LabelsBusMessage extends BusMessage {

    private final long labelId;
    private final Action action;

    public LabelsBusMessage(long labelId, Action action) {
        this.labelId = labelId;
        this.action = action;
    }

    public long getLabelId() {
        return labelId;
    }

    public Action getAction() {
        return action;
    }
}
