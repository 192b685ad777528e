package com.gallavio.client.ui.startupflow;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.functional.Supplier;
import com.gallavio.sapi.auth.CredentialsProvider;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;

import io.reactivex.Single;

/**
 * Decides which phase of the startup flow follows a given screen.
 * <p>
 * Before login: a user whose basic credentials are stored but not yet checked goes to the login
 * screen; otherwise the welcome screen (the onboarding screen when the new onboarding flow is on)
 * comes first when it leads somewhere, that is with mobile sign-up or OAuth2 authentication, and
 * the login screen in all other cases.
 * <p>
 * After login, in this order and each only when needed: terms of service, the mandatory e-mail
 * request, the purchase upon sign-up, then home.
 */
public class AppFlowNavigator {

    public enum StartupPhase {
        SPLASH,
        ONBOARDING,
        WELCOME,
        LOGIN,
        TERMS_OF_SERVICE,
        EMAIL_REQUEST,
        PURCHASE_SINGLE_PLAN,
        HOME,
        UNDEFINED
    }

    private static final int AUTH_TYPE_OAUTH2 = 1;

    private final Configuration configuration;
    private final Customization customization;
    private final Supplier<Single<Boolean>> isOnboardingNeeded;
    private final ITermsAndConditionRepository termsAndConditionRepository;

    /**
     * @param isOnboardingNeeded tells whether the purchase upon sign-up page must be shown
     *                           (see CompositionRoot.getStartupFlowIntentSupplier)
     */
    public AppFlowNavigator(Configuration configuration,
                            Customization customization,
                            Supplier<Single<Boolean>> isOnboardingNeeded,
                            ITermsAndConditionRepository termsAndConditionRepository) {
        this.configuration = configuration;
        this.customization = customization;
        this.isOnboardingNeeded = isOnboardingNeeded;
        this.termsAndConditionRepository = termsAndConditionRepository;
    }

    /**
     * Blocks while the terms and the purchase checks answer: call it off the main thread.
     */
    public StartupPhase getNextScreenInFlow(Controller.ScreenID currentScreenId) {
        switch (currentScreenId) {
            case SPLASH_SCREEN_ID:
                return isLoggedIn() ? getNextPhaseAfter(StartupPhase.LOGIN) : getFirstPhaseBeforeLogin();
            case ONBOARDING_SCREEN_ID:
            case WELCOME_SCREEN_ID:
                return StartupPhase.LOGIN;
            case LOGIN_SCREEN_ID:
            case SIGNUP_SCREEN_ID:
            case SSO_LOGIN_SCREEN_ID:
            case OAUTH2_WEBVIEW_SCREEN_ID:
            case MOBILECONNECT_LOGIN_SCREEN:
                return getNextPhaseAfter(StartupPhase.LOGIN);
            case TERMS_OF_SERVICE_SCREEN_ID:
                return getNextPhaseAfter(StartupPhase.TERMS_OF_SERVICE);
            case EMAIL_REQUEST_SCREEN_ID:
                return getNextPhaseAfter(StartupPhase.EMAIL_REQUEST);
            default:
                return StartupPhase.UNDEFINED;
        }
    }

    private boolean isLoggedIn() {
        return !configuration.isCredentialsCheckPending()
                && !configuration.getCredentialsProvider().isNoCredentials();
    }

    private StartupPhase getFirstPhaseBeforeLogin() {
        CredentialsProvider credentialsProvider = configuration.getCredentialsProvider();
        if (credentialsProvider.isBasicCredentials()) {
            return StartupPhase.LOGIN;
        }
        if (configuration.getAuthType() == AUTH_TYPE_OAUTH2 || customization.getMobileSignupEnabled()) {
            return customization.getUseNewOnboardingFlow() ? StartupPhase.ONBOARDING : StartupPhase.WELCOME;
        }
        return StartupPhase.LOGIN;
    }

    /**
     * The first phase after the given one whose check says it is needed; HOME at the end.
     */
    private StartupPhase getNextPhaseAfter(StartupPhase phase) {
        switch (phase) {
            case LOGIN:
                if (isTermsOfServicePending()) {
                    return StartupPhase.TERMS_OF_SERVICE;
                }
                // fall through
            case TERMS_OF_SERVICE:
                if (isEmailRequestPending()) {
                    return StartupPhase.EMAIL_REQUEST;
                }
                // fall through
            case EMAIL_REQUEST:
                if (isOnboardingNeeded.get().blockingGet()) {
                    return StartupPhase.PURCHASE_SINGLE_PLAN;
                }
                // fall through
            default:
                return StartupPhase.HOME;
        }
    }

    /**
     * A failed check (no network) does not hold the user back: the missing acceptance is reported
     * again by the server's next answer (MissingTermsAndConditionsHandler).
     */
    private boolean isTermsOfServicePending() {
        return !termsAndConditionRepository.isTermsAndConditionsAccepted()
                .onErrorReturnItem(true)
                .blockingGet();
    }

    private boolean isEmailRequestPending() {
        return customization.isEmailRequestScreenEnabled() && configuration.isEmailRequestPending();
    }
}
