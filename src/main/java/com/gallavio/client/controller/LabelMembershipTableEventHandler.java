package com.gallavio.client.controller;

import com.gallavio.client.source.LabelMembershipBusMessage;

/**
 * Tells its listener when the label membership table changes.
 */
public class LabelMembershipTableEventHandler extends TableChangeEventHandler {

    public LabelMembershipTableEventHandler() {
        super(LabelMembershipBusMessage.class);
    }
}
