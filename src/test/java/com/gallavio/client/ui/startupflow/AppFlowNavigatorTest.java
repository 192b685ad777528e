/*
 * Tests which StartupPhase AppFlowNavigator picks after a given screen. The onboarding flag, the
 * terms answer and the purchase answer come from fields, read each time the navigator asks for
 * them. So a test changes a field between assertions and gets the next answer without building a
 * new navigator.
 */
package com.gallavio.client.ui.startupflow;

import static org.junit.Assert.assertEquals;

import com.gallavio.android.AndroidConfiguration;
import com.gallavio.android.AndroidCustomization;
import com.gallavio.client.controller.Controller.ScreenID;
import com.gallavio.client.ui.startupflow.AppFlowNavigator.StartupPhase;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFlowNavigatorTest {

    private AndroidConfiguration configuration;
    private boolean newOnboardingFlow;
    private boolean termsAccepted;
    private boolean purchaseNeeded;

    private AppFlowNavigator navigator;

    @Before
    public void setUp() {
        // This override reads newOnboardingFlow on every call, so the flag can be flipped
        // mid-test.
        AndroidCustomization customization = new AndroidCustomization(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean getUseNewOnboardingFlow() {
                return newOnboardingFlow;
            }
        };
        configuration = new AndroidConfiguration(RuntimeEnvironment.getApplication(), customization, null);
        ITermsAndConditionRepository terms = new ITermsAndConditionRepository() {
            @Override
            public Completable acceptTermsAndConditions() {
                return Completable.complete();
            }

            @Override
            public Single<Boolean> isTermsAndConditionsAccepted() {
                // Single.just wraps termsAccepted's value at the moment
                // isTermsAndConditionsAccepted is called, so later changes to the field are seen.
                return Single.just(termsAccepted);
            }

            @Override
            public void reset() {
            }
        };
        // The purchase lambda builds a new Single from purchaseNeeded on each call.
        navigator = new AppFlowNavigator(configuration, customization, () -> Single.just(purchaseNeeded), terms);
    }

    /** Before login: basic credentials go to the login form, OAuth2 to onboarding or welcome. */
    @Test
    public void beforeLoginTheAuthTypeAndOnboardingFlowChooseTheFirstScreen() {
        // A pending credentials check means the user is not logged in yet.
        configuration.setCredentialsCheckPending(true);
        configuration.setAuthType(0);
        assertEquals(StartupPhase.LOGIN, navigator.getNextScreenInFlow(ScreenID.SPLASH_SCREEN_ID));

        configuration.setAuthType(1);
        newOnboardingFlow = true;
        assertEquals(StartupPhase.ONBOARDING, navigator.getNextScreenInFlow(ScreenID.SPLASH_SCREEN_ID));
        newOnboardingFlow = false;
        assertEquals(StartupPhase.WELCOME, navigator.getNextScreenInFlow(ScreenID.SPLASH_SCREEN_ID));

        // From the welcome screen the next phase is login; from the home screen the test expects
        // no further phase.
        assertEquals(StartupPhase.LOGIN, navigator.getNextScreenInFlow(ScreenID.WELCOME_SCREEN_ID));
        assertEquals(StartupPhase.UNDEFINED, navigator.getNextScreenInFlow(ScreenID.HOME_SCREEN_ID));
    }

    /** After login, terms, then the e-mail request, then the purchase, each only when pending; then home. */
    @Test
    public void afterLoginEachPendingStepComesInOrderThenHome() {
        configuration.setAuthType(0);
        configuration.setCredentialsCheckPending(false);
        configuration.setEmailRequestPending(true);
        purchaseNeeded = true;

        // Terms come first even though the e-mail request and the purchase are also pending.
        assertEquals(StartupPhase.TERMS_OF_SERVICE, navigator.getNextScreenInFlow(ScreenID.SPLASH_SCREEN_ID));
        termsAccepted = true;
        assertEquals(StartupPhase.EMAIL_REQUEST, navigator.getNextScreenInFlow(ScreenID.LOGIN_SCREEN_ID));
        // From the e-mail request screen the next phase is the purchase, while the purchase is
        // still needed.
        assertEquals(StartupPhase.PURCHASE_SINGLE_PLAN, navigator.getNextScreenInFlow(ScreenID.EMAIL_REQUEST_SCREEN_ID));
        purchaseNeeded = false;
        configuration.setEmailRequestPending(false);
        // With nothing left pending the answer is home, even when asked from the terms screen.
        assertEquals(StartupPhase.HOME, navigator.getNextScreenInFlow(ScreenID.TERMS_OF_SERVICE_SCREEN_ID));
    }
}
