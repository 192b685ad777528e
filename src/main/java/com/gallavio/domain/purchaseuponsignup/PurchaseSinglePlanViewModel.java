/*
 * Drives a screen that loads one plan and lets the user buy it, exposing the flow as a stream of
 * view states. The plan is fetched through planSupplier, stored in suppliedPlan and shown as a
 * ready state holding its description. Intents pushed through processIntents each start a purchase
 * of that stored plan. Both streams are merged after an initial loading state.
 */
package com.gallavio.domain.purchaseuponsignup;

import androidx.lifecycle.ViewModel;

import com.gallavio.functional.Function;
import com.gallavio.functional.Supplier;
import com.gallavio.subscription.model.Plan;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

public class PurchaseSinglePlanViewModel extends ViewModel {
    private final Function<Plan, String> planToPlanDescription;
    private final Supplier<Function<Plan, Completable>> planPurchaser;
    private final Supplier<Single<Plan>> planSupplier;

    private final ObservableTransformer<PurchaseSinglePlanViewIntent, PurchaseSinglePlanViewState> handlePurchaseProcessor;
    /**
     * A PublishSubject does not replay, so intents emitted before states() is subscribed never
     * reach the purchase flow.
     */
    private PublishSubject<PurchaseSinglePlanViewIntent> intents = PublishSubject.create();
    private final Observable<? extends PurchaseSinglePlanViewState> states;

    /**
     * Written only when the plan stream emits; it stays null until then, and buyPlan passes
     * whatever it holds at the time of the intent.
     */
    private Plan suppliedPlan = null;

    public PurchaseSinglePlanViewModel(Supplier<Single<Plan>> singlePlanSupplier,
                                       Supplier<Function<Plan, Completable>> singleplanPurchaser,
                                       Function<Plan, String> planToPlanDescription) {
        this.planSupplier = singlePlanSupplier;
        this.planToPlanDescription = planToPlanDescription;
        this.planPurchaser = singleplanPurchaser;

        // Every intent starts a purchase, whatever its type; with flatMap, overlapping purchases
        // run at the same time and their states interleave.
        handlePurchaseProcessor = intents -> intents
                .flatMap(intent -> buyPlan());

        states = compose();
    }
    /**
     * Emits purchasing, then purchaseSuccessful when the Completable finishes, or purchasing then
     * error if it fails. planPurchaser.get() is called again for each purchase.
     */
    private ObservableSource<? extends PurchaseSinglePlanViewState> buyPlan() {
        return planPurchaser.get()
                .apply(suppliedPlan)
                .toSingleDefault(PurchaseSinglePlanViewState.purchaseSuccessful())
                .map(successful -> successful)
                .toObservable()
                .onErrorReturnItem(PurchaseSinglePlanViewState.error())
                .startWith(PurchaseSinglePlanViewState.purchasing());
    }
    public Observable<? extends PurchaseSinglePlanViewState> states() {
        return states;
    }

    /**
     * A plan that fails to load yields loading then error; otherwise loading then ready with the
     * described plan.
     */
    private Observable<? extends PurchaseSinglePlanViewState> compose() {
        return Observable.merge(
                intents.compose(handlePurchaseProcessor),
                planSupplier.get()
                        .toObservable()
                        .doOnNext(plan -> this.suppliedPlan = plan)
                        .map(planToPlanDescription::apply)
                        .map(PurchaseSinglePlanViewState::ready)
                        .map(readyViewState -> (PurchaseSinglePlanViewState) readyViewState)
                        .onErrorReturnItem(PurchaseSinglePlanViewState.error()))
                .startWith(PurchaseSinglePlanViewState.loading());
    }

    /**
     * The subject subscribes to the given stream, so a completion or error from that stream also
     * ends the intents subject.
     */
    public void processIntents(Observable<PurchaseSinglePlanViewIntent> intentObservable) {
        intentObservable.subscribe(intents);
    }
}
