package com.gallavio.android.work.emailinvitation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallavio.client.controller.Controller;
import com.gallavio.emailinvitation.ui.EmailInvitationCustomization;
import com.gallavio.emailinvitation.ui.EmailInvitationUtils;
import com.gallavio.emailinvitation.ui.IEmailInvitationCustomization;
import com.gallavio.profile.model.Email;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Invites the user, some minutes after signing in, to add or validate an e-mail address: a
 * notification that opens the account settings. The user's addresses are read again when the work
 * runs, so an address validated meanwhile shows nothing.
 */
public class EmailInvitationNotificationWorker extends Worker {

    private static final String TAG_LOG = "EmailInvitationNotificationWorker";
    static final String UNIQUE_WORK_NAME = "EmailInvitationNotificationUniqueWorkName";

    public EmailInvitationNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Emits true when the invitation applies (invitations enabled, and no address or one not yet
     * validated); completes empty otherwise.
     */
    public static Maybe<Boolean> condition(Context context) {
        return CompositionRoot.getUserEmailRepository(context).getUserEmails()
                .compose(EmailInvitationUtils.isEmailValidationRequired(customization()))
                .firstElement()
                .filter(required -> required);
    }

    /**
     * Runs the work once after the branding's initial delay, replacing one still waiting.
     */
    public static void schedule(Context context) {
        Log.info(TAG_LOG, () -> "Scheduling the e-mail invitation notification");
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(EmailInvitationNotificationWorker.class)
                .setInitialDelay(customization().initialDelayMinutes(), TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    private static IEmailInvitationCustomization customization() {
        return new EmailInvitationCustomization(Controller.getInstance().getCustomization());
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            List<Email> emails = CompositionRoot.getUserEmailRepository(getApplicationContext())
                    .getUserEmails()
                    .blockingFirst();
            boolean needed = Observable.just(emails)
                    .compose(EmailInvitationUtils.isEmailValidationRequired(customization()))
                    .blockingFirst();
            if (needed) {
                // An address not validated gets the "not valid" text; no address gets the other.
                Controller.getInstance().getNotificationController()
                        .showEmailInvitationNotification(!emails.isEmpty());
            } else {
                Log.info(TAG_LOG, () -> "No e-mail invitation needed");
            }
            return Result.success();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot check the user's e-mail addresses", e);
            return Result.failure();
        }
    }
}
