/*
 * Stand-in for the rating page the app's invitation to rate shows (the branding's
 * invitation_to_rate_url, a path on the app's server): a page that asks for a rating and answers
 * the app through the bridge the app gives it ("omh").
 */
package sapiserver;

final class RatingPage {

    static final String PATH = "/rate";

    static final String HTML = "<!DOCTYPE html><html><head><title>Rate the app</title></head><body>"
            + "<p>Do you like the app? Rate it in the store.</p>"
            + "<button onclick=\"omh.invitationToRateCompleted('market://details?id=com.gallavio.androidsync')\">"
            + "Rate now</button>"
            + "<button onclick=\"omh.invitationToRateCancelled()\">Not now</button>"
            + "</body></html>";

    private RatingPage() {
    }
}
