package com.gallavio.platform;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;

import com.gallavio.client.ui.Screen;
import com.gallavio.functional.Consumer;

/**
 * Shows the platform's modal dialogs: alerts with up to three buttons, progress, text input and
 * single choice. A null text or runnable leaves that button or callback out.
 */
public interface DialogManager {

    void showAlertDialog(Screen screen, String message);

    void showAlertDialog(Screen screen, String title, String message, String okText);

    void showAlertDialog(Screen screen, String title, String message, String okText, Runnable okRunnable);

    void showAlertDialog(Screen screen, String title, String message,
                         String positiveText, Runnable positiveRunnable,
                         String negativeText, Runnable negativeRunnable);

    void showAlertDialog(Screen screen, String title, String message,
                         String positiveText, Runnable positiveRunnable,
                         String negativeText, Runnable negativeRunnable,
                         String neutralText, Runnable neutralRunnable,
                         Runnable cancelRunnable);

    void showAlertDialog(Activity activity, String title, String message,
                         String positiveText, Runnable positiveRunnable,
                         String negativeText, Runnable negativeRunnable);

    void showAlertDialog(Screen screen, AlertDialogConfig config);

    void showDialog(Screen screen, Options options);

    ProgressDialogHandler showProgressDialog(Activity activity, String title, String message);

    ProgressDialogHandler showProgressDialog(Screen screen, String title, String message);

    ProgressDialogHandler showProgressDialog(Context context, ProgressDialogConfig config);

    void showEditTextDialog(Activity activity, String hint, String text, boolean allowEmpty,
                            String okText, Consumer<String> onOk,
                            String cancelText, Consumer<String> onCancel);

    void showEditTextDialog(Activity activity, String hint, String text, boolean allowEmpty,
                            String okText, Consumer<String> onOk,
                            String cancelText, Consumer<String> onCancel, InputFilter[] filters);

    void showSingleChoiceRadioDialog(Screen screen, String title, String[] items, int checkedItem,
                                     String okText, Consumer<Integer> onChoice);

    /**
     * Every field is optional; a button shows only with its text.
     */
    class AlertDialogConfig {
        public String title;
        public String message;
        public String positiveActionText;
        public Runnable positiveActionRunnable;
        public String negativeActionText;
        public Runnable negativeActionRunnable;
        public String neutralActionText;
        public Runnable neutralActionRunnable;
        public Runnable cancelActionRunnable;
        public boolean cancelable = true;
        /** A layout shown under the message; 0 for none. */
        public int customLayoutId;
        public Consumer<View> initCustomLayoutAction;
    }

    /**
     * A one-button dialog that reports its dismissal, whichever way it is closed.
     */
    class Options {
        public String title;
        public String message;
        public String positiveButtonText;
        public Runnable onPositiveClick;
        public Runnable onDismiss;
        public boolean cancelable = true;
    }

    class ProgressDialogConfig {
        public String title;
        public String message;
        /** The dialog appears only if it is still wanted after this delay. */
        public long delayMillis;
    }

    interface ProgressDialogHandler {
        void dismiss();
    }
}
