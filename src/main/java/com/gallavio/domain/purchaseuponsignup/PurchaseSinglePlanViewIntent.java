package com.gallavio.domain.purchaseuponsignup;

/**
 * The user's request to buy the single plan shown on the purchase-upon-signup screen.
 */
public class PurchaseSinglePlanViewIntent {

    public static PurchaseSinglePlanViewIntent purchase() {
        return new PurchaseSinglePlanViewIntent();
    }
}
