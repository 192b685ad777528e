package com.gallavio.client.ui;

import android.app.Activity;
import android.os.Bundle;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.DialogOption;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.controller.NotificationData;
import com.gallavio.client.controller.PreviewerOption;
import com.gallavio.client.controller.QueryResultProvider;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DisplayManager {

    String PARENT_VIEW_PARAM = "PARENT_VIEW_PARAM";

    /**
     * ITEM_ID_PARAM's value is "id", not its own name. Any code reading this parameter must use
     * the same key.
     */
    String ITEM_ID_PARAM = "id";
    String SERVICE_NAME_PARAM = "SERVICE_NAME_PARAM";
    String REFRESHABLE_PLUGIN_ID_PARAM = "REFRESHABLE_PLUGIN_ID_PARAM";
    String OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM = "OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM";

    /**
     * Keys for extras that describe a label, used where a screen or notification is opened for a
     * label.
     */
    String EXTRA_LABEL_ID = "EXTRA_LABEL_ID";
    String EXTRA_LABEL_ORIGIN = "EXTRA_LABEL_ORIGIN";
    String EXTRA_LABEL_NAME = "EXTRA_LABEL_NAME";
    String EXTRA_LABEL_NOTIFICATION_TYPE = "EXTRA_LABEL_NOTIFICATION_TYPE";

    public void enableNotifications();
    public void disableNotifications();

    public void showScreen(Controller.ScreenID screenID);

    /**
     * Interface to listener for clicks to multiple selection (with checkboxes) dialogs.
     */
    public interface MultipleSelectionClickListener {

        /**
         * Called when an element is clicked on on the list.
         *
         * @param clickedItem the item clicked. It is the item passed in the original dialog.
         * @param index the item position in the list
         * @param checked true if the item was selected, false if it was unselected
         */
        void onSelectionClick(Object clickedItem, int index, boolean checked);

        /**
         * Called when the positive button is clicked on.
         *
         * @param selectedItem the item selected in the original list or null if the
         *        multiplechoiceselection has not be called yet (at least a single time)
         */
        void onPositiveButtonClick(Object selectedItem);

        /**
         * Called when the negative button is clicked on.
         *
         * @param selectedItem the item selected in the original list or null if the
         *        multiplechoiceselection has not be called yet (at least a single time)
         */
        void onNegativeButtonClick(Object selectedItem);
    }

    /**
     * The params map is keyed by the _PARAM and EXTRA_ constants above.
     */
    public void showActivityFromParent(Controller.ScreenID screenID, Activity parentActivity, Map<String, Object> params);

    public void showScreen(Controller.ScreenID screenID, Bundle arguments);
    public void showScreen(Controller.ScreenID screenID, boolean finishCurrent);
    public void showScreen(Controller.ScreenID screenID, String title, Set<String> selection);
    public void showScreen(Controller.ScreenID screenID, String title, Set<String> selection, boolean isLabeling);
    public void showScreen(Controller.ScreenID screenID, Hashtable<String, String> params);
    public void showScreen(Controller.ScreenID screenID, Map<String, Object> params);
    public void showScreen(Controller.ScreenID screenID, Map<String, Object> params, boolean canFinish);
    public void showScreen(Controller.ScreenID screenId, RefreshablePlugin refreshablePlugin);
    public void showScreen(Controller.ScreenID screenId, RefreshablePlugin refreshablePlugin, Map<String, Object> params);
    public void showScreen(Class<? extends Screen> screenClass, Bundle arguments);
    public void showScreen(Class<? extends Screen> screenClass, Bundle arguments, boolean canFinish);

    public void showScreenFromParent(Controller.ScreenID screenID, RefreshablePlugin refreshablePlugin, Screen parent);
    public void showScreenFromParent(Controller.ScreenID screenID, Screen parent, Map<String, Object> params);
    /**
     * requestCode is returned with the result so the caller can tell which request finished. The
     * overloads differ only in whether a Widget or a Screen receives it.
     */
    public void showScreenForResult(Controller.ScreenID screenId, Map<String, Object> args, int requestCode, Widget callerWidget);
    public void showScreenForResult(Controller.ScreenID screenId, Map<String, Object> args, int requestCode, Screen screenParent);
    /**
     * Same as showScreenForResult, with a Runnable also passed to the shown screen.
     */
    public void showScreenForRunnable(Controller.ScreenID screenId, Map<String, Object> params, int requestCode, Screen screenParent, Runnable runnable);

    public void showScreen(List<Controller.ScreenID> screenIDs);

    void showSearchScreen(Activity parent, RefreshablePlugin refreshablePlugin, String query);

    void hideScreen(Screen media);

    public void showMessage(String msg);
    public void showMessage(Screen dialogParentScreen, String msg);

    public void showSnackBar(Activity parent, String message, String action, Runnable listener, Runnable dismissListener);
    public void showSnackBar(Screen parent, String message, String action, Runnable listener, Runnable dismissListener);


    /**
     * The returned int identifies the dialog. Pass it to dismissProgressDialog with the same
     * Activity or Screen.
     */
    public int showProgressDialog(Activity activity, String text);
    public int showProgressDialog(Screen parentScreen, String text);
    /**
     * cancelRunnable lets the caller react when the progress dialog is cancelled.
     */
    public int showProgressDialog(Screen parentScreen, String text, Runnable cancelRunnable);
    public void dismissProgressDialog (Activity activity, int dialogId);
    public void dismissProgressDialog (Screen screen, int dialogId);
    public void dismissSelectionDialog (Screen screen, int dialogId);
    /**
     * The returned int identifies the dialog that is shown.
     */
    public int askYesNoQuestion(Screen dialogParentScreen, String msg, Runnable onAccept, Runnable onReject, String approveButtonLabel, long delay);
    public int askYesNoQuestion(Screen dialogParentScreen, String msg, Runnable onAccept, Runnable onReject, long delay);
    public int askYesNoQuestion(Activity activity, String title, String msg, Runnable onYes, String yesButtonLabel, Runnable onNo, long delay);
    public int askOkCancelQuestion(final Screen dialogParentScreen, final String msg, Runnable onOk, Runnable onCancel, long delay);
    public int askGeneralTwoAnswersQuestion(final Screen dialogParentScreen, final String msg,
            final Runnable onFirstAnswer, final String firstAnswer,
            final Runnable onSecondAnswer,  final String secondAnswer, final long delay);
    public int askGeneralTwoAnswersQuestion(final Screen dialogParentScreen, final String msg,
            final Runnable onFirstAnswer, final String firstAnswer,
            final Runnable onSecondAnswer,  final String secondAnswer,
            final String title, final long delay);
    /**
     * These overloads add a third answer, and the last one also adds a title.
     */
    public int askGeneralTwoAnswersQuestion(final Screen dialogParentScreen, final String msg,
            final Runnable onFirstAnswer, final String firstAnswer,
            final Runnable onSecondAnswer,  final String secondAnswer,
            final Runnable onThirdAnswer, final String thirdAnswer, final long delay);
    public int askGeneralTwoAnswersQuestion(final Screen dialogParentScreen, final String msg,
            final Runnable onFirstAnswer, final String firstAnswer,
            final Runnable onSecondAnswer,  final String secondAnswer,
            final Runnable onThirdAnswer, final String thirdAnswer,
            final String title, final long delay);

    /**
     * Prompt a multiple choice selection to the user. The screen is blocked until the user makes
     * a selection.
     *
     * @param title the prompt title
     * @param items the selectable items - an array of strings
     * @param checkedItems the already selected items
     * @param itemClickListener will be called also when an item is removed. The item index paramater is relative to the
     *        items array passed in.
     */
    public int promptMultiChoiceSelection(Screen screen, String title,
            String okLabel, String cancelLabel, String[] items, boolean[] checkedItems,
            MultipleSelectionClickListener itemClickListener);

    /**
     * Prompt a selection to the user. The screen is blocked until the user makes
     * a selection.
     *
     * @param dialogParentScreen the parent screen
     * @param title the prompt title
     * @param options the selectable options
     * @param selectedOption the option selected that has to be highlighted on the prompt
     */
    @Deprecated
    public int promptSelection(Screen dialogParentScreen, String title, DialogOption[] options, int selectedOption);

    public void showLabel(final Label Label);
    public void showLabel(final Label Label, String origin);
    public void showLabel(final Label Label, boolean isLastSelectedLabel);

    /**
     * This method should send the given url to the system so that it can be opened.
     * @param url The url to be opened
     */
    void nativeOpenUrl(String url);

    /**
     * Force the view to cancel all the previous croutons, to avoid that they show up
     * later, after changing screen
     */
    public void cancelAllCroutons(Activity parentActivity);

    /**
     * The overloads differ in which screen or activity shows the message and in the message text
     * used.
     */
    boolean isConnectionAvailableOrDisplayMessage();
    boolean isConnectionAvailableOrDisplayMessage(Activity activity, String msg);
    boolean isConnectionAvailableOrDisplayMessage(String msg);
    boolean isConnectionAvailableOrDisplayMessage(Screen screen, String msg);

    void showCrouton(CroutonContent croutonContent, Activity parentActivity);

    boolean isAppInBackground();

    boolean isInForeground();

    Class<?> getScreenClass(Controller.ScreenID screenId);

    /**
     * Android views may be touched only from the main thread, so code on background threads must
     * go through here.
     */
    void postOnMainLooper(Runnable runnable);

    public void showNotification(NotificationData data, NotificationAnalytics.Events event);

    public void hideNotification(int id);

    public boolean isNotificationActive(int id);

    void hideAllNotifications();

    /**
     * startIndex is the position in queryResultProvider's results where opening begins.
     */
    void showOpenItemScreen(RefreshablePlugin sourcePlugin,
                            QueryResultProvider queryResultProvider,
                            int startIndex,
                            Widget previousWidget);

    void showOpenItemScreen(RefreshablePlugin sourcePlugin,
                            QueryResultProvider queryResultProvider,
                            int startIndex,
                            Widget previousWidget,
                            PreviewerOption previewerOption);
}
