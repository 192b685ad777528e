package com.gallavio.client.controller;

/**
 * One choice of a selection dialog: the text shown and what choosing it does.
 */
public class DialogOption {

    private final String description;
    private final Runnable action;

    public DialogOption(String description, Runnable action) {
        this.description = description;
        this.action = action;
    }

    public String getDescription() {
        return description;
    }

    public void onClick() {
        if (action != null) {
            action.run();
        }
    }
}
