/*
 * Drives the subscription-choice screen: a background thread loads the activatable plans and the
 * user's current subscription into shared fields and hands them to the screen, and the screen then
 * steers the flow by passing the int action codes to setStatus. Each dialog's callbacks call
 * setStatus again, so terms acceptance, plan confirmation, purchase, cancellation and renewal form
 * a chain of status transitions that ends in exit or IDLE. Saving or cancelling a plan runs on its
 * own thread behind a progress dialog. Success shows an alert whose OK button exits. Failure is
 * turned into a localized message by getMessageFromThrowable.
 */
package com.gallavio.client.controller;

import com.gallavio.client.account.AccountQuotaHandler;
import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.account.SubscriptionInfo;
import com.gallavio.client.account.SubscriptionPlan;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.ChooseSubscriptionScreen;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapi.exceptions.PaymentRequiredException;
import com.gallavio.sapisync.SapiException;
import com.gallavio.subscription.model.Plan;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;
import com.gallavio.util.DateUtil;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Also acts as the login listener passed to the authentication controller when a saved plan still
 * needs a credentials check.
 */
public class ChooseSubscriptionScreenController implements LoginSuccessfulListener {

    /**
     * Bundle key under which the chosen plan's name is passed to the terms-of-service screen.
     */
    public static final String BUNDLE_PLAN = "plan";
    /**
     * Status code with no case in setStatus, so setting it only records the status; the dialogs'
     * negative and dismiss callbacks use it to leave the flow.
     */
    public static final int IDLE = -1;

    // Actions that can be done on the screen
    public static final int              SHOW_TERMS_DIALOG = 0;
    /**
     * Each code below is handled by one case of setStatus(int, Plan); the values are what the
     * screen passes in, so renumbering them changes that contract.
     */
    public static final int            SHOW_PURCHASE_DIALOG = 1;
    public static final int             PROCEED_TO_PURCHASE = 2;
    public static final int             SHOW_TERMS_ACTIVITY = 3;
    public static final int                        CONTINUE = 4;
    public static final int                            EXIT = 5;
    public static final int                 CANCEL_RENEWAL = 6;
    public static final int                           RENEW = 7;

    private static final String TAG_LOG = ChooseSubscriptionScreenController.class.getSimpleName();
    private static final String TERMS_FIELD = "accepted-terms-and-conditions";
    private final ITermsAndConditionRepository termsAndConditionRepository;
    private static final String SUBSCRIPTION_CONTEXT = "subscription";

    private Controller controller;
    private ChooseSubscriptionScreen screen = null;
    private Localization localization = null;
    private DisplayManager displayManager = null;
    private Configuration configuration = null;
    private SubscriptionHandler subscriptionHandler;
    /**
     * Static, so the progress-dialog id is shared by every instance; -1 means no dialog is open,
     * and hideProgressDialog resets it to -1 after dismissing.
     */
    private static int pDialogId = -1;

    private int status;
    /**
     * Filled by InitSubscriptionsThread with only the activatable plans; getCorrectPlanByName and
     * the migration-name lookup search this list.
     */
    private Vector<Plan> activablePlans = new Vector();
    protected Plan currentPlan = null;
    protected SubscriptionInfo currentPlanInfo = null;
    private String action = null;
    /**
     * Sent to the terms screen in place of a plan name when the terms flow started without a plan.
     */
    private final String NOT_SPECIFIED_PLAN = "notSpecifiedPlan";

    /**
     * Only stores collaborators and starts in IDLE; no plans are loaded until initScreen is
     * called.
     */
    public ChooseSubscriptionScreenController(Controller controller, ChooseSubscriptionScreen screen, String action
            , SubscriptionHandler subscriptionHandler, ITermsAndConditionRepository termsAndConditionRepository){
        this.controller = controller;
        this.configuration = controller.getConfiguration();
        this.localization = controller.getLocalization();
        this.displayManager = controller.getDisplayManager();
        this.screen = screen;
        this.subscriptionHandler = subscriptionHandler;
        status = IDLE;
        this.action = action;
        this.termsAndConditionRepository = termsAndConditionRepository;
    }

    public void initScreen(){
        new InitSubscriptionsThread().start();
    }

    /**
     * The screen is filled straight from the arguments only when both are non-null; otherwise
     * everything is fetched again on a background thread.
     */
    public void initScreen(SubscriptionInfo currentPlanInfo, Vector activablePlans){
        if(currentPlanInfo != null && activablePlans != null){
            screen.setSubscriptions(activablePlans, currentPlanInfo);
        }else {
            initScreen();
        }

    }

    private void showProgressDialog(Runnable dismissListener) {
        String message = localization.getLanguage("message_please_wait");
        // The returned id is kept so that hideProgressDialog, called from the worker threads'
        // finally blocks, can close this dialog.
        pDialogId = displayManager.showProgressDialog(screen, message, dismissListener);
    }

    private void hideProgressDialog() {
        if (pDialogId != -1) {
            displayManager.dismissProgressDialog(screen, pDialogId);
            pDialogId = -1;
        }
    }

    public void updateSubscriptionPlan(Plan plan, boolean bypassActivatableCheck){
        if(Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "updateSubscription: " + plan.getName());
        }

        // The renewal flow passes true because it re-saves the current plan, which need not be
        // activatable; otherwise a plan that is not activatable gets an alert and is never saved.
        if(bypassActivatableCheck || plan.getActivateable()){
            new UpdateSubscriptionThread(plan).start();
        }else{
            // plan it's not activatable
            if(Log.isLoggable(Log.INFO)) {
                Log.info(TAG_LOG, "The selected subscription is not activatable: " + plan.getDisplayname());
            }
            PlatformFactory.getDialogManager().showAlertDialog(screen
                    , getErrorMessageFromPlanMessage(plan.getMessagecode()));
        }
    }

    private String getErrorMessageFromPlanMessage (String code){
        // The not-activatable template is the default; a missing code replaces it with the generic
        // error, and any other code fills its ${DETAILS} placeholder with the text for that code.
        String message = localization.getLanguage("choosesubscription_msgNotActivatable");
        if(StringUtil.isNullOrEmpty(code)){
            message = localization.getLanguage("status_generic_error");
        } else {
            message = StringUtil.replaceAll(message, "${DETAILS}", localization.getLanguageWithErrorCode(code));

        }
        return message;
    }

    public void exit () {
        if(Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "exit");
        }
        screen.goToNextScreen();
    }

    public void startPurchaseProcess(final Plan plan) {
        // The && binds first, so an "updatePlan" action skips the terms check and its blocking
        // repository call; otherwise accepted terms lead to the purchase dialog and missing ones
        // to the terms dialog.
        if (action != null && action.equals("updatePlan") || termsAndConditionRepository.isTermsAndConditionsAccepted().blockingGet()) {
            setStatus(SHOW_PURCHASE_DIALOG, plan);
        } else {
            setStatus(SHOW_TERMS_DIALOG, plan);
        }

    }

    /**
     * The overload called with a null plan sets status again and dispatches, so this form suits
     * only commands that need no plan.
     */
    public void setStatus(int command) {
        this.status = command;
        setStatus(command, (Plan) null);
    }

    /**
     * Resolves the name against the activatable plans first; an unknown name arrives in the switch
     * as a null plan.
     */
    public void setStatus(int command, String plan) {
        setStatus(command, this.getCorrectPlanByName(plan));
    }

    public void setStatus(int command, Plan plan) {
        this.status = command;
        switch (command) {
            case SHOW_TERMS_DIALOG:
                // Acceptance is checked again here, so a caller that asks for the terms dialog
                // after the terms were accepted goes straight to plan confirmation.
                if (termsAndConditionRepository.isTermsAndConditionsAccepted().blockingGet()) {
                    showAcceptPlanDialog(plan);
                    break;
                }

                showTermsAndConditionsDialog(plan);
                break;
            case SHOW_PURCHASE_DIALOG:
                showAcceptPlanDialog(plan);
                break;
            case PROCEED_TO_PURCHASE:
                updateSubscriptionPlan(plan, false);
                break;
            case SHOW_TERMS_ACTIVITY:
                Hashtable<String, String> info = new Hashtable<>();
                // A null plan is sent as the NOT_SPECIFIED_PLAN marker so the terms screen always
                // gets a value under BUNDLE_PLAN.
                info.put(BUNDLE_PLAN, plan == null ? NOT_SPECIFIED_PLAN : plan.getName());
                this.displayManager.hideScreen(this.screen);
                this.displayManager.showScreen(Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID, info);
                break;
            case CONTINUE:
                // CONTINUE passes no plan, so when terms are missing the terms dialog runs with a
                // null plan and accepting it leads to EXIT, not to a purchase.
                if (!termsAndConditionRepository.isTermsAndConditionsAccepted().blockingGet()) {
                    setStatus(ChooseSubscriptionScreenController.SHOW_TERMS_DIALOG);
                } else {
                    setStatus(ChooseSubscriptionScreenController.EXIT);
                }
                break;
            case EXIT:
                exit();
                break;
            case CANCEL_RENEWAL:
                showCancelSubscription();
                break;
            case RENEW:
                showRenewSubscription();
                break;
        }
    }
    
    /**
     * Needs both currentPlan and currentPlanInfo with a parseable next-renewal date, since all
     * three are read without null checks.
     */
    protected void showCancelSubscription() {

        // Confirming starts the cancellation on its own thread; declining returns to IDLE.
        Runnable positiveAction = () -> new CancelSubscriptionThread().start();
        
        Runnable negativeAction = () -> setStatus(IDLE);

        String message = localization.getLanguage("dialog_cancel_renewal");
        message = StringUtil.replaceAll(message, "${CURRENT_PLAN}", currentPlan.getDisplayname());
        Calendar renewalCalendar = DateUtil.parseDateTime(currentPlanInfo.getNextRenewal());
        // The date is formatted to match the device settings and then used for both placeholders,
        // because the renewal template may use either ${EXPIRATION_DATE} or ${NEXT_RENEWAL}.
        final String date_pattern = localization.getDateFormattedLikeOSSettings(renewalCalendar.getTime().getTime());
        message = StringUtil.replaceAll(message, "${EXPIRATION_DATE}", date_pattern);
        message = StringUtil.replaceAll(message, "${NEXT_RENEWAL}", date_pattern);

        displayManager.askGeneralTwoAnswersQuestion(screen, message 
            , positiveAction, localization.getLanguage("dialog_continue")
            , negativeAction, localization.getLanguage("dialog_cancel"), 0L);
        
    }

    /**
     * manage payment required depending on the call
     * @param message   the message that could be inserted
     * @return message without any mark
     */
    public String managePaymentRequiredMethod(String message) {
        // Fills ${CURRENT_PLAN}, ${PRICE} and ${CURRENCY} from currentPlan, which must be set
        // before this is called.
        message = StringUtil.replaceAll(message, "${CURRENT_PLAN}", currentPlan.getDisplayname());
        String price = String.valueOf(currentPlan.getPrice());
        // Pads a price with one decimal digit to two, e.g. "9.9" has the tail ".9" of length 2 and
        // becomes "9.90"; "9.99" and "10" stay as they are.
        if (price.contains(".") && price.substring(price.indexOf(".")).length() == 2) {
            price += "0";
        }
        message = StringUtil.replaceAll(message, "${PRICE}", price);
        message = StringUtil.replaceAll(message, "${CURRENCY}", currentPlan.getCurrency());
        return message;
    }
    
    protected void showRenewSubscription() {

        // Confirming re-saves the current plan with the activatable check bypassed, which is how
        // renewal is switched back on.
        Runnable positiveAction = () -> updateSubscriptionPlan(currentPlan, true);
        
        Runnable negativeAction = () -> setStatus(IDLE);

        String message = localization.getLanguage("dialog_enable_renewal");
        message = StringUtil.replaceAll(message, "${CURRENT_PLAN}", currentPlan.getDisplayname());
        // Same one-digit padding as in managePaymentRequiredMethod, e.g. "4.5" is shown as "4.50".
        String price = String.valueOf(currentPlan.getPrice());
        if (price.contains(".") && price.substring(price.indexOf(".")).length() == 2) {
            price += "0";
        }
        message = StringUtil.replaceAll(message, "${PRICE}", price);
        message = StringUtil.replaceAll(message, "${CURRENCY}", currentPlan.getCurrency());
        Calendar renewalCalendar = DateUtil.parseDateTime(currentPlanInfo.getNextRenewal());
        final String date_pattern = localization.getDateFormattedLikeOSSettings(renewalCalendar.getTime().getTime());
        message = StringUtil.replaceAll(message, "${RENEWAL_DATE}", date_pattern);

        displayManager.askGeneralTwoAnswersQuestion(screen, message, positiveAction, localization.getLanguage("dialog_continue"), negativeAction, localization.getLanguage("dialog_cancel"), 0L);
    }

    /**
     * The dialog has three exits: the button labelled with the terms title opens the terms screen,
     * the accept button records acceptance, and the decline button returns to IDLE.
     */
    private void showTermsAndConditionsDialog(Plan selectedPlan) {

        String message = localization.getLanguage("accept_terms");
        String localization_tc = localization.getLanguage("common_lblTermsAndConditions");
        message = StringUtil.replaceAll(message, "${TERMS_AND_CONDITIONS}", localization_tc);
        String accegra_action = localization.getLanguage("accept_button");

        Runnable accept_action = () -> {
            // The acceptance call blocks the thread that runs this callback until the repository
            // answers, and its result is mapped to a task result.
            AcceptTermsAndConditionsTaskI.Result result = AcceptTermsAndConditionsUtils.buildResultFrom(termsAndConditionRepository.acceptTermsAndConditions().blockingGet());
            // A deleted user goes straight to EXIT; otherwise a plan chosen earlier goes on to the
            // purchase confirmation and a missing plan exits.
            if (result == AcceptTermsAndConditionsTaskI.Result.USER_DELETED) {
                setStatus(ChooseSubscriptionScreenController.EXIT);
            }
            else {
                if (selectedPlan == null) {
                    setStatus(ChooseSubscriptionScreenController.EXIT);
                } else {
                    setStatus(ChooseSubscriptionScreenController.SHOW_PURCHASE_DIALOG, selectedPlan);
                }
            }
        };

        String decline_action = localization.getLanguage("cancel_button");

        Runnable dismiss_action = () -> setStatus(IDLE);

        // Passes the plan along so the terms screen can return to the same purchase after the
        // terms have been read.
        Runnable positiveAction = () -> setStatus(SHOW_TERMS_ACTIVITY, selectedPlan);
        
        displayManager.askGeneralTwoAnswersQuestion(screen, message, positiveAction
                , localization_tc
                , accept_action
                , accegra_action
                , dismiss_action
                , decline_action
                , 0L);
    }

    protected void showAcceptPlanDialog(String selectedPlan){
        showAcceptPlanDialog(this.getCorrectPlanByName(selectedPlan));
    }

    /**
     * The template depends on whether a plan is already subscribed, which adds
     * ${CURRENT_SUBSCRIPTION}; with a null plan no dialog is shown and the status stays as the
     * caller set it.
     */
    protected void showAcceptPlanDialog(Plan selectedPlan) {

        String alertText = null;
        if (currentPlan != null) {
            alertText = localization.getLanguage("dialog_subscribe_with_current_plan");
            alertText = StringUtil.replaceAll(alertText, "${CURRENT_SUBSCRIPTION}", currentPlan.getDisplayname()); 
        }
        else {
            alertText = localization.getLanguage("dialog_subscribe");
        }

        if (selectedPlan != null) {
            alertText = StringUtil.replaceAll(alertText, "${SUBSCRIPTION}", selectedPlan.getDisplayname());

            final Plan plan = selectedPlan;
            // Copied to a final local so the lambda can capture it; confirming moves to
            // PROCEED_TO_PURCHASE, which saves the plan.
            Runnable positiveAction = () -> setStatus(ChooseSubscriptionScreenController.PROCEED_TO_PURCHASE, plan);
            
            Runnable negativeAction = () -> setStatus(IDLE);

            String title = localization.getLanguage("choosesubscription_unsubscription_confirmation_alert_message_2");
            displayManager.askYesNoQuestion(screen, alertText, positiveAction, negativeAction, title, 0L);
        }
    }

    /**
     * Linear search by exact name over the activatable plans only; the first match wins and a
     * missing or null name gives null.
     */
    protected Plan getCorrectPlanByName (String name){
        for (int i = 0; i < activablePlans.size(); i++){
            if(activablePlans.get(i).getName().equals(name)){
                return activablePlans.get(i);
            }
        }
        return null;
    }

    public Plan getCurrentPlan() {
        return currentPlan;
    }

    /**
     * Accepts only the SubscriptionPlan subtype, although the field holds any Plan.
     */
    public void setCurrentPlan(SubscriptionPlan currentPlan) {
        this.currentPlan = currentPlan;
    }

    /**
     * Returns the user message associated to the result of the save service
     * @param result the response of the save service, may be null
     * @return the message to show to the user
     */
    public String getMessageFromSaveSubscriptionPlanResponse(SubscriptionHandler.SaveSubscriptionPlanResponse result) {
        String message = localization.getLanguage("choosesubscription_msgUpdateSucceeded");
        if(result != null){
            // A pending migration takes priority over the subscribed-plan message, since the new
            // plan is not yet active.
            if(StringUtil.isNotNullNorEmpty(result.getMigrateToPlan())) { //the user must wait for a migration from one plan to the new one selected during the save operation
                String migrateToPlan = result.getMigrateToPlan();
                String displayName = null;
                // Maps the migration target's internal name to its display name; with no match
                // among the activatable plans the raw name is shown.
                for (Plan plan: activablePlans) {
                    if(plan.getName().equals(migrateToPlan)) {
                        displayName = plan.getDisplayname();
                    }
                }
                if(displayName != null) {
                    migrateToPlan = displayName;
                }
    
                message = localization.getLanguage("choosesubscription_msgUpdateSucceeded_migratetoplan").replace("${MIGRATETOPLAN}", migrateToPlan);
            } else { 
                // Both the plan and the renewal date must be present; otherwise the generic
                // success text is kept.
                if(StringUtil.isNotNullNorEmpty(result.getPlan()) &&
                        StringUtil.isNotNullNorEmpty(result.getNextRenewal())) { //operation succeeded; the last subscribed/renewed plan
                    String subscribedPlan = result.getPlan();
                    message = localization.getLanguage("choosesubscription_msgUpdateSucceeded_plan").replace("${PLAN}", subscribedPlan);
                    // If the date cannot be parsed the error is logged and the plan message is
                    // returned without the date filled in, so a bad date never blocks the success
                    // alert.
                    try {
                        String expDate = result.getNextRenewal();
                        Calendar calendar = DateUtil.parseDateTime(expDate);
                        String formattedDate = localization.getDateFormattedLikeOSSettings(calendar.getTime().getTime());
                        message = message.replace("${EXPIRATION_DATE}", formattedDate);
                    } catch(Exception e) {
                        Log.error(TAG_LOG,"Error trying to parse and write next renewal in message. Next renewal value: " + result.getNextRenewal(), e);
                    }
                }
            }
        }
        return message;
    }

    @Override
    public void onLoginSuccessful() {
        screen.goToNextScreen();
    }

// Inner thread subclasses
    private class InitSubscriptionsThread extends Thread {

    public InitSubscriptionsThread() {
            super();
        }

        /**
         * Runs off the UI thread because every handler call below is synchronous network work.
         */
        public void run() {
            try {
                
                // The full list is kept in availablePlansList so the current plan can be matched
                // below even when it is no longer activatable.
                List<? extends Plan> availablePlansList = subscriptionHandler.getAvailableSubscriptionPlans(true);

                List<Plan> plansList = Observable.<Plan>fromIterable(availablePlansList)
                .filter(p -> p.getActivateable())
                .toList()
                .blockingGet();

                // Clears before adding so a repeated init replaces the previous plans instead of
                // doubling them.
                activablePlans.clear();
                activablePlans.addAll(plansList);

                try {
                    currentPlanInfo = subscriptionHandler.getCurrentSubscriptionInfo();
                } catch (SapiException ex) {
                    String errorCode = ex.getCode();
                    // Only SUB-1002 is tolerated, leaving currentPlanInfo unchanged (null on the
                    // first load); any other code goes to initFailed.
                    if (!errorCode.equals("SUB-1002")) {
                        throw ex;
                    }
                }

                // Refreshes the account quota as part of loading; if it throws, the screen is
                // never filled and initFailed runs.
                AccountQuotaHandler accountHandler = new AccountQuotaHandler(configuration);
                accountHandler.getAndUpdateAccountQuota();

                if(currentPlanInfo == null){
                    // no plan subscribed
                    screen.setSubscriptions(activablePlans, null);
                }else{

                    // get the subscribed plan for the current plan info
                    String currentPlanName = currentPlanInfo.getPlan();

                    // Links the subscription info to its Plan object by name; the cast assumes the
                    // handler returns SubscriptionPlan instances.
                    for (Plan plan : availablePlansList) {
                        if (currentPlanName.equals(plan.getName())) {
                            currentPlanInfo.setSubscriptionPlan((SubscriptionPlan)plan);
                            break;
                        }
                    }

                    // When no matching plan is found in the list, the plan is fetched from the
                    // server by name.
                    if (currentPlanInfo.getSubscriptionPlan() == null) {
                        SubscriptionPlan p = subscriptionHandler.getCurrentSubscriptionByPlan(currentPlanName);
                        currentPlanInfo.setSubscriptionPlan(p);
                    }

                    screen.setSubscriptions(activablePlans, currentPlanInfo);
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "Failed to retrieve subscriptions", e);
                initFailed(e);
            }
        }
        
        /**
         * Shows the failure message; an "updatePlan" caller also has the screen hidden, since
         * nothing on it can be used.
         */
        private void initFailed(Exception e) {
            if(Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Subscriptions init failed");
            }

            String message = localization.getLanguage("choosesubscription_msgGetSubscriptionFailed");
            displayManager.showMessage(screen, message);

            if(action != null && action.equals("updatePlan")) {
                displayManager.hideScreen(screen);
            }
        }
    }

    protected class UpdateSubscriptionThread extends Thread {
        private Plan plan = null;

        public UpdateSubscriptionThread(Plan plan) {
            this.plan = plan;
        }

        public void run() {
            try {
                // The progress dialog is opened before the blocking save and is closed in finally
                // on both success and failure.
                showProgressDialog(null);
                SubscriptionHandler.SaveSubscriptionPlanResponse result = subscriptionHandler.saveSubscriptionPlan(plan);
                updateSucceeded(result);
            } catch (Exception e) {
                Log.error(TAG_LOG, "Failed to change subscription", e);
                updateFailed(e);
            } finally {
                hideProgressDialog();
            }
        }

        protected void updateSucceeded(SubscriptionHandler.SaveSubscriptionPlanResponse result) {
            if(Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Subscription update succeeded");
            }

            // If the credentials still need checking, a login runs first with this controller as
            // its listener, which calls goToNextScreen when it succeeds.
            if (configuration.isCredentialsCheckPending()) {
                PlatformFactory.createAuthenticationController(
                        screen, controller, ChooseSubscriptionScreenController.this, PlatformFactory.getDialogManager()).login();
            }

            // Show success alert dialog
            PlatformFactory.getDialogManager().showAlertDialog(screen
                    , null, getMessageFromSaveSubscriptionPlanResponse(result)
                    , localization.getLanguage("dialog_ok")
                    , () -> exit());

        }

    }

    protected class CancelSubscriptionThread extends Thread {

        public CancelSubscriptionThread() {
        }

        /**
         * Same progress and failure handling as UpdateSubscriptionThread, but the cancel call
         * returns nothing, so success shows a fixed message.
         */
        public void run() {
            try {
                showProgressDialog(null);
                subscriptionHandler.cancelSubscriptionPlan();
                updateSucceeded();
            } catch (Exception e) {
                Log.error(TAG_LOG, "Failed to change subscription", e);
                updateFailed(e);
            } finally {
                hideProgressDialog();
            }
        }

        protected void updateSucceeded() {
            if(Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Subscription update succeeded");
            }

            // Show success alert dialog
            PlatformFactory.getDialogManager().showAlertDialog(screen
                    , null, localization.getLanguage("choosesubscription_msgUpdateSucceeded")
                    , localization.getLanguage("dialog_ok")
                    , () -> exit());

        }

    }

    /**
     * Shared failure path of the save and cancel threads: the exception is mapped to a localized
     * alert.
     */
    private void updateFailed(Exception e) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "Subscription update failed");
        }

        PlatformFactory.getDialogManager().showAlertDialog(screen, getMessageFromThrowable(e));
    }

    /**
     * Static so it can be used without an instance; it reads the localization from the Controller
     * singleton.
     */
    public static String getMessageFromThrowable(Throwable e) {
        Controller c = Controller.getInstance();
        Localization localization = c.getLocalization();
        String message;
        // The branches are checked in order, so a payment-required exception is reported before
        // the IOException and SapiException branches are tried.
        if (e instanceof PaymentRequiredException) {
             message = localization.getLanguage("choosesubscription_msgUpdateFailed");
             message = StringUtil.replaceAll(message, "${MESSAGE}", localization.getLanguage("status_payment_required"));
             
        } else if (e instanceof IOException) {
            message = localization.getLanguage("choosesubscription_msgUpdateFailed");
            message = StringUtil.replaceAll(message, "${MESSAGE}", localization.getLanguage("status_network_error"));
        } else if (e instanceof SapiException.Unknown) {
            message = localization.getLanguage("status_generic_error");
        } else if (e instanceof SapiException) {

            SapiException ex = (SapiException)e;
            Log.info(TAG_LOG, "trying to get string for code " + ex.getCode());
            message = localization.getLanguageWithErrorCode(ex.getCode());
            Log.info(TAG_LOG, "got "+message);
            
            // A code with no localized text gives an empty string, which falls back to the generic
            // error.
            if (message.isEmpty()) {
                message = localization.getLanguage("status_generic_error");
            }
        } else {
            message = localization.getLanguage("status_generic_error");
        }

        return message;
    }

    /**
     * Creates the list when it is null so plans can be added before or without an init run.
     */
    protected void addAvailableSubscriptionPlan (SubscriptionPlan p) {
        if (activablePlans == null) {
            activablePlans = new Vector<>();
        }

        activablePlans.add(p);
    }
}
