package com.gallavio.domain.purchaseuponsignup;

import com.gallavio.client.localization.Localization;
import com.gallavio.functional.Function;
import com.gallavio.subscription.model.Plan;

import java.text.DecimalFormat;

/**
 * Transforms a {@link Plan} into a plan description.<br/>
 * The localized Plan description string may contain the following placeholders:
 * <ul>
 *   <li>${PRICE} is the Plan price</li>
 *   <li>${CURRENCY} is the Plan currency</li>
 *   <li>${PERIOD} is the Plan period</li>
 *   <li>${DESCRIPTION} is the Plan description</li>
 * </ul>
 */
public class PlanToDescriptionWithPriceAndPeriod implements Function<Plan, String> {

    public final static String PLAN_DESCRIPTION_STRING = "plan_description_string";
    private final Localization localization;

    private PlanToDescriptionWithPriceAndPeriod(Localization localization) {
        this.localization = localization;
    }

    public static PlanToDescriptionWithPriceAndPeriod with(Localization localization) {
        return new PlanToDescriptionWithPriceAndPeriod(localization);
    }

    @Override
    public String apply(Plan plan) {
        return getDescription(plan);
    }

    private String getDescription(Plan plan) {
        // At least one integer digit, at most two fraction digits, no grouping: 10.0 gives "10",
        // 9.5 gives "9.5", 1234.567 gives "1234.57". The decimal separator follows the default
        // locale.
        DecimalFormat priceFormat = new DecimalFormat("####0.##");
        // Every occurrence of each placeholder is replaced. A null currency or period throws; a
        // null description becomes "".
        return localization.getLanguage(PLAN_DESCRIPTION_STRING)
                .replace("${PRICE}", priceFormat.format(plan.getPrice()))
                .replace("${CURRENCY}", plan.getCurrency())
                .replace("${PERIOD}", plan.getPeriod())
                .replace("${DESCRIPTION}", (plan.getDescription() == null ? "" : plan.getDescription()));
    }
}
