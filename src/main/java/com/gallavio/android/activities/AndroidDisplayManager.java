/*
 * Carries out the application's display requests with Android: starting screens, showing dialogs,
 * toasts and snackbars, and posting notifications. Activities are held only through weak
 * references, so a finished Activity can still be collected; when none is reachable, screens start
 * from the application context as a new task. Each dialog gets its id from a counter at once,
 * while building and showing it are posted to the UI thread. Because the dialog is kept in an id
 * registry, it can be dismissed by id even before it appears, and a dialog dismissed that early is
 * then never shown. Notifications go through the system notification manager unless they are
 * disabled.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.gallavio.android.AppInitializer;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.DialogOption;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.controller.NotificationData;
import com.gallavio.client.controller.PreviewerOption;
import com.gallavio.client.controller.QueryResultProvider;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.Label;
import com.gallavio.client.ui.CroutonContent;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.Widget;
import com.gallavio.domain.service.notification.ChannelIdProvider;
import com.gallavio.util.Log;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the screens (Activities), dialogs, messages and notifications of the application.
 * The Activities report themselves through resumeActivity/attachActivity and
 * pauseActivity/detachActivity, so screens started without a parent start from the attached one.
 */
public class AndroidDisplayManager implements DisplayManager {

    /**
     * These are the keys under which showScreen with a title and selection stores its arguments;
     * the notification event key carries the event into the Intent that a notification opens.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_SELECTION = "EXTRA_SELECTION";
    public static final String EXTRA_IS_LABELING = "EXTRA_IS_LABELING";
    public static final String EXTRA_NOTIFICATION_EVENT = "EXTRA_NOTIFICATION_EVENT";

    private static final String TAG_LOG = AndroidDisplayManager.class.getSimpleName();

    /**
     * This is the application context rather than the one passed in, so holding it here keeps no
     * Activity alive.
     */
    private final Context appContext;
    private final Localization localization;
    /**
     * It runs toasts, dialog showing and dismissal on the main thread, whatever thread the call
     * comes from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Dialogs shown and not yet dismissed, by id. */
    private final SparseArray<Dialog> dialogs = new SparseArray<>();
    /**
     * This is the last id given out; the first id is 1, and ids are incremented under the dialogs
     * lock.
     */
    private int lastDialogId = 0;
    /**
     * Each runnable waits here for the screen started with its request code; a second put with the
     * same code replaces the first.
     */
    private final Map<Integer, Runnable> screenRunnables = new HashMap<>();

    /**
     * A null from get() means no Activity is held, and callers then fall back to starting a new
     * task.
     */
    private WeakReference<Activity> attachedActivity = new WeakReference<>(null);
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    /**
     * This holds the last snackbar or crouton shown so that cancelAllCroutons can dismiss it; each
     * new one overwrites it.
     */
    private Snackbar snackbar;
    /**
     * This flag is checked only by showNotification; hiding notifications works either way.
     */
    private boolean notificationsEnabled = true;

    public AndroidDisplayManager(Context context, Localization localization) {
        this.appContext = context.getApplicationContext();
        this.localization = localization;
    }

    /**
     * The application's display manager.
     */
    public static AndroidDisplayManager from(Context context) {
        // The instance is looked up through the application's initializer rather than built here.
        return AppInitializer.i(context).getDisplayManager();
    }

    /*========================================================
     * Activity lifecycle
     *======================================================*/
    public void resumeActivity(Activity activity) {
        // The latest resume wins; the previous Activity does not have to have paused first.
        resumedActivity = new WeakReference<>(activity);
    }

    public void pauseActivity(Activity activity) {
        // The reference is cleared only when the pausing Activity is still the one recorded, so a
        // pause that arrives after the next Activity's resume does not erase the new one.
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
    }

    public void attachActivity(Activity activity) {
        attachedActivity = new WeakReference<>(activity);
    }

    public void detachActivity(Activity activity) {
        // As with pause, a late detach of an older Activity leaves the newer attached one in
        // place.
        if (attachedActivity.get() == activity) {
            attachedActivity = new WeakReference<>(null);
        }
    }

    @Override
    public boolean isInForeground() {
        // The result is true while a resumed Activity is recorded and still reachable.
        return resumedActivity.get() != null;
    }

    @Override
    public boolean isAppInBackground() {
        return !isInForeground();
    }

    /*========================================================
     * Screens
     *======================================================*/
    @Override
    public Class<?> getScreenClass(Controller.ScreenID screenId) {
        // The Activity class for a screen id comes from the controller's class provider.
        return Controller.getInstance().getActivityClassProvider().getScreenClass(screenId);
    }

    @Override
    public void showScreen(Controller.ScreenID screenID) {
        showScreen(screenID, (Bundle) null);
    }

    @Override
    public void showScreen(Controller.ScreenID screenID, Bundle arguments) {
        // With no parent, the screen starts from the attached Activity, or as a new task when none
        // is attached.
        startActivity(null, createIntent(screenID, arguments), false);
    }

    @Override
    public void showScreen(Controller.ScreenID screenID, boolean finishCurrent) {
        // finishCurrent finishes the Activity the screen was started from, and only when one is
        // attached.
        startActivity(null, createIntent(screenID, null), finishCurrent);
    }

    @Override
    public void showScreen(Controller.ScreenID screenID, String title, Set<String> selection) {
        showScreen(screenID, title, selection, false);
    }

    @Override
    public void showScreen(Controller.ScreenID screenID, String title, Set<String> selection, boolean isLabeling) {
        // For example, title "Pick", selection {a, b} and isLabeling true give EXTRA_TITLE "Pick",
        // EXTRA_SELECTION [a, b] in the set's iteration order, and EXTRA_IS_LABELING true; a null
        // selection leaves EXTRA_SELECTION out.
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_TITLE, title);
        if (selection != null) {
            arguments.putStringArrayList(EXTRA_SELECTION, new ArrayList<>(selection));
        }
        arguments.putBoolean(EXTRA_IS_LABELING, isLabeling);
        showScreen(screenID, arguments);
    }

    @Override
    public void showScreen(Controller.ScreenID screenID, Hashtable<String, String> params) {
        Bundle arguments = new Bundle();
        // Every entry becomes a string extra under its own key.
        for (Map.Entry<String, String> param : params.entrySet()) {
            arguments.putString(param.getKey(), param.getValue());
        }
        showScreen(screenID, arguments);
    }

    @Override
    public void showScreen(Controller.ScreenID screenID, Map<String, Object> params) {
        showScreen(screenID, params, false);
    }

    @Override
    public void showScreen(Controller.ScreenID screenID, Map<String, Object> params, boolean canFinish) {
        // toBundle keeps only Parcelable, Serializable and null values, so any other value in
        // params is lost.
        startActivity(null, createIntent(screenID, toBundle(params)), canFinish);
    }

    @Override
    public void showScreen(Controller.ScreenID screenId, RefreshablePlugin refreshablePlugin) {
        // The empty map means only the plugin id is passed.
        showScreen(screenId, refreshablePlugin, new HashMap<>());
    }

    @Override
    public void showScreen(Controller.ScreenID screenId, RefreshablePlugin refreshablePlugin, Map<String, Object> params) {
        // withPlugin works on a copy, so the caller's map is left unchanged.
        showScreen(screenId, withPlugin(refreshablePlugin, params));
    }

    @Override
    public void showScreen(Class<? extends Screen> screenClass, Bundle arguments) {
        showScreen(screenClass, arguments, false);
    }

    @Override
    public void showScreen(Class<? extends Screen> screenClass, Bundle arguments, boolean canFinish) {
        // The screen class is used directly, with no lookup by id.
        Intent intent = new Intent(appContext, screenClass);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        startActivity(null, intent, canFinish);
    }

    @Override
    public void showScreen(List<Controller.ScreenID> screenIDs) {
        Intent[] intents = new Intent[screenIDs.size()];
        for (int i = 0; i < intents.length; i++) {
            intents[i] = createIntent(screenIDs.get(i), null);
        }
        // All intents start together as one back stack with the last on top; when no Activity is
        // attached, only the first intent needs NEW_TASK, because the others join its task.
        Activity activity = attachedActivity.get();
        if (activity != null) {
            activity.startActivities(intents);
        } else {
            intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivities(intents);
        }
    }

    @Override
    public void showActivityFromParent(Controller.ScreenID screenID, Activity parentActivity, Map<String, Object> params) {
        // The given parent is used even when another Activity is attached.
        startActivity(parentActivity, createIntent(screenID, toBundle(params)), false);
    }

    @Override
    public void showScreenFromParent(Controller.ScreenID screenID, RefreshablePlugin refreshablePlugin, Screen parent) {
        showScreenFromParent(screenID, parent, withPlugin(refreshablePlugin, new HashMap<>()));
    }

    @Override
    public void showScreenFromParent(Controller.ScreenID screenID, Screen parent, Map<String, Object> params) {
        // The parent Screen is reduced to its Activity.
        showActivityFromParent(screenID, parent.getUiScreen(), params);
    }

    @Override
    public void showScreenForResult(Controller.ScreenID screenId, Map<String, Object> args, int requestCode, Widget callerWidget) {
        if (callerWidget instanceof Fragment) {
            // Started from the fragment, so the result comes back to the fragment's onActivityResult.
            ((Fragment) callerWidget).startActivityForResult(createIntent(screenId, toBundle(args)), requestCode);
        } else {
            // Any other widget has the result routed to the Activity that contains it.
            startActivityForResult(((Screen) callerWidget.getContainerUiScreen()).getUiScreen(), screenId, args, requestCode);
        }
    }

    @Override
    public void showScreenForResult(Controller.ScreenID screenId, Map<String, Object> args, int requestCode, Screen screenParent) {
        startActivityForResult(screenParent.getUiScreen(), screenId, args, requestCode);
    }

    /**
     * The runnable is kept for the shown screen, which takes it with takeScreenRunnable(requestCode).
     */
    @Override
    public void showScreenForRunnable(Controller.ScreenID screenId, Map<String, Object> params, int requestCode, Screen screenParent, Runnable runnable) {
        screenRunnables.put(requestCode, runnable);
        showScreenForResult(screenId, params, requestCode, screenParent);
    }

    public Runnable takeScreenRunnable(int requestCode) {
        // The runnable is removed, so each one is taken only once; the result is null when none
        // was kept or it was already taken.
        return screenRunnables.remove(requestCode);
    }

    @Override
    public void showSearchScreen(Activity parent, RefreshablePlugin refreshablePlugin, String query) {
        Map<String, Object> params = withPlugin(refreshablePlugin, new HashMap<>());
        // The query goes under SearchManager.QUERY, the key that Android search intents use.
        params.put(SearchManager.QUERY, query);
        showActivityFromParent(Controller.ScreenID.SEARCH_SCREEN_GALLERY_ID, parent, params);
    }

    @Override
    public void hideScreen(Screen screen) {
        Activity activity = screen.getUiScreen();
        // finish is posted to the UI thread, so hideScreen can be called from any thread.
        activity.runOnUiThread(activity::finish);
    }

    @Override
    public void showLabel(Label label) {
        // The label's own origin is passed on.
        showLabel(label, label.getOrigin());
    }

    @Override
    public void showLabel(Label label, String origin) {
        Map<String, Object> params = new HashMap<>();
        // The album screen receives the label's id and name together with the origin given, which
        // may differ from the label's own.
        params.put(EXTRA_LABEL_ID, label.getId());
        params.put(EXTRA_LABEL_NAME, label.getName());
        params.put(EXTRA_LABEL_ORIGIN, origin);
        showScreen(Controller.ScreenID.ALBUM_COLLECTION_SCREEN_ID, params);
    }

    @Override
    public void showLabel(Label label, boolean isLastSelectedLabel) {
        // isLastSelectedLabel has no effect here.
        showLabel(label);
    }

    @Override
    public void nativeOpenUrl(String url) {
        // The URL opens through a view intent; with no attached Activity, it opens as a new task.
        startActivity(null, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
    }

    /*========================================================
     * Messages
     *======================================================*/
    @Override
    public void showMessage(String msg) {
        // The toast is posted to the main thread, so this works from background threads, and it
        // uses the application context, so no Activity is needed.
        postOnMainLooper(() -> Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show());
    }

    @Override
    public void showMessage(Screen dialogParentScreen, String msg) {
        Activity activity = dialogParentScreen.getUiScreen();
        // The toast is tied to the parent Activity and runs on its UI thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_LONG).show());
    }

    @Override
    public void showSnackBar(Activity parent, String message, String action, Runnable listener, Runnable dismissListener) {
        parent.runOnUiThread(() -> {
            // The snackbar is anchored on the Activity's content root view.
            snackbar = Snackbar.make(parent.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            // An action is added only when both its label and its listener are given.
            if (action != null && listener != null) {
                snackbar.setAction(action, v -> listener.run());
            }
            if (dismissListener != null) {
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        // Not after its action (an undo): the dismissal is what the action undoes.
                        if (event != DISMISS_EVENT_ACTION) {
                            dismissListener.run();
                        }
                    }
                });
            }
            // It is kept in the field so that cancelAllCroutons can dismiss it.
            snackbar.show();
        });
    }

    @Override
    public void showSnackBar(Screen parent, String message, String action, Runnable listener, Runnable dismissListener) {
        showSnackBar(parent.getUiScreen(), message, action, listener, dismissListener);
    }

    @Override
    public void cancelAllCroutons(Activity parentActivity) {
        // Only the latest snackbar is dismissed; one that was overwritten earlier stays until it
        // times out.
        parentActivity.runOnUiThread(() -> {
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
        });
    }

    /**
     * Croutons are shown as a snackbar, so cancelAllCroutons takes them away.
     */
    @Override
    public void showCrouton(CroutonContent croutonContent, Activity parentActivity) {
        parentActivity.runOnUiThread(() -> {
            snackbar = Snackbar.make(parentActivity.findViewById(android.R.id.content),
                    croutonContent.getMessage(), Snackbar.LENGTH_LONG);
            if (croutonContent.getActionLabel() != null && croutonContent.getAction() != null) {
                snackbar.setAction(croutonContent.getActionLabel(), v -> croutonContent.getAction().run());
            }
            // A color of zero means none was set, so the snackbar keeps its default background.
            if (croutonContent.getBackgroundColor() != 0) {
                snackbar.getView().setBackgroundColor(croutonContent.getBackgroundColor());
            }
            snackbar.show();
        });
    }

    @Override
    public boolean isConnectionAvailableOrDisplayMessage() {
        // The localized no-connection text is the default message.
        return isConnectionAvailableOrDisplayMessage(localization.getLanguage("no_connection_toast"));
    }

    @Override
    public boolean isConnectionAvailableOrDisplayMessage(String msg) {
        boolean available = isConnectionAvailable();
        if (!available) {
            // The message is shown as an application-context toast only when there is no
            // connection.
            showMessage(msg);
        }
        return available;
    }

    @Override
    public boolean isConnectionAvailableOrDisplayMessage(Activity activity, String msg) {
        boolean available = isConnectionAvailable();
        if (!available) {
            // The toast belongs to the given Activity and runs on its UI thread rather than
            // through the main handler.
            activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_LONG).show());
        }
        return available;
    }

    @Override
    public boolean isConnectionAvailableOrDisplayMessage(Screen screen, String msg) {
        return isConnectionAvailableOrDisplayMessage(screen.getUiScreen(), msg);
    }

    @Override
    public void postOnMainLooper(Runnable runnable) {
        // The runnable is always queued, so it runs later even when the call already comes from
        // the main thread.
        mainHandler.post(runnable);
    }

    /*========================================================
     * Dialogs
     *======================================================*/
    @Override
    public int showProgressDialog(Activity activity, String text) {
        return showProgressDialog(activity, text, null);
    }

    @Override
    public int showProgressDialog(Screen parentScreen, String text) {
        return showProgressDialog(parentScreen.getUiScreen(), text, null);
    }

    /**
     * With a cancelRunnable the dialog can be cancelled, and the runnable runs then.
     */
    @Override
    public int showProgressDialog(Screen parentScreen, String text, Runnable cancelRunnable) {
        return showProgressDialog(parentScreen.getUiScreen(), text, cancelRunnable);
    }

    private int showProgressDialog(Activity activity, String text, Runnable cancelRunnable) {
        // The id is reserved at once, so the caller can dismiss the dialog before the UI thread
        // has built it.
        int id = nextDialogId();
        activity.runOnUiThread(() -> {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(text);
            dialog.setIndeterminate(true);
            // Without a cancelRunnable, back presses and outside taps do not close the dialog.
            dialog.setCancelable(cancelRunnable != null);
            if (cancelRunnable != null) {
                dialog.setOnCancelListener(d -> cancelRunnable.run());
            }
            // The dialog is shown with no delay.
            show(id, dialog, 0);
        });
        return id;
    }

    @Override
    public void dismissProgressDialog(Activity activity, int dialogId) {
        // The Activity is not needed, because dismissal goes by id on the main thread.
        dismissDialog(dialogId);
    }

    @Override
    public void dismissProgressDialog(Screen screen, int dialogId) {
        dismissDialog(dialogId);
    }

    @Override
    public void dismissSelectionDialog(Screen screen, int dialogId) {
        dismissDialog(dialogId);
    }

    /**
     * The dialog shown under this id, for an Activity's onCreateDialog.
     */
    public Dialog createDialog(int id) {
        // The same lock guards every read and write of the registry, since ids are handed out and
        // dialogs registered from different threads.
        synchronized (dialogs) {
            return dialogs.get(id);
        }
    }

    @Override
    public int askYesNoQuestion(Screen dialogParentScreen, String msg, Runnable onAccept, Runnable onReject, String approveButtonLabel, long delay) {
        return askGeneralTwoAnswersQuestion(dialogParentScreen, msg, onAccept, approveButtonLabel,
                onReject, localization.getLanguage("dialog_no"), delay);
    }

    @Override
    public int askYesNoQuestion(Screen dialogParentScreen, String msg, Runnable onAccept, Runnable onReject, long delay) {
        // The approve label defaults to the localized yes.
        return askYesNoQuestion(dialogParentScreen, msg, onAccept, onReject, localization.getLanguage("dialog_yes"), delay);
    }

    @Override
    public int askYesNoQuestion(Activity activity, String title, String msg, Runnable onYes, String yesButtonLabel, Runnable onNo, long delay) {
        // This overload takes the title directly and always has a localized no button.
        return ask(activity, title, msg, onYes, yesButtonLabel, onNo, localization.getLanguage("dialog_no"), null, null, delay);
    }

    @Override
    public int askOkCancelQuestion(Screen dialogParentScreen, String msg, Runnable onOk, Runnable onCancel, long delay) {
        return askGeneralTwoAnswersQuestion(dialogParentScreen, msg, onOk, localization.getLanguage("dialog_ok"),
                onCancel, localization.getLanguage("dialog_cancel"), delay);
    }

    @Override
    public int askGeneralTwoAnswersQuestion(Screen dialogParentScreen, String msg, Runnable onFirstAnswer, String firstAnswer,
                                            Runnable onSecondAnswer, String secondAnswer, long delay) {
        return askGeneralTwoAnswersQuestion(dialogParentScreen, msg, onFirstAnswer, firstAnswer, onSecondAnswer, secondAnswer, null, delay);
    }

    @Override
    public int askGeneralTwoAnswersQuestion(Screen dialogParentScreen, String msg, Runnable onFirstAnswer, String firstAnswer,
                                            Runnable onSecondAnswer, String secondAnswer, String title, long delay) {
        // A null title leaves the dialog without a title.
        return ask(dialogParentScreen.getUiScreen(), title, msg, onFirstAnswer, firstAnswer, onSecondAnswer, secondAnswer, null, null, delay);
    }

    @Override
    public int askGeneralTwoAnswersQuestion(Screen dialogParentScreen, String msg, Runnable onFirstAnswer, String firstAnswer,
                                            Runnable onSecondAnswer, String secondAnswer, Runnable onThirdAnswer, String thirdAnswer, long delay) {
        return askGeneralTwoAnswersQuestion(dialogParentScreen, msg, onFirstAnswer, firstAnswer, onSecondAnswer, secondAnswer,
                onThirdAnswer, thirdAnswer, null, delay);
    }

    @Override
    public int askGeneralTwoAnswersQuestion(Screen dialogParentScreen, String msg, Runnable onFirstAnswer, String firstAnswer,
                                            Runnable onSecondAnswer, String secondAnswer, Runnable onThirdAnswer, String thirdAnswer,
                                            String title, long delay) {
        // All three answers go to ask; the third button appears only if thirdAnswer is not null.
        return ask(dialogParentScreen.getUiScreen(), title, msg, onFirstAnswer, firstAnswer, onSecondAnswer, secondAnswer,
                onThirdAnswer, thirdAnswer, delay);
    }

    @Override
    public int promptMultiChoiceSelection(Screen screen, String title, String okLabel, String cancelLabel, String[] items,
                                          boolean[] checkedItems, MultipleSelectionClickListener itemClickListener) {
        int id = nextDialogId();
        Activity activity = screen.getUiScreen();
        activity.runOnUiThread(() -> {
            // The one-element array lets the lambdas share the last item tapped, whether checked
            // or unchecked; OK and Cancel pass it on, or null if nothing was tapped.
            Object[] selectedItem = new Object[1];
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMultiChoiceItems(items, checkedItems, (d, index, checked) -> {
                        selectedItem[0] = items[index];
                        itemClickListener.onSelectionClick(items[index], index, checked);
                    })
                    .setPositiveButton(okLabel, (d, which) -> itemClickListener.onPositiveButtonClick(selectedItem[0]))
                    .setNegativeButton(cancelLabel, (d, which) -> itemClickListener.onNegativeButtonClick(selectedItem[0]))
                    .setCancelable(false)
                    .create();
            // The id is removed whichever way the dialog closes.
            dialog.setOnDismissListener(d -> forget(id));
            show(id, dialog, 0);
        });
        return id;
    }

    /**
     * A single-choice list with selectedOption checked; choosing an option closes the dialog and
     * runs it.
     */
    @Override
    public int promptSelection(Screen dialogParentScreen, String title, DialogOption[] options, int selectedOption) {
        int id = nextDialogId();
        Activity activity = dialogParentScreen.getUiScreen();
        // The descriptions are read on the calling thread, before the dialog is built.
        String[] descriptions = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            descriptions[i] = options[i].getDescription();
        }
        activity.runOnUiThread(() -> {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setSingleChoiceItems(descriptions, selectedOption, (d, which) -> {
                        // The dialog is dismissed first, which also removes its id through the
                        // dismiss listener, and then the chosen option runs.
                        d.dismiss();
                        options[which].onClick();
                    })
                    .create();
            dialog.setOnDismissListener(d -> forget(id));
            show(id, dialog, 0);
        });
        return id;
    }

    /**
     * A question with up to three answers; each button runs its runnable, when given.
     */
    private int ask(Activity activity, String title, String msg, Runnable onFirst, String first,
                    Runnable onSecond, String second, Runnable onThird, String third, long delay) {
        int id = nextDialogId();
        activity.runOnUiThread(() -> {
            // Because the dialog is not cancelable, it closes only through one of its buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(first, (d, which) -> run(onFirst))
                    .setNegativeButton(second, (d, which) -> run(onSecond));
            if (title != null) {
                builder.setTitle(title);
            }
            // The third button appears only when its label is given; a null runnable for it leaves
            // a button that only closes the dialog.
            if (third != null) {
                builder.setNeutralButton(third, (d, which) -> run(onThird));
            }
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(d -> forget(id));
            // The delay counts from when the UI thread gets to this, not from the call.
            show(id, dialog, delay);
        });
        return id;
    }

    private void show(int id, Dialog dialog, long delay) {
        synchronized (dialogs) {
            // The dialog is registered before the post, so a dismissDialog that arrives during the
            // delay removes it and the check below skips showing it.
            dialogs.put(id, dialog);
        }
        mainHandler.postDelayed(() -> {
            // The dialog is shown only if it is still the one registered under its id; an id that
            // was dismissed or forgotten leaves it unshown.
            if (createDialog(id) == dialog) {
                dialog.show();
            }
        }, delay);
    }

    private void dismissDialog(int dialogId) {
        postOnMainLooper(() -> {
            // Lookup and removal happen on the main thread, so they are ordered after any earlier
            // main-thread post: a show posted with no delay runs and is then dismissed, while a
            // delayed show finds its id gone and never shows.
            Dialog dialog = createDialog(dialogId);
            forget(dialogId);
            // A dialog that is registered but not yet showing is only forgotten.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    private void forget(int dialogId) {
        synchronized (dialogs) {
            dialogs.remove(dialogId);
        }
    }

    private int nextDialogId() {
        // The increment happens under the registry lock, so ids handed out on different threads
        // are distinct.
        synchronized (dialogs) {
            return ++lastDialogId;
        }
    }

    /**
     * A null runnable is skipped, so any answer can be given without an action.
     */
    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /*========================================================
     * Notifications
     *======================================================*/
    @Override
    public void enableNotifications() {
        notificationsEnabled = true;
    }

    @Override
    public void disableNotifications() {
        notificationsEnabled = false;
    }

    /**
     * Tapping the notification opens its activity with the notification's extras and event.
     */
    @Override
    public void showNotification(NotificationData data, NotificationAnalytics.Events event) {
        // Notifications are dropped while disabled, not queued for later.
        if (!notificationsEnabled) {
            return;
        }
        // The channel id is resolved from the notification's channel.
        String channelId = ChannelIdProvider.from(appContext, localization).getNotificationChannelId(data.getChannel());
        // A persistent notification is ongoing and stays after a tap; any other disappears when
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                .setSmallIcon(data.getIconResource())
                .setTicker(data.getTicker())
                .setContentTitle(data.getTitle())
                .setContentText(data.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getMessage()))
                .setOngoing(data.isPersistent())
                .setAutoCancel(!data.isPersistent());
        if (data.getBitmapPreview() != null) {
            builder.setLargeIcon(data.getBitmapPreview());
        }
        if (data.getMakeSound()) {
            // DEFAULT_SOUND replaces the defaults, so sound is the only default taken from the
            // system.
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        if (data.getActivityClass() != null) {
            Intent intent = new Intent(appContext, data.getActivityClass());
            Bundle extras = toBundle(data.getExtras());
            intent.putExtras(extras);
            // The event enum is stored as a Serializable extra.
            intent.putExtra(EXTRA_NOTIFICATION_EVENT, event);
            // NEW_TASK is needed because the start comes from the application context; CLEAR_TOP
            // brings an instance of the activity already in the task forward and closes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using the notification id as the request code keeps separate pending intents for
            // different ids, and UPDATE_CURRENT refreshes the extras when the same id is posted
            // again.
            builder.setContentIntent(PendingIntent.getActivity(appContext, data.getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting again with the same id replaces the notification being shown.
        getNotificationManager().notify(data.getId(), builder.build());
    }

    @Override
    public void hideNotification(int id) {
        getNotificationManager().cancel(id);
    }

    @Override
    public boolean isNotificationActive(int id) {
        // Only this application's notifications are listed; they are matched on id alone, without
        // comparing tags.
        for (StatusBarNotification notification : getNotificationManager().getActiveNotifications()) {
            if (notification.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void hideAllNotifications() {
        getNotificationManager().cancelAll();
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /*========================================================
     * Open item
     *======================================================*/
    @Override
    public void showOpenItemScreen(RefreshablePlugin sourcePlugin, QueryResultProvider queryResultProvider,
                                   int startIndex, Widget previousWidget) {
        showOpenItemScreen(sourcePlugin, queryResultProvider, startIndex, previousWidget, new PreviewerOption());
    }

    /**
     * Music opens the track screen, which plays the tracks of the list from the one chosen; other
     * items open the open-item screen, one page each.
     */
    @Override
    public void showOpenItemScreen(RefreshablePlugin sourcePlugin, QueryResultProvider queryResultProvider,
                                   int startIndex, Widget previousWidget, PreviewerOption previewerOption) {
        List<Long> ids = queryResultProvider.getItemIds();
        long[] itemIds = new long[ids.size()];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = ids.get(i);
        }
        // For example, ids [7, 9, 12] with start item 9 give index 1; a start item that is not in
        // the list gives -1, which is raised to 0, the first item.
        int start = Math.max(ids.indexOf(queryResultProvider.getStartItemId()), 0);
        if (itemIds.length == 0) {
            Log.error(TAG_LOG, () -> "No item to open in plugin " + sourcePlugin.getId());
            // With nothing to open, a toast is shown and no screen starts.
            showMessage(localization.getLanguage("cannot_display_local_item"));
            return;
        }
        // The music plugin id selects the track screen, and every other plugin gets the item
        // screen.
        Intent intent = new Intent(appContext, sourcePlugin.getId() == RefreshablePluginManager.MUSIC_ID
                ? AndroidOpenTrackScreen.class : AndroidOpenItemScreen.class);
        intent.putExtra(REFRESHABLE_PLUGIN_ID_PARAM, sourcePlugin.getId());
        // The extra keys are the track screen's constants, whichever screen is the target.
        intent.putExtra(AndroidOpenTrackScreen.EXTRA_ITEM_IDS, itemIds);
        intent.putExtra(AndroidOpenTrackScreen.EXTRA_START_INDEX, start);
        startActivity(null, intent, false);
    }

    /*========================================================
     * Intents
     *======================================================*/
    private Intent createIntent(Controller.ScreenID screenId, Bundle arguments) {
        Intent intent = new Intent(appContext, getScreenClass(screenId));
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        return intent;
    }

    /**
     * Starts from the parent, else from the attached Activity, else as a new task. With
     * finishCurrent the Activity it started from is finished.
     */
    private void startActivity(Activity parent, Intent intent, boolean finishCurrent) {
        Activity activity = parent != null ? parent : attachedActivity.get();
        if (activity != null) {
            activity.startActivity(intent);
            if (finishCurrent) {
                // The Activity finished is the one the start came from, so with an explicit parent
                // it is the parent.
                activity.finish();
            }
        } else {
            // Starting from the application context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    private void startActivityForResult(Activity parent, Controller.ScreenID screenId, Map<String, Object> args, int requestCode) {
        // The result comes back to this parent Activity's onActivityResult.
        parent.startActivityForResult(createIntent(screenId, toBundle(args)), requestCode);
    }

    private static Map<String, Object> withPlugin(RefreshablePlugin refreshablePlugin, Map<String, Object> params) {
        // A copy is made, so the caller's map is left unchanged and a null map becomes an empty
        // one that holds just the plugin id.
        Map<String, Object> all = params != null ? new HashMap<>(params) : new HashMap<>();
        all.put(REFRESHABLE_PLUGIN_ID_PARAM, refreshablePlugin.getId());
        return all;
    }

    private static Bundle toBundle(Map<String, ?> params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> param : params.entrySet()) {
            Object value = param.getValue();
            // Parcelable is tested before Serializable, so a value that is both is stored as
            // Parcelable; a non-null value that is neither is dropped, and a null value keeps its
            // key with a null string.
            if (value instanceof Parcelable) {
                bundle.putParcelable(param.getKey(), (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(param.getKey(), (Serializable) value);
            } else if (value == null) {
                bundle.putString(param.getKey(), null);
            }
        }
        return bundle;
    }

    private boolean isConnectionAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, the info is null and the result is false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
