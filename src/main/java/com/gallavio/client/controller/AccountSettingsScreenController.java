package com.gallavio.client.controller;

import com.gallavio.client.ui.AccountSettingsScreen;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.util.bus.BusMessage;

/**
 * Controller of the account settings screen (personal info and storage tabs).
 */
public class AccountSettingsScreenController {

    /**
     * Sent when the user's profile has changed, so the screen and its tabs show the new data.
     */
    public static class ProfileUpdatedMessage extends BusMessage {
    }

    private final Controller controller;
    private final AccountSettingsScreen screen;
    private final DisplayManager displayManager;

    public AccountSettingsScreenController(Controller controller, AccountSettingsScreen screen) {
        this.controller = controller;
        this.screen = screen;
        this.displayManager = controller.getDisplayManager();
    }

    /**
     * The tabs are the screen's only views and the controller keeps no inner view to step back
     * to, so back always leaves the screen.
     */
    public boolean canNavigateBack() {
        return false;
    }

    public void navigateBack() {
        screen.goBack();
    }

    public void showMessage(String message) {
        displayManager.showMessage(screen, message);
    }
}
