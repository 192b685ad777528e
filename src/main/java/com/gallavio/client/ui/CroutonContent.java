package com.gallavio.client.ui;

/**
 * A short message shown at the bottom of a screen, with an optional action. The platform tints it
 * with the app's colour (0 leaves the default).
 */
public class CroutonContent {

    private final String message;
    private final String actionLabel;
    private final Runnable action;
    private int backgroundColor;

    public CroutonContent(String message) {
        this(message, null, null);
    }

    public CroutonContent(String message, String actionLabel, Runnable action) {
        this.message = message;
        this.actionLabel = actionLabel;
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public Runnable getAction() {
        return action;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
