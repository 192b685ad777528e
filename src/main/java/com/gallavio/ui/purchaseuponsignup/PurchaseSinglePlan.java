/*
 * Builds its views in code. A buy tap becomes a purchase intent on a PublishSubject that is handed
 * to the view model, and each state the view model emits is rendered on the main thread. While
 * loading or purchasing, the progress bar shows and the buy button is disabled. When ready, the
 * plan text appears; on error, an error text appears and buying is enabled again; on success, the
 * screen goes home. Skipping goes home without involving the view model.
 */
package com.gallavio.ui.purchaseuponsignup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.domain.purchaseuponsignup.PurchaseSinglePlanViewIntent;
import com.gallavio.domain.purchaseuponsignup.PurchaseSinglePlanViewModel;
import com.gallavio.domain.purchaseuponsignup.PurchaseSinglePlanViewState;
import com.gallavio.ui.common.ViewModelFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

/**
 * The startup phase after signing up that offers the single plan: its description and a buy
 * button. A purchase done, or the user skipping, goes on to the home screen.
 */
public class PurchaseSinglePlan extends AppCompatActivity {

    public static IntentBuilder getIntentBuilder() {
        return new IntentBuilder();
    }

    public static class IntentBuilder {
        public Intent build(Context context) {
            return new Intent(context, PurchaseSinglePlan.class);
        }
    }

    /**
     * A PublishSubject replays nothing: the view model gets only the intents sent after it
     * subscribes.
     */
    private final PublishSubject<PurchaseSinglePlanViewIntent> intents = PublishSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private TextView description;
    private Button buyButton;
    private ProgressBar progress;
    private Localization localization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because the button labels below come from it.
        localization = Controller.getInstance().getLocalization();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        description = new TextView(this);
        progress = new ProgressBar(this);
        buyButton = new Button(this);
        buyButton.setText(localization.getLanguage("purchase_single_plan_buy"));
        // The activity only reports the tap; what a purchase does is left to the view model.
        buyButton.setOnClickListener(v -> intents.onNext(PurchaseSinglePlanViewIntent.purchase()));
        Button skipButton = new Button(this);
        skipButton.setText(localization.getLanguage("purchase_single_plan_skip"));
        skipButton.setOnClickListener(v -> goHome());
        layout.addView(description);
        layout.addView(progress);
        layout.addView(buyButton);
        layout.addView(skipButton);
        setContentView(layout);

        // Scoped to this activity through ViewModelProvider, so the view model outlives a
        // configuration change.
        PurchaseSinglePlanViewModel viewModel = new ViewModelProvider(this, ViewModelFactory.getInstance())
                .get(PurchaseSinglePlanViewModel.class);
        disposables.add(viewModel.states()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render));
        viewModel.processIntents(intents);
    }

    private void render(PurchaseSinglePlanViewState state) {
        switch (state.getStatus()) {
            // Both busy states show progress and block a second purchase, and they leave the
            // description as it was.
            case LOADING:
            case PURCHASING:
                progress.setVisibility(View.VISIBLE);
                buyButton.setEnabled(false);
                break;
            case READY:
                progress.setVisibility(View.GONE);
                description.setText(state.getPlanDescription());
                buyButton.setEnabled(true);
                break;
            case PURCHASE_SUCCESSFUL:
                goHome();
                break;
            case ERROR:
                progress.setVisibility(View.GONE);
                description.setText(localization.getLanguage("purchase_single_plan_error"));
                // Buy is enabled again after an error so the user can retry.
                buyButton.setEnabled(true);
                break;
        }
    }

    private void goHome() {
        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.HOME_SCREEN_ID, true);
        // Finishing removes this screen, so back from the home screen does not return to the
        // offer.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing the subscription stops render from running on the views of a destroyed
        // activity.
        disposables.clear();
        super.onDestroy();
    }
}
