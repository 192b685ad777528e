package com.gallavio.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.AppInfoKey;
import com.gallavio.android.AndroidAccountManager;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.MediaSourcePluginConfig;
import com.gallavio.android.work.emailinvitation.EmailInvitationNotificationWorker;
import com.gallavio.client.controller.AuthenticationController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.IUserDisabledHandler;
import com.gallavio.client.controller.LoginSuccessfulListener;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.platform.DialogManager;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import java.util.Enumeration;

/**
 * It extends the AuthenticationController to perform specific operations.
 */
public class AndroidAuthenticationController extends AuthenticationController {
    private static final String TAG_LOG = "AndroidAuthenticationController";
    private Activity authenticatorActivity;
    private Context appContext;

    public AndroidAuthenticationController(Screen screen, Controller controller, LoginSuccessfulListener loginSuccessfulListener,
                                           Context appContext, IUserDisabledHandler userDisabledHandler, DialogManager dialogManager) {
        super(screen, controller, loginSuccessfulListener, userDisabledHandler, dialogManager);
        // The UI screen is kept as the Activity used to add the native account. The check runs
        // after the superclass constructor.
        if (!(screen.getUiScreen() instanceof Activity)) {
            throw new IllegalArgumentException("Screen must be an Activity");
        }
        this.authenticatorActivity = (Activity) screen.getUiScreen();
        this.appContext = appContext;
    }

    public AndroidAuthenticationController(Screen screen, Controller controller, LoginSuccessfulListener loginSuccessfulListener, Context appContext, DialogManager dialogManager) {
        // Same as the full constructor, with a null userDisabledHandler.
        this(screen, controller, loginSuccessfulListener, appContext, null, dialogManager);
    }

    /**
     * overriden to create the native Account on the device
     *
     * @param username the name of the logged user
     */
    @Override
    public void performPostLoginTasks(String username) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, () -> "performPostLoginTasks");
        }

        // Create a new native account
        createNativeAccountIfNeeded(username);

        // Account changed -> reset user data
        if (configuration.isLoginAccountChanged()) {
            if (Log.isLoggable(1)) {
                Log.info(TAG_LOG, () -> "Account changed -> reset user data, config and external account manager");
            }
            // The finally clears and saves the flag even if a reset throws, so the reset is not
            // repeated on the next login. The exception still propagates and skips the remaining
            // post-login steps.
            try {
                resetUserConfig();
                resetUserData();
                resetUserDiscardedHints();
            } finally {
                // Reset login account changed flag
                configuration.setLoginAccountChanged(false);
                configuration.save();
            }
        }

        // Send broadcast to notify the new account
        Intent broadcastIntent = new Intent();
        // Receivers match on this exact action string.
        broadcastIntent.setAction("com.gallavio.android.ACCOUNT_CHANGE_LISTENER");
        appContext.sendBroadcast(broadcastIntent);
        // Mark that media sources need the initial scan
        Enumeration <SourcePlugin> sources = refreshablePluginManager.getWorkingSources();
        // Every working media source is marked as needing its first scan again for the new
        // account.
        while (sources.hasMoreElements()) {
            SourcePlugin sourcePlugin = sources.nextElement();
            if(sourcePlugin instanceof MediaSourcePlugin) {
                MediaSourcePluginConfig config = ((MediaSourcePluginConfig)((MediaSourcePlugin) sourcePlugin).getConfig());
                config.setFirstScanDone(false);
            }
        }
        //try to start the contact scheduler
        ContactsSync.getInstance().scheduler().trySchedule(true);

        // The email notification check is asynchronous and does not delay login. Its errors are
        // only logged.
        scheduleEmailValidationNotificationIfRequired();

        // Android-specific steps run before the superclass tasks. Analytics is sent only after
        // them.
        completeAuthentication(username);

        sendAppPropertiesEvent();
    }

    private void scheduleEmailValidationNotificationIfRequired() {
        EmailInvitationNotificationWorker.condition(appContext)
                .subscribe(result -> EmailInvitationNotificationWorker.schedule(appContext), RXUtils.LOG_ERROR);
    }

    private void sendAppPropertiesEvent() {
        // Without a profile model, nothing is reported.
        if (configuration.getProfileModel() != null) {
            //report the subscriber id to the analytics platform
            if (controller.getCustomization().isSubscriberIdReportingEnabled()) {
                String subscriberId = configuration.getProfileModel().getUserid();
                if (subscriberId != null) {
                    Analytics.monitor.sendAppInfo(AppInfoKey.SUBSCRIBERID, subscriberId);
                }
            }

            //report the country id to the analytics platform
            if (configuration.getProfileModel().getActivePhone() != null
                    && configuration.getProfileModel().getActivePhone().getCountryA2() != null) {
                Analytics.monitor.sendAppInfo(AppInfoKey.COUNTRID, configuration.getProfileModel()
                        .getActivePhone()
                        .getCountryA2());
            }
        }
    }

    /**
     * This method creates the native account if there is none yet.
     *
     * @param username the name used to build the account name
     */
    private void createNativeAccountIfNeeded(String username) {
        // check if there's already an account created on the native manager
        if (AndroidAccountManager.getNativeAccount(authenticatorActivity) == null) {
            // The localized template has ${USERNAME} replaced. For example, "Sync ${USERNAME}"
            // with user "user1" gives "Sync user1".
            String accountName = localization.getLanguage("account_name").replace("${USERNAME}", username);
            AndroidAccountManager.addNewGallavioAccount(authenticatorActivity, accountName, authenticatorActivity);
        }
    }

    /**
     * completes by calling the <code>performPostLoginTasks(String)</code> of the AuthenticationController
     * superclass.
     *
     * @param username the name of the logged user
     */
    private void completeAuthentication(String username) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, () -> "About to complete authentication");
        }
        // Calls the superclass implementation directly. Calling performPostLoginTasks here would
        // re-enter this override.
        super.performPostLoginTasks(username);
    }
}
