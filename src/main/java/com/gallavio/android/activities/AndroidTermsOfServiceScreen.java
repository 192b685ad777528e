package com.gallavio.android.activities;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.TermsScreenController;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.TermsOfServiceScreen;
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.StringUtil;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The terms and conditions the signed-in account has not accepted yet: a message linking to the
 * terms and an accept button. Accepting goes to the server and then on in the startup flow; back
 * logs the account out.
 * <p>
 * Started with {@link TermsOfServiceScreen#SIGNUP_ON_ACCEPT} true, accepting opens the sign-up
 * screen instead.
 */
public class AndroidTermsOfServiceScreen extends BaseScreenActivity implements TermsOfServiceScreen {

    private static final String TAG_LOG = "AndroidTermsOfServiceScreen";

    private ITermsAndConditionRepository termsAndConditionRepository;
    private TermsScreenController screenController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_terms_of_service_screen);

        termsAndConditionRepository = CompositionRoot.getTermsAndConditionsRepository(getApplicationContext());
        screenController = new TermsScreenController(Controller.getInstance(), termsAndConditionRepository);
        screenController.initScreen(this, null);

        TextView messageView = findViewById(R.id.terms_of_service_message);
        messageView.setText(buildMessage());
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        boolean signupOnAccept = getIntent().getBooleanExtra(SIGNUP_ON_ACCEPT, false);
        findViewById(R.id.terms_of_service_accept_button)
                .setOnClickListener(v -> screenController.onAcceptButtonClicked(signupOnAccept));
    }

    /**
     * The accept_terms text, its terms name linked to the customization's terms page.
     */
    private CharSequence buildMessage() {
        Controller controller = Controller.getInstance();
        Localization localization = controller.getLocalization();
        String termsName = localization.getLanguage("common_lblTermsAndConditions");
        String message = StringUtil.replaceAll(localization.getLanguage("accept_terms"),
                "${TERMS_AND_CONDITIONS}", termsName);
        SpannableString text = new SpannableString(message);
        int start = message.indexOf(termsName);
        if (start >= 0) {
            text.setSpan(new URLSpan(controller.getCustomization().getTermsAndConditionsUrl()),
                    start, start + termsName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Back refuses the terms: the account is logged out.
     */
    @Override
    public void onBackPressed() {
        screenController.exitApp();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenController.onResume(this);
    }

    @Override
    protected void onPause() {
        screenController.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        screenController.onDestroy();
        super.onDestroy();
    }

    /**
     * Called off the main thread by the controller once the terms are accepted; the startup flow
     * waits for the server's checks, so it is asked off the main thread too.
     */
    @Override
    public void goToNextScreen() {
        goToNextScreenInFlow();
    }

    /**
     * Accepts the terms on the server, then lets the controller check them and move on.
     */
    @Override
    public void updateTermsOfUse() {
        disposables.add(termsAndConditionRepository.acceptTermsAndConditions()
                .andThen(Completable.fromAction(screenController::nextScreen))
                .subscribeOn(Schedulers.io())
                .subscribe(RXUtils.DO_NOTHING, error -> {
                    Log.error(TAG_LOG, "Cannot accept the terms and conditions", error);
                    Controller controller = Controller.getInstance();
                    controller.getDisplayManager().showMessage(this,
                            controller.getLocalization().getLanguage("share_error_generic_error"));
                }));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.TERMS_OF_SERVICE_SCREEN_ID;
    }
}
