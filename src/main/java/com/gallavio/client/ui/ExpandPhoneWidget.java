/*
 * Contract for a phone-space cleanup widget. Its setters show and fill the freeable-space,
 * progress, done and failed states, and it can launch the space update task.
 */
package com.gallavio.client.ui;

public interface ExpandPhoneWidget {

    void setFreeableSpaceMessage(String message);
    void setSpaceComputedVisible(boolean visible);

    void setCleanupPerformedVisible(boolean visible);
    void setCleanupPerformedMessage(String message);
    void setProgressMessage(String message);
    void setProgressVisible(boolean visible);
    void launchUpdateSpaceTask();
    void setCleanupButtonVisible(boolean visible);
    void setCleanupFailedVisible(boolean visible);

    void setExpandPhoneAlertCheckbox(boolean isChecked);    

    Screen getScreen();
}
