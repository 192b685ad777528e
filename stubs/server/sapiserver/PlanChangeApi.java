/*
 * Stand-in for the billing behind the cloud server's plan change ("subscription", action "save"),
 * part of SapiServer. No payment is ever taken: an account that a test has not set paid
 * (SapiServer.setPaid) is refused with SUB-1001 and keeps its plan; a paid one is answered with
 * the plan it asked for, renewed in a month.
 */
package sapiserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;

class PlanChangeApi {

    static final String CODE_NOT_PAID = "SUB-1001";

    private PlanChangeApi() {
    }

    static SapiServer.Answer save(SapiServer server, SapiServer.Call call, SapiServer.Account account) {
        if (!account.paid) {
            return server.json(200, SapiServer.error(CODE_NOT_PAID, "Payment not completed: the plan was not changed", null));
        }
        JsonObject request = call.json().has("data") ? call.json().getAsJsonObject("data") : new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("plan", request.has("planname") ? request.get("planname").getAsString() : "premium");
        data.addProperty("nextrenewal", LocalDate.now().plusMonths(1) + "T00:00:00");
        return server.data(data);
    }
}
