package com.gallavio.domain.purchaseuponsignup;

/**
 * What the purchase-upon-signup screen shows: loading the plan, the plan ready to buy (with its
 * description), a purchase running, the purchase done, or an error.
 */
public class PurchaseSinglePlanViewState {

    public enum Status {
        LOADING,
        READY,
        PURCHASING,
        PURCHASE_SUCCESSFUL,
        ERROR
    }

    private final Status status;
    private final String planDescription;

    private PurchaseSinglePlanViewState(Status status, String planDescription) {
        this.status = status;
        this.planDescription = planDescription;
    }

    public static PurchaseSinglePlanViewState loading() {
        return new PurchaseSinglePlanViewState(Status.LOADING, null);
    }

    public static PurchaseSinglePlanViewState ready(String planDescription) {
        return new PurchaseSinglePlanViewState(Status.READY, planDescription);
    }

    public static PurchaseSinglePlanViewState purchasing() {
        return new PurchaseSinglePlanViewState(Status.PURCHASING, null);
    }

    public static PurchaseSinglePlanViewState purchaseSuccessful() {
        return new PurchaseSinglePlanViewState(Status.PURCHASE_SUCCESSFUL, null);
    }

    public static PurchaseSinglePlanViewState error() {
        return new PurchaseSinglePlanViewState(Status.ERROR, null);
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The plan's description with price and period; null unless the status is READY.
     */
    public String getPlanDescription() {
        return planDescription;
    }
}
