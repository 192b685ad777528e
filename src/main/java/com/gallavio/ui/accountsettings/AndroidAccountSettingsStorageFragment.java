/*
 * Shows account storage usage, subscription status and trash controls by feeding user intents to a
 * view model and drawing what it sends back. Clicks, the menu, dialog callbacks and onResume all
 * push intents into one shared subject, which onStart hands to the view model through
 * processIntents. The view model answers with view states, drawn by render(state), and with
 * one-off events, each routed by type to its own render overload. onStart reads getView(), so it
 * relies on onViewCreated having built the layout first. Subscriptions made in onStart are
 * registered with cd().
 */
package com.gallavio.ui.accountsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.android.activities.BasicFragment;
import com.gallavio.androidsync.R;
import com.gallavio.client.account.AccountQuotaHandler;
import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.controller.ChooseSubscriptionScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SubscriptionHelper;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.dal.PromotedPlanRepository;
import com.gallavio.domain.accountsettings.storage.AccountSettingsStorageEvent;
import com.gallavio.domain.accountsettings.storage.AccountSettingsStorageIntent;
import com.gallavio.domain.accountsettings.storage.AccountSettingsStorageViewModel;
import com.gallavio.domain.accountsettings.storage.AccountSettingsStorageViewState;
import com.gallavio.functional.Optional;
import com.gallavio.platform.AndroidDialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.RXUtils;
import com.gallavio.util.viewmodel.BaseViewModelProviderJava;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;

public class AndroidAccountSettingsStorageFragment extends BasicFragment {

    /**
     * Shared entry point for every intent this screen sends. A PublishSubject only delivers to
     * observers already subscribed, so an intent pushed before processIntents subscribes in
     * onStart never reaches the view model.
     */
    private PublishSubject<AccountSettingsStorageIntent> intents = PublishSubject.create();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fra_account_settings_storage, container, false);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, and the empty-trash menu item would not appear.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each click becomes the same singleton intent, and the subject is the observer, so clicks
        // flow straight into intents.
        RxView.clicks(view.findViewById(R.id.account_settings_upgrade))
                .map(view1 -> AccountSettingsStorageIntent.UpgradeButtonClick.INSTANCE)
                .subscribe(this.intents);
        RxView.clicks(view.findViewById(R.id.account_settings_terminate_subscription))
                .map(view1 -> AccountSettingsStorageIntent.StartCancelCurrentSubscription.INSTANCE)
                .subscribe(this.intents);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_account_storage, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The analytics event is sent whether or not the device is online. StartEmptyTrash is
            // only sent when the connection check returns true.
            case R.id.menu_account_storage_empty_trash:
                Analytics.monitor.sendEvent(Event.EMPTY_TRASH);

                if (Controller.getInstance().getDisplayManager().isConnectionAvailableOrDisplayMessage()) {
                    this.intents.onNext(AccountSettingsStorageIntent.StartEmptyTrash.INSTANCE);
                }

                // The item counts as handled even when the connection check fails and no intent is
                // sent.
                return true;
        }

        // Returning false for any other item lets other handlers process it.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        AndroidAccountSettingsStorageFragment fragment = this;

        // Gets this fragment's view model, with createAccountSettingsStorageViewModel given as the
        // factory.
        AccountSettingsStorageViewModel viewModel = BaseViewModelProviderJava.from(
                this,
                AccountSettingsStorageViewModel.class,
                fragment::createAccountSettingsStorageViewModel
        );

        // distinctUntilChanged drops a state equal to the previous one, so an unchanged state does
        // not redraw. observeOn moves rendering to the main thread because render touches views.
        Observable<AccountSettingsStorageViewState> observableState = viewModel
                .getViewStates()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread());

        this.cd().add(observableState.subscribe(fragment::render, RXUtils.LOG_ERROR));
        // The plans that Upgrade promotes (see render(ShowSubscriptions)) are kept from the server.
        // Not disposed with the screen: disposing interrupts the request, whose error then has no
        // consumer left.
        new PromotedPlanRepository().fetch().subscribe();

        // Events skip distinctUntilChanged, so two equal events in a row, such as two
        // EmptyTrashSucceeded, each still show their message.
        Observable<AccountSettingsStorageEvent> observableEvents = viewModel
                .getEvents()
                .observeOn(AndroidSchedulers.mainThread());

        // Each ofType subscription picks one event class, so the lambda calls the matching render
        // overload. Event classes with no subscription here are ignored.
        this.cd().add(
                observableEvents.ofType(AccountSettingsStorageEvent.ShowSubscriptions.class).subscribe(event -> this.render(event), RXUtils.LOG_ERROR)
        );

        this.cd().add(
                observableEvents.ofType(AccountSettingsStorageEvent.SubscriptionCancelled.class).subscribe(event -> this.render(event), RXUtils.LOG_ERROR)
        );

        this.cd().add(
                observableEvents.ofType(AccountSettingsStorageEvent.CancelSubscriptionConfirmation.class).subscribe(event -> this.render(event), RXUtils.LOG_ERROR)
        );

        this.cd().add(
                observableEvents.ofType(AccountSettingsStorageEvent.EmptyTrashConfirmation.class).subscribe(event -> this.render(event), RXUtils.LOG_ERROR)
        );

        this.cd().add(
                observableEvents.ofType(AccountSettingsStorageEvent.EmptyTrashSucceeded.class).subscribe(event -> this.render(event), RXUtils.LOG_ERROR)
        );

        this.cd().add(
                observableEvents.ofType(AccountSettingsStorageEvent.EmptyTrashFailed.class).subscribe(event -> this.render(event), RXUtils.LOG_ERROR)
        );

        this.cd().add(
                observableEvents.ofType(AccountSettingsStorageEvent.Error.class).subscribe(event -> this.render(event), RXUtils.LOG_ERROR)
        );

        // Started only after the state and event subscriptions above are in place. The callback
        // pushes Load into the same intents subject; when the view model calls it is decided
        // there.
        viewModel.processIntents(this.intents, () -> {
            this.intents.onNext(AccountSettingsStorageIntent.Load.INSTANCE);
            return Unit.INSTANCE;
        });


        // getView() is non-null here because onStart follows onViewCreated.
        TextView emptyTrashWarning = getView().findViewById(R.id.account_settings_storage_item_trash_expire);
        // The cast truncates the configured expiry to a whole number of days before it is put into
        // the localized message.
        int itemsTrashAlertDay = (int) Controller.getInstance().getConfiguration().getSystemInformationModel().getTrashItemsExpireDays();

        emptyTrashWarning.setText(Controller.getInstance().getLocalization().getLanguageWithNumber("item_trash_expire_message", itemsTrashAlertDay));
        // For example, 30 shows the warning with 30 in its text, while 0 or a negative value hides
        // it.
        emptyTrashWarning.setVisibility(itemsTrashAlertDay > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * All dependencies come from the Controller singleton, apart from the trash manager, which
     * comes from CompositionRoot. Both handlers receive the same configuration object.
     */
    private AccountSettingsStorageViewModel createAccountSettingsStorageViewModel() {
        return new AccountSettingsStorageViewModel(
                new AccountQuotaHandler(Controller.getInstance().getConfiguration()),
                new SubscriptionHandler(Controller.getInstance().getConfiguration()),
                new SubscriptionHelper(),
                CompositionRoot.getTrashManager(),
                Controller.getInstance().getLocalization(),
                Controller.getInstance().getCache()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so the data refreshes whenever the screen returns to the
        // foreground. onResume runs after onStart, so processIntents is already subscribed and the
        // intent is not lost.
        this.intents.onNext(AccountSettingsStorageIntent.Update.INSTANCE);
    }

    private void render(AccountSettingsStorageViewState state) {
        // A state can arrive after the view is gone, and every lookup below would then fail.
        if (getView() == null) {
            return;
        }

        // INVISIBLE on the progress bar below keeps its space in the layout, while GONE here
        // removes the loading view entirely.
        getView().findViewById(R.id.account_settings_loading).setVisibility(state.getLoading() ? View.VISIBLE : View.GONE);

        ((TextView) getView().findViewById(R.id.account_settings_storage_size_title)).setText(state.getSubscriptionSize());
        ((ProgressBar) getView().findViewById(R.id.account_settings_storage_size_percentage)).setProgress(state.getSubscriptionPercentage());
        ((ProgressBar) getView().findViewById(R.id.account_settings_storage_size_percentage)).setVisibility(state.getProgressVisible() ? View.VISIBLE : View.INVISIBLE);
        ((TextView) getView().findViewById(R.id.account_settings_storage_size_used)).setText(state.getSubscriptionSizeUsed());
        ((TextView) getView().findViewById(R.id.account_settings_storage_size_trash)).setText(state.getSubscriptionTrashUsed());

        getView().findViewById(R.id.account_settings_upgrade).setVisibility(state.getUpgradeVisible() ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.account_settings_terminate_subscription).setVisibility(state.getTerminateVisible() ? View.VISIBLE : View.GONE);

        View activeSubscriptionView = getView().findViewById(R.id.account_settings_active_subscription);
        // Hidden first, because renderSubscription sets VISIBLE only when a subscription is
        // present. A state without one therefore never leaves the previous state's card showing.
        activeSubscriptionView.setVisibility(View.GONE);
        state.getActiveSubscription().ifPresent(sub -> this.renderSubscription(activeSubscriptionView, sub));

        View unactiveSubscriptionView = getView().findViewById(R.id.account_settings_inactive_subscription);
        unactiveSubscriptionView.setVisibility(View.GONE);
        state.getUnactiveSubscription().ifPresent(sub -> this.renderSubscription(unactiveSubscriptionView, sub));

        // The status text is shown exactly when a message is present, and the text is set only in
        // that case.
        int terminateStatusVisibility = state.getTerminateStatusMessage().isPresent() ? View.VISIBLE : View.GONE;
        TextView terminateStatusTv = getView().findViewById(R.id.account_settings_terminate_status_text);
        terminateStatusTv.setVisibility(terminateStatusVisibility);
        state.getTerminateStatusMessage().ifPresent(terminateStatusTv::setText);
    }

    private void render(AccountSettingsStorageEvent.ShowSubscriptions event) {
        // Reads the promoted plan filled by the fetch started in onStart. blockingGet waits for
        // that result on the calling thread.
        PromotedPlanRepository promotedPlanRepository = new PromotedPlanRepository();
        Object plan = promotedPlanRepository.getPromotedPlanImmediate().blockingGet();

        // With a plan, the promoted-plan screen opens. Without one (null), the generic
        // subscription screen opens, using the container activity as the Screen.
        if(plan != null) {
            Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.PROMOTED_PLAN_SCREEN_ID);
        } else {
            SubscriptionHelper.getNewInstance().showSubscriptionScreen(Optional.of((Screen) this.getContainerActivity()));
        }
    }

    private void render(AccountSettingsStorageEvent.Error event) {
        AndroidDialogManager dialogManager = new AndroidDialogManager();
        // The dialog text is derived from the throwable by
        // ChooseSubscriptionScreenController.getMessageFromThrowable.
        dialogManager.showAlertDialog(
                this.getContainerActivity(),
                ChooseSubscriptionScreenController.getMessageFromThrowable(event.getThrowable())
        );
    }

    private void render(AccountSettingsStorageEvent.SubscriptionCancelled event) {
        Localization l10n = Controller.getInstance().getLocalization();
        // Confirms with a localized message after the view model reports the cancellation.
        Controller.getInstance().getDisplayManager().showMessage(l10n.getLanguage("choosesubscription_msgUpdateSucceeded"));
    }

    private void render(AccountSettingsStorageEvent.CancelSubscriptionConfirmation event) {
        String message = event.getMessage();
        String proceedLabel = Controller.getInstance().getLocalization().getLanguage("terminate_service_dialog_proceed");
        String cancelLabel = Controller.getInstance().getLocalization().getLanguage("terminate_service_dialog_cancel");

        // Only the proceed button sends ConfirmCancelCurrentSubscription. The cancel button's
        // callback and the title are null.
        Runnable okCallback = () -> this.intents.onNext(AccountSettingsStorageIntent.ConfirmCancelCurrentSubscription.INSTANCE);

        PlatformFactory.getDialogManager().showAlertDialog(
            this.getContainerActivity(),
            null,
            message,
            proceedLabel,
            okCallback,
            cancelLabel,
            null
        );
    }

    private void render(AccountSettingsStorageEvent.EmptyTrashConfirmation event) {
        DisplayManager displayManager = Controller.getInstance().getDisplayManager();
        Localization localization = Controller.getInstance().getLocalization();

        // The connection is checked when OK is tapped, not when the dialog opens, so going offline
        // while the dialog is showing still blocks ConfirmEmptyTrash.
        Runnable okCallback = () -> {
            if (displayManager.isConnectionAvailableOrDisplayMessage()) {
                this.intents.onNext(AccountSettingsStorageIntent.ConfirmEmptyTrash.INSTANCE);
            }
        };

        PlatformFactory.getDialogManager().showAlertDialog(
            (Screen) this.getContainerActivity(),
            localization.getLanguage("accountsettings_dialog_trash_title"),
            localization.getLanguage("accountsettings_dialog_trash_message"),
            localization.getLanguage("accountsettings_dialog_empty_trash_Ok"),
            okCallback,
            localization.getLanguage("accountsettings_dialog_empty_trash_Cancel"),
            null
        );
    }

    private void render(AccountSettingsStorageEvent.EmptyTrashSucceeded event) {
        // Shows a localized success message.
        Controller.getInstance().getDisplayManager().showMessage(
            Controller.getInstance().getLocalization().getLanguage("accountsettings_trash_message")
        );
    }

    private void render(AccountSettingsStorageEvent.EmptyTrashFailed event) {
        // Shows a localized failure message.
        Controller.getInstance().getDisplayManager().showMessage(
                Controller.getInstance().getLocalization().getLanguage("accountsettings_storage_empty_trash_failed")
        );
    }

    private void renderSubscription(View rootView, AccountSettingsStorageViewState.SubscriptionViewState state) {
        ((TextView) rootView.findViewById(R.id.subscription_title)).setText(state.getTitle());

        // Active subscriptions get the accent title color, and inactive ones the light foreground
        // color. The localized type label below follows the same flag.
        int titleColor = this.getResources().getColor(
                (state.isActive() ? R.color.accent : R.color.custom_main_foreground_light_color)
        );
        ((TextView) rootView.findViewById(R.id.subscription_title)).setTextColor(titleColor);

        String subscriptionType = Controller.getInstance().getLocalization().getLanguage(state.isActive() ?
                "account_settings_active_subscription_title" :
                "account_settings_inactive_subscription_title");

        ((TextView) rootView.findViewById(R.id.subscription_type)).setText(subscriptionType);
        ((TextView) rootView.findViewById(R.id.subscription_expiration)).setText(state.getExpiration().orElse(""));
        // An absent expiration is shown as an empty string. Its description is shown only for an
        // inactive subscription.
        rootView.findViewById(R.id.subscription_expiration_description).setVisibility(
                state.isActive() ? View.GONE : View.VISIBLE
        );

        // Made visible last, undoing the GONE that render set before calling this method.
        rootView.setVisibility(View.VISIBLE);
    }
}
