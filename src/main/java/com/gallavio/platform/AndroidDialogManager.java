/*
 * Turns each DialogManager call into an AlertDialog or a ProgressDialog. The convenience overloads
 * fill an AlertDialogConfig and funnel into the private showAlertDialog(Activity,
 * AlertDialogConfig). That method, showDialog, the edit-text dialog and the radio dialog all go
 * through onUiThread, while the overload taking a View shows directly on the calling thread. Every
 * button and cancel callback passes through run or accept, so a null callback is skipped. Progress
 * dialogs are posted with a delay to the main looper and guarded by a dismissed flag shared
 * between show and dismiss.
 */
package com.gallavio.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gallavio.client.ui.Screen;
import com.gallavio.functional.Consumer;

/**
 * DialogManager on AlertDialog and ProgressDialog. Dialogs are built on the activity's UI thread,
 * so callers may ask from any thread; a finishing activity shows nothing.
 */
public class AndroidDialogManager implements DialogManager {

    @Override
    public void showAlertDialog(Screen screen, String message) {
        // The button text comes from the platform's ok string, read through the screen's activity.
        // There is no title and no callback.
        showAlertDialog(screen, null, message, screen.getUiScreen().getString(android.R.string.ok));
    }

    public void showAlertDialog(Activity activity, String message) {
        // Same as the Screen form but for a bare activity. The null negative text leaves a single
        // button.
        showAlertDialog(activity, null, message, activity.getString(android.R.string.ok), null, null, null);
    }

    @Override
    public void showAlertDialog(Screen screen, String title, String message, String okText) {
        showAlertDialog(screen, title, message, okText, null);
    }

    @Override
    public void showAlertDialog(Screen screen, String title, String message, String okText, Runnable okRunnable) {
        showAlertDialog(screen, title, message, okText, okRunnable, null, null);
    }

    @Override
    public void showAlertDialog(Screen screen, String title, String message,
                                String positiveText, Runnable positiveRunnable,
                                String negativeText, Runnable negativeRunnable) {
        // Unwraps the screen to its activity so both entry points share the Activity overload.
        showAlertDialog(screen.getUiScreen(), title, message, positiveText, positiveRunnable, negativeText, negativeRunnable);
    }

    @Override
    public void showAlertDialog(Activity activity, String title, String message,
                                String positiveText, Runnable positiveRunnable,
                                String negativeText, Runnable negativeRunnable) {
        // The neutral, cancel and layout fields keep their defaults: cancelable true, no cancel
        // callback and layout id 0.
        AlertDialogConfig config = new AlertDialogConfig();
        config.title = title;
        config.message = message;
        config.positiveActionText = positiveText;
        config.positiveActionRunnable = positiveRunnable;
        config.negativeActionText = negativeText;
        config.negativeActionRunnable = negativeRunnable;
        showAlertDialog(activity, config);
    }

    @Override
    public void showAlertDialog(Screen screen, String title, String message,
                                String positiveText, Runnable positiveRunnable,
                                String negativeText, Runnable negativeRunnable,
                                String neutralText, Runnable neutralRunnable,
                                Runnable cancelRunnable) {
        // cancelable keeps its default of true, so cancelRunnable can still fire on back or an
        // outside touch.
        AlertDialogConfig config = new AlertDialogConfig();
        config.title = title;
        config.message = message;
        config.positiveActionText = positiveText;
        config.positiveActionRunnable = positiveRunnable;
        config.negativeActionText = negativeText;
        config.negativeActionRunnable = negativeRunnable;
        config.neutralActionText = neutralText;
        config.neutralActionRunnable = neutralRunnable;
        config.cancelActionRunnable = cancelRunnable;
        showAlertDialog(screen, config);
    }

    @Override
    public void showAlertDialog(Screen screen, AlertDialogConfig config) {
        showAlertDialog(screen.getUiScreen(), config);
    }

    /**
     * A dialog showing a ready-made view; cancelling it (back, outside touch) runs onCancel.
     * Must be called on the UI thread.
     */
    public AlertDialog showAlertDialog(Screen screen, String title, View layout, Runnable onCancel) {
        // Not routed through onUiThread and without a finishing check. No buttons are set, so the
        // dialog closes only by cancel or when the caller dismisses the returned instance.
        AlertDialog dialog = new AlertDialog.Builder(screen.getUiScreen())
                .setTitle(title)
                .setView(layout)
                .setOnCancelListener(d -> run(onCancel))
                .create();
        dialog.show();
        return dialog;
    }

    private void showAlertDialog(Activity activity, AlertDialogConfig config) {
        onUiThread(activity, () -> {
            // config is read inside the UI-thread task, not at call time. A change made to it
            // after the call but before the task runs is therefore picked up.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(config.title)
                    .setMessage(config.message)
                    .setCancelable(config.cancelable)
                    .setOnCancelListener(d -> run(config.cancelActionRunnable));
            // A button is added only for a non-null text. With no texts at all, the dialog can
            // only be closed by cancelling, and only when cancelable.
            if (config.positiveActionText != null) {
                builder.setPositiveButton(config.positiveActionText, (d, which) -> run(config.positiveActionRunnable));
            }
            if (config.negativeActionText != null) {
                builder.setNegativeButton(config.negativeActionText, (d, which) -> run(config.negativeActionRunnable));
            }
            if (config.neutralActionText != null) {
                builder.setNeutralButton(config.neutralActionText, (d, which) -> run(config.neutralActionRunnable));
            }
            // Inflated with a null parent, so the layout's root layout params are not applied. The
            // init action sees the view before the dialog holds it.
            if (config.customLayoutId != 0) {
                View view = LayoutInflater.from(activity).inflate(config.customLayoutId, null);
                if (config.initCustomLayoutAction != null) {
                    config.initCustomLayoutAction.accept(view);
                }
                builder.setView(view);
            }
            // No reference to the dialog is kept, so this path cannot dismiss it later.
            builder.show();
        });
    }

    @Override
    public void showDialog(Screen screen, Options options) {
        Activity activity = screen.getUiScreen();
        // When OK is tapped, onPositiveClick runs first and onDismiss follows as the dialog
        // closes. A cancel runs only onDismiss.
        onUiThread(activity, () -> new AlertDialog.Builder(activity)
                .setTitle(options.title)
                .setMessage(options.message)
                .setPositiveButton(options.positiveButtonText, (d, which) -> run(options.onPositiveClick))
                .setCancelable(options.cancelable)
                .setOnDismissListener(d -> run(options.onDismiss))
                .show());
    }

    @Override
    public ProgressDialogHandler showProgressDialog(Screen screen, String title, String message) {
        return showProgressDialog(screen.getUiScreen(), title, message);
    }

    @Override
    public ProgressDialogHandler showProgressDialog(Activity activity, String title, String message) {
        // delayMillis stays 0, so the dialog is still posted and appears on a later main-loop turn
        // rather than during this call.
        ProgressDialogConfig config = new ProgressDialogConfig();
        config.title = title;
        config.message = message;
        return showProgressDialog(activity, config);
    }

    /**
     * The dialog is posted to the main thread, after config.delayMillis; a dismiss that comes
     * first keeps it from ever showing.
     */
    @Override
    public ProgressDialogHandler showProgressDialog(Context context, ProgressDialogConfig config) {
        // Each dialog gets a fresh handler on the main looper. Both show and dismiss run as tasks
        // there, so they never overlap.
        Handler handler = new Handler(Looper.getMainLooper());
        DelayedProgressDialog progress = new DelayedProgressDialog(context, config, handler);
        // Example: with delayMillis 500 and dismiss called after 200 ms, the dismiss task runs
        // first and sets dismissed. The show at 500 ms then returns without creating a dialog.
        handler.postDelayed(progress::show, config.delayMillis);
        return progress;
    }

    @Override
    public void showEditTextDialog(Activity activity, String hint, String text, boolean allowEmpty,
                                   String okText, Consumer<String> onOk,
                                   String cancelText, Consumer<String> onCancel) {
        // No filters are applied, so any length and any characters are accepted.
        showEditTextDialog(activity, hint, text, allowEmpty, okText, onOk, cancelText, onCancel, null);
    }

    /**
     * Unless allowEmpty, the OK button is enabled only while the text has something besides
     * blanks. Both buttons hand over the text as typed.
     */
    @Override
    public void showEditTextDialog(Activity activity, String hint, String text, boolean allowEmpty,
                                   String okText, Consumer<String> onOk,
                                   String cancelText, Consumer<String> onCancel, InputFilter[] filters) {
        onUiThread(activity, () -> {
            EditText editText = new EditText(activity);
            editText.setSingleLine(true);
            editText.setHint(hint);
            if (filters != null) {
                editText.setFilters(filters);
            }
            editText.setText(text);
            // Puts the cursor after the initial text, for example after the fifth character for
            // "hello".
            editText.setSelection(editText.getText().length());
            // Both buttons read the field at click time, so onCancel also receives the edited
            // text, not the initial one.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(hint)
                    .setView(editText)
                    .setPositiveButton(okText, (d, which) -> accept(onOk, editText.getText().toString()))
                    .setNegativeButton(cancelText, (d, which) -> accept(onCancel, editText.getText().toString()))
                    .show();
            if (!allowEmpty) {
                // getButton only returns the button once the dialog is shown, which is why this
                // step follows show.
                Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Set once for the initial text because the watcher only reacts to later edits.
                // For example, an initial "  " trims to empty and OK starts disabled.
                ok.setEnabled(editText.getText().toString().trim().length() > 0);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Re-evaluated after every edit. trim only removes surrounding whitespace,
                        // so " a " enables OK.
                        ok.setEnabled(s.toString().trim().length() > 0);
                    }
                });
            }
        });
    }

    /**
     * Picking a radio only marks it; OK hands over the marked index.
     */
    @Override
    public void showSingleChoiceRadioDialog(Screen screen, String title, String[] items, int checkedItem,
                                            String okText, Consumer<Integer> onChoice) {
        Activity activity = screen.getUiScreen();
        onUiThread(activity, () -> {
            // A one-slot array lets the click lambda update the choice. It starts at checkedItem,
            // so OK without any tap returns the initial index; for example, a checkedItem of -1
            // hands over -1.
            int[] checked = {checkedItem};
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setSingleChoiceItems(items, checkedItem, (d, which) -> checked[0] = which)
                    .setPositiveButton(okText, (d, which) -> accept(onChoice, checked[0]))
                    .show();
        });
    }

    /**
     * Runs at once when already on the UI thread, otherwise it posts. The finishing check is made
     * when the task runs, not when it is queued.
     */
    private static void onUiThread(Activity activity, Runnable show) {
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                show.run();
            }
        });
    }

    /**
     * Null guard shared by every button and listener, so optional callbacks may be left null.
     */
    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * The same null guard for consumers.
     */
    private static <T> void accept(Consumer<T> consumer, T value) {
        if (consumer != null) {
            consumer.accept(value);
        }
    }

    /**
     * The handle returned to callers. It holds a dialog only after show has run on the main
     * thread.
     */
    private static class DelayedProgressDialog implements ProgressDialogHandler {
        private final Context context;
        private final ProgressDialogConfig config;
        private final Handler handler;
        /**
         * Stays null when dismiss came first or the activity was already finishing.
         */
        private ProgressDialog dialog;
        /**
         * Only touched inside tasks on the main looper.
         */
        private boolean dismissed;

        DelayedProgressDialog(Context context, ProgressDialogConfig config, Handler handler) {
            this.context = context;
            this.config = config;
            this.handler = handler;
        }

        void show() {
            // A non-Activity context skips the finishing check.
            if (dismissed || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            dialog = new ProgressDialog(context);
            dialog.setTitle(config.title);
            dialog.setMessage(config.message);
            dialog.setIndeterminate(true);
            // Not cancelable, so only dismiss closes it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void dismiss() {
            // Posted rather than run directly so it is queued in order with a pending show. A
            // second dismiss does nothing, since isShowing is then false.
            handler.post(() -> {
                dismissed = true;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }
}
