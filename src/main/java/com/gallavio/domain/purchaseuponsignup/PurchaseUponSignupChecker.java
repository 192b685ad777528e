package com.gallavio.domain.purchaseuponsignup;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.dal.subscription.IUserSubscriptionRepository;
import com.gallavio.functional.Supplier;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.subscription.sapi.SubscriptionWrapper;

import io.reactivex.Single;

/**
 *  A {@link PurchaseUponSignupChecker} instance returns Single<{@link Boolean}> where the Boolean parameter represent <code>true</code>
 *  if the purchase upon signup view must be shown. This happens when <i>all</i> the following are true:
 *  <ul>
 *      <li>Subscriptions are supported: Configuration.subscriptionsEnabled</li>
 *      <li>The server supports the Purchase upon signup feature</li>
 *      <li>The subscription lookup for the signed-in user fails with error code "SUB-1002"</li>
 *  </ul>
 *  Any other result, an empty result or an error yields <code>false</code>.
 */
public class PurchaseUponSignupChecker implements Supplier<Single<Boolean>> {

    private final IUserSubscriptionRepository subscriptionRepository;
    private final Configuration configuration;
    private final FeaturesHelper featuresHelper;

    public PurchaseUponSignupChecker(IUserSubscriptionRepository subscriptionRepository,
                                     Configuration configuration,
                                     FeaturesHelper featuresHelper) {
        this.subscriptionRepository = subscriptionRepository;
        this.configuration = configuration;
        this.featuresHelper = featuresHelper;
    }

    /**
     * Gets a Single instance that returns whether the Purchase Upon Signup View needs to be shown<br/>
     * A new Single is returned every time this method is called
     * @return  a new Single instance
     */
    @Override
    public Single<Boolean> get() {
        // These two checks run when get() is called, not on subscription, and the repository is
        // queried only when both pass.
        if (!configuration.getSubscriptionsEnabled()) {
            return Single.just(false);
        }
        if (!featuresHelper.isSupported(ServerCaps.Feature.PURCHASE_UPON_SIGNUP)) {
            return Single.just(false);
        }

        // An empty result and any error both map to false.
        return subscriptionRepository.getSubscription()
                .map(this::hasSub1002ErrorCode)
                .switchIfEmpty(Single.just(false))
                .onErrorReturnItem(false);
    }

    private boolean hasSub1002ErrorCode(BaseApiWrapper<SubscriptionWrapper> wrapper) {
        // Needs an exact, case-sensitive match. A null error gives false; a null code throws
        // inside map and so also ends as false.
        return ((wrapper).getError() == null) ? false : (wrapper).getError().getCode().equals("SUB-1002");
    }
}
