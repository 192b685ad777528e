package com.gallavio.client.controller;

import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.PlatformFactory;

/**
 * The common questions and notices that controllers put in front of the user.
 */
public class DialogController {

    private final DisplayManager displayManager;
    private final Controller controller;

    public DialogController(DisplayManager displayManager, Controller controller) {
        this.displayManager = displayManager;
        this.controller = controller;
    }

    /**
     * A message with a single OK button.
     */
    public void showOkDialog(Screen screen, String message) {
        PlatformFactory.getDialogManager().showAlertDialog(screen, null, message,
                controller.getLocalization().getLanguage("dialog_ok"));
    }

    /**
     * A question with two answers, each running its own action.
     */
    public void askTwoAnswersQuestion(Screen screen, String message,
                                      Runnable onFirstAnswer, String firstAnswer,
                                      Runnable onSecondAnswer, String secondAnswer) {
        displayManager.askGeneralTwoAnswersQuestion(screen, message, onFirstAnswer, firstAnswer,
                onSecondAnswer, secondAnswer, 0);
    }
}
