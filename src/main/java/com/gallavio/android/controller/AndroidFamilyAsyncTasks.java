/*
 * Runs family-sharing operations off the main thread through FamilyHelper and reports how they
 * ended. Each task extends FamilyAsyncTask: its doInBackground calls FamilyHelper and, on failure,
 * stores a user-facing message chosen by the task's operation name, either from the exception or a
 * generic one. onPostExecute then calls the optional FamilyOperationCallback with that message or
 * with success. Invite can publish the outcome on the Bus instead. GetInvitationLink ignores the
 * callback, wraps its request in a progress dialog and opens a share chooser with the returned
 * link.
 */
package com.gallavio.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FamilyHelper;
import com.gallavio.client.engine.FamilyInvitesMessage;
import com.gallavio.client.ui.Screen;
import com.gallavio.sapisync.SapiException;
import com.gallavio.util.bus.Bus;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Vector;

public class AndroidFamilyAsyncTasks {

    /**
     * An implementation receives exactly one of the two calls after each task finishes, on the
     * main thread, and only when it was passed to the task.
     */
    public interface FamilyOperationCallback {
        /**
         * is called on the success of an operation
         */
        void onFamilyOperationSuccess();

        /**
         *
         * @param errorMessage the message received by the server
         */
        void onFamilyOperationFailure(String errorMessage);
    }

    /**
     * The base onPostExecute decides success only by whether errorMessage is still null. A
     * subclass that catches an exception in doInBackground without calling retrieveErrorMessage
     * therefore reports success.
     */
    public abstract static class FamilyAsyncTask<T> extends AsyncTask<T, Void, Void> {

        /**
         * Package-visible and non-final so that Invite's one-argument constructor can install its
         * own Bus callback after super has run.
         */
        FamilyOperationCallback callback;

        public FamilyAsyncTask(Context context, @Nullable FamilyOperationCallback callback) {
            this.callback = callback;
        }


        public FamilyAsyncTask(Context context) {
            this(context, null);
        }

        /**
         * Written on the background thread and read in onPostExecute, where AsyncTask makes writes
         * from doInBackground visible. Null means the operation succeeded.
         */
        private String errorMessage = null;

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Without a callback the outcome is dropped, including any error message.
            if (callback == null) {
                //no callback
                return;
            }
            if (errorMessage != null) {
                callback.onFamilyOperationFailure(errorMessage);
                return;
            }

            callback.onFamilyOperationSuccess();
        }

        /**
         * Retrieves an error message from SapiException that occurred during family operation.
         * {@link #callback} failure method will be called after the async task.
         *
         * @param e the SapiException caught
         */
        protected void retrieveErrorMessage(SapiException e) {
            // The operation name lets FamilyHelper choose a message specific to this operation.
            errorMessage = FamilyHelper.getInstance().getFamilyUserMessageErrorFromException(e, getFamilyOpName());
        }

        /**
         * Retrieves a generic error message that occurred during family operation.
         * {@link #callback} failure method will be called after the async task.
         */
        protected void retrieveErrorMessage() {
            errorMessage = FamilyHelper.getInstance().getFamilyUserMessageGenericError(getFamilyOpName());
        }

        /**
         * @return the name of the operation associated with an application family error
         */
        protected abstract String getFamilyOpName();
    }

    public static class Save extends FamilyAsyncTask<Void> {
        public Save(Context context, FamilyOperationCallback callback) {
            super(context, callback);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // SapiException is caught first so that server errors get a specific message, and any
            // other exception falls back to the generic one. Members and enabled status are
            // refreshed only if saveFamily does not throw.
            try {
                FamilyHelper.getInstance().saveFamily();
                FamilyHelper.getInstance().updateFamilyMembersAndEnabledStatus();
            } catch (SapiException e) {
                retrieveErrorMessage(e);
            } catch (Exception e) {
                retrieveErrorMessage();
            }
            return null;
        }

        @Override
        protected String getFamilyOpName() {
            return "savefamily";
        }
    }

    public static class Exit extends FamilyAsyncTask<Void> {
        public Exit(Context context, FamilyOperationCallback callback) {
            super(context, callback);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FamilyHelper familyHelper = FamilyHelper.getInstance();
            try {
                // Leaving and the refresh happen in one FamilyHelper call, whereas Save makes two
                // separate calls.
                familyHelper.exitFamilyAndUpdate();
            } catch (SapiException e) {
                retrieveErrorMessage(e);
            } catch (Exception ex) {
                retrieveErrorMessage();
            }
            return null;
        }

        @Override
        protected String getFamilyOpName() {
            return "exitfamily";
        }
    }

    public static class Delete extends FamilyAsyncTask<Void> {
        public Delete(Context context, FamilyOperationCallback callback) {
            super(context, callback);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FamilyHelper familyHelper = FamilyHelper.getInstance();
            try {
                familyHelper.deleteFamilyAndUpdate();
            } catch (SapiException e) {
                retrieveErrorMessage(e);
            } catch (Exception e) {
                retrieveErrorMessage();
            }
            return null;
        }

        @Override
        protected String getFamilyOpName() {
            return "deletefamily";
        }
    }

    public static class Invite extends FamilyAsyncTask<String> {
        /**
         * Starts empty so the failure message always carries a non-null array. doInBackground
         * replaces it with the addresses passed to execute, so the Bus failure message lists the
         * attempted addresses.
         */
        private String[] addresses = new String[0];

        public Invite(Context context, FamilyOperationCallback callback) {
            super(context, callback);
        }

        //default invite operationCallback to use the EventBus
        public Invite(Context context) {
            super(context);
            // Assigned after super(context), which leaves callback null. Success posts a
            // FamilyInvitesMessage with code 0; failure posts code 1 with the error text and the
            // attempted addresses.
            this.callback = new FamilyOperationCallback() {
                @Override
                public void onFamilyOperationSuccess() {
                    FamilyInvitesMessage message = new FamilyInvitesMessage(0);
                    Bus.getInstance().sendMessage(message);
                }

                @Override
                public void onFamilyOperationFailure(String errorMessage) {
                    FamilyInvitesMessage message = new FamilyInvitesMessage(1, errorMessage);
                    message.setAddresses(addresses);
                    Bus.getInstance().sendMessage(message);
                }
            };
        }


        @Override
        protected Void doInBackground(String... strings) {
            FamilyHelper familyHelper = FamilyHelper.getInstance();
            addresses = strings;
            // inviteMembers takes a Vector, so the varargs are copied into one, and its result is
            // stored through storeFamilyInvites. Executing with no arguments passes an empty
            // Vector.
            Vector<String> emails = new Vector<>(Arrays.asList(addresses));
            try {
                familyHelper.storeFamilyInvites(familyHelper.inviteMembers(emails));
            } catch (SapiException e) {
                retrieveErrorMessage(e);
            } catch (Exception e) {
                retrieveErrorMessage();
            }
            return null;
        }

        @Override
        protected String getFamilyOpName() {
            return "invitefamily";
        }
    }

    public static class RemoveInvites extends FamilyAsyncTask<String> {

        public RemoveInvites(Context context, FamilyOperationCallback callback) {
            super(context, callback);
        }

        @Override
        protected Void doInBackground(String... strings) {
            FamilyHelper familyHelper = FamilyHelper.getInstance();
            // Same shape as Invite: the invites to remove arrive as varargs, and the list returned
            // by removeInvites is stored.
            Vector<String> invitesToRemove = new Vector<>(Arrays.asList(strings));
            try {
                familyHelper.storeFamilyInvites(familyHelper.removeInvites(invitesToRemove));
            } catch (SapiException e) {
                retrieveErrorMessage(e);
            } catch (Exception e) {
                retrieveErrorMessage();
            }

            return null;
        }

        @Override
        protected String getFamilyOpName() {
            return "removeinvite";
        }
    }

    public static class RemoveFamilyUser extends FamilyAsyncTask<String> {
        public RemoveFamilyUser(Context context, FamilyOperationCallback callback) {
            super(context, callback);
        }

        @Override
        protected Void doInBackground(String... strings) {
            FamilyHelper familyHelper = FamilyHelper.getInstance();
            try {
                // Only the first argument is used. Executing with no arguments throws
                // ArrayIndexOutOfBoundsException, which the generic catch turns into the generic
                // error message.
                familyHelper.removeUserAndUpdate(strings[0]);
            } catch (SapiException e) {
                retrieveErrorMessage(e);
            } catch (Exception ex) {
                retrieveErrorMessage();
            }

            return null;
        }

        @Override
        protected String getFamilyOpName() {
            return "removeuser";
        }
    }

    public static class UpdateFamilyMembers extends FamilyAsyncTask<String> {

        public UpdateFamilyMembers(Context context, FamilyOperationCallback callback) {
            super(context, callback);
        }

        @Override
        protected Void doInBackground(String... strings) {
            FamilyHelper familyHelper = FamilyHelper.getInstance();
            // There is no separate SapiException catch here, so every failure gets the generic
            // message.
            try {
                familyHelper.updateFamilyMembersAndEnabledStatus();
            } catch (Exception e) {
                retrieveErrorMessage();
            }

            return null;
        }

        @Override
        protected String getFamilyOpName() {
            return "updatingfamily";
        }
    }

    /**
     * Uses the one-argument constructor, so callback stays null and the base onPostExecute does
     * nothing. All user feedback is the toast or the share chooser below.
     */
    public static class GetInvitationLink extends FamilyAsyncTask<Void> {

        private String mLink;
        /**
         * -1 means no progress dialog has been shown; hideDialog checks for it before dismissing.
         */
        private int mDialogId = -1;
        /**
         * Weak so that the running task does not keep the screen's activity from being collected;
         * each use checks for null.
         */
        private WeakReference<Activity> mWeakActivity;
        private Screen mScreen;

        public GetInvitationLink(Screen screen) {
            super(screen.getUiScreen());
            mWeakActivity = new WeakReference<>(screen.getUiScreen());
            mScreen = screen;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the dialog appears before the request
            // starts, and its id is kept for dismissal.
            mDialogId = Controller.getInstance()
                    .getDisplayManager()
                    .showProgressDialog(mScreen, Controller.getInstance()
                            .getLocalization()
                            .getLanguage("share_get_link_preparing_link"));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mLink = FamilyHelper.getInstance().getInvitationLink();
            } catch (SapiException e) {
                // This runs on the background thread, so hideDialog posts the dismissal to the UI
                // thread. The dialog is dismissed again in onPostExecute.
                hideDialog();
                retrieveErrorMessage(e);
            } catch (Exception e) {
                hideDialog();
                retrieveErrorMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // On the main thread, runOnUiThread runs the dismissal at once.
            hideDialog();
            // An error leaves mLink null, so a failure and an empty link both end in the toast. If
            // the activity is gone, nothing is shown.
            if (mLink == null || mLink.isEmpty()) {
                Activity activity = mWeakActivity.get();
                if (activity != null) {
                    //show a toast message notifying the user of the error
                    Toast.makeText(activity,
                            Controller.getInstance()
                                    .getLocalization()
                                    .getLanguage("family_invite_via_third_party_app_generic_error"),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

            shareLink();
        }

        private void shareLink() {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            Activity activity = mWeakActivity.get();
            if (activity != null) {
                String text = activity.getString(R.string.family_invite_via_third_party_app_text_and_link);
                // The string resource's ${LINK} placeholder is replaced by the fetched link, and
                // request code 136 is what the activity receives in onActivityResult.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text.replace(LINK_PLACEHOLDER, mLink));
                activity.startActivityForResult(getIntent(shareIntent), 136);
            }
        }

        private Intent getIntent(Intent shareIntent) {
            // Wraps the send intent in a chooser with a localized title, so the user picks the app
            // to share with.
            return Intent.createChooser(shareIntent, Controller.getInstance()
                    .getLocalization()
                    .getLanguage("family_invite_via_third_party_app_chooser_title"));
        }

        private void hideDialog() {
            if (mDialogId != -1 && mScreen != null) {
                mScreen.getUiScreen().runOnUiThread(this::dismissDialog);
            }
        }

        private void dismissDialog() {
            Controller.getInstance()
                    .getDisplayManager()
                    .dismissProgressDialog(mScreen, mDialogId);
        }

        @Override
        protected String getFamilyOpName() {
            return "getinvitelink";
        }
    }

    /**
     * Token searched for in the share text resource; only an exact match is replaced by the link.
     */
    private static final String LINK_PLACEHOLDER = "${LINK}";
}
