/*
 * Static helpers that show a transient message through the display manager of the Controller
 * singleton. The key-based overloads first resolve text from its localization, the int overload
 * through getLanguageWithNumber with the given number, and then hand it to showToastMessage.
 */
package com.gallavio.client.controller;

import com.gallavio.client.ui.DisplayManager;

public class ToastUtils {

    public static void showToastMessageForLocalizationKey(String langKey, int param) {
        Controller controller = Controller.getInstance();

        String message = controller.getLocalization().getLanguageWithNumber(langKey, param);
        showToastMessage(message);
    }

    public static void showToastMessageForLocalizationKey(String langKey) {
        Controller controller = Controller.getInstance();

        String message = controller.getLocalization().getLanguage(langKey);
        showToastMessage(message);
    }

    public static void showToastMessage(String message) {
        Controller controller = Controller.getInstance();
        DisplayManager displayManager = controller.getDisplayManager();
        displayManager.showMessage(message);
    }

}
