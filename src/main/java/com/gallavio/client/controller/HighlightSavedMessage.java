package com.gallavio.client.controller;

import com.gallavio.client.source.Label;
import com.gallavio.util.bus.BusMessage;

/**
 * Tells that a highlight was saved as an album: the output is the album it was saved into.
 */
public class HighlightSavedMessage extends BusMessage {

    private final Label output;

    public HighlightSavedMessage(Label output) {
        this.output = output;
    }

    public Label getOutput() {
        return output;
    }
}
