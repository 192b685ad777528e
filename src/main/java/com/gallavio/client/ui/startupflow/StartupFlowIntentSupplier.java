/*
 * Builds the Intent for the screen that should follow a given screen during app startup. An
 * AppFlowNavigator built in the constructor picks the next StartupPhase. A static table turns that
 * phase into a screen id, and DisplayManager turns the id into an Activity class. The single-plan
 * purchase phase is the one exception and is built directly by PurchaseSinglePlan. Used as a
 * Function, it starts from the splash screen, and a clear-stack flag decides whether a home Intent
 * resets the task stack.
 */
package com.gallavio.client.ui.startupflow;

import android.content.Context;
import android.content.Intent;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.ui.ClearStackIntentDecorator;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.functional.Function;
import com.gallavio.functional.Supplier;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;
import com.gallavio.ui.purchaseuponsignup.PurchaseSinglePlan;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class StartupFlowIntentSupplier implements Function<Context, Intent> {

    private final AppFlowNavigator appFlowNavigator;

    private final DisplayManager displayManager;

    /**
     * Shared by all instances and filled once when the class loads; PURCHASE_SINGLE_PLAN has no
     * entry because getIntentForNextScreen handles it before any lookup.
     */
    private static final Map<AppFlowNavigator.StartupPhase, Controller.ScreenID> map = createMap();

    /**
     * Starts true and is read only when the resolved screen is HOME_SCREEN_ID.
     */
    private boolean isClearStackRequired = true;

    public StartupFlowIntentSupplier(Configuration configuration,
                                     Customization customization,
                                     DisplayManager displayManager,
                                     Supplier<Single<Boolean>> isOnboardingNeeded,
                                     ITermsAndConditionRepository termsAndConditionRepository) {
        this.appFlowNavigator = new AppFlowNavigator(configuration, customization, isOnboardingNeeded, termsAndConditionRepository);
        this.displayManager = displayManager;
    }

    private static Map<AppFlowNavigator.StartupPhase, Controller.ScreenID> createMap() {
        Map<AppFlowNavigator.StartupPhase, Controller.ScreenID> map = new HashMap<>();
        map.put(AppFlowNavigator.StartupPhase.HOME, Controller.ScreenID.HOME_SCREEN_ID);
        map.put(AppFlowNavigator.StartupPhase.LOGIN, Controller.ScreenID.LOGIN_SCREEN_ID);
        map.put(AppFlowNavigator.StartupPhase.SPLASH, Controller.ScreenID.SPLASH_SCREEN_ID);
        map.put(AppFlowNavigator.StartupPhase.WELCOME, Controller.ScreenID.WELCOME_SCREEN_ID);
        map.put(AppFlowNavigator.StartupPhase.ONBOARDING, Controller.ScreenID.ONBOARDING_SCREEN_ID);
        map.put(AppFlowNavigator.StartupPhase.EMAIL_REQUEST, Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID);
        map.put(AppFlowNavigator.StartupPhase.TERMS_OF_SERVICE, Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID);
        map.put(AppFlowNavigator.StartupPhase.UNDEFINED, Controller.ScreenID.UNDEFINED_SCREEN_ID);
        return map;
    }

    /**
     * Changes this instance and returns it for chaining, so the setting holds for every later
     * call, not just the next one.
     */
    public StartupFlowIntentSupplier withClearStack(boolean clearStackRequired) {
        this.isClearStackRequired = clearStackRequired;
        return this;
    }

    public Intent getIntentForNextScreen(Controller.ScreenID currentScreenId, Context context) {
        // The navigator decides the phase from the screen the user is leaving; this class only
        // turns that phase into an Intent.
        AppFlowNavigator.StartupPhase phase = appFlowNavigator.getNextScreenInFlow(currentScreenId);
        try {
            // Checked before getIntent because the phase table has no entry for this phase.
            if (phase == AppFlowNavigator.StartupPhase.PURCHASE_SINGLE_PLAN) {
                // This phase doesn't go via display manager helpers, so we need to handle it separately
                return PurchaseSinglePlan.getIntentBuilder().build(context);
            }
            return getIntent(phase, context);
        } catch (RuntimeException e) {
            throw new RuntimeException("error trying to generate intent for phase " + phase + " current screen id is "
                    + currentScreenId, e);
        }
    }

    private Intent getIntent(AppFlowNavigator.StartupPhase phase, Context context) {
        // Resolves through the static phase table, so a phase added to StartupPhase also needs an
        // entry in createMap.
        Controller.ScreenID screenId = map.get(phase);
        Intent intent;
        intent = new Intent(context, displayManager.getScreenClass(screenId));
        // Only the home screen gets the clear-stack flags, and only when withClearStack has not
        // turned them off; LOGIN or WELCOME, for example, stay on top of the existing stack.
        if (screenId == Controller.ScreenID.HOME_SCREEN_ID && isClearStackRequired) {
            ClearStackIntentDecorator.decorate(intent);
        }
        return intent;
    }

    @Override
    public Intent apply(Context context) {
        // Treats splash as the current screen, so calling apply gives the Intent for whatever the
        // navigator places after splash.
        return getIntentForNextScreen(Controller.ScreenID.SPLASH_SCREEN_ID, context);
    }
}
