/*
 * Implements the subscription client by forwarding each call to a REST service built from an
 * authenticated provider. Each method returns the service's Single as it is, with no mapping,
 * retry or error handling added here.
 */
package com.gallavio.subscription.sapi;

import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.network.IAuthenticatedRestProvider;

import io.reactivex.Single;

public class SubscriptionClient implements ISubscriptionClient {

    private static final String TAG_LOG = "SubscriptionClient";

    private final SubscriptionSapi sapiService;

    /**
     * The service is created once here and shared by all three calls.
     */
    public SubscriptionClient(IAuthenticatedRestProvider sapiClientProvider) {
        this.sapiService = sapiClientProvider.createAuthenticatedRestService(SubscriptionSapi.class);
    }

    @Override
    public Single<BaseApiWrapper<SubscriptionWrapper>> getSubscription() {
        return sapiService.getSubscription();
    }

    /**
     * The plan name is passed to the service unchecked.
     */
    public Single<BaseApiWrapper<PaymentUrlWrapper>> requestPaymentUrl(String planName) {
        return sapiService.requestPaymentUrl(planName);
    }

    public Single<BaseApiWrapper<SubscriptionWrapper>> confirmChangePlan(String transactionId) {
        return sapiService.confirmChangePlan(transactionId);
    }
}
