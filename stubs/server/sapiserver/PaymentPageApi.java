/*
 * Stand-in for the web payment of a plan whose payment type is "aoc" (the payment page and its
 * transactions), part of SapiServer. No payment is ever taken: the payment page sends the browser
 * straight on to its return page, the transaction's id in "aocTransID", and the confirmation of a
 * transaction is answered SUB-1001 (not paid).
 */
package sapiserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class PaymentPageApi {

    static final String PAGE = "/billing/pay";
    static final String RETURN_PAGE = "/billing/return";

    private final SapiServer server;
    /** The transactions' ids and their accounts' ids. */
    private final Map<String, String> transactions = new ConcurrentHashMap<>();

    PaymentPageApi(SapiServer server) {
        this.server = server;
    }

    /** subscription/payment: get-url opens a transaction for its page, confirm checks one. */
    SapiServer.Answer call(SapiServer.Call call, String userid, String action) {
        if ("get-url".equals(action)) {
            String id = UUID.randomUUID().toString();
            transactions.put(id, userid);
            JsonObject data = new JsonObject();
            data.addProperty("userpaymenturl", server.getBaseUrl() + PAGE + "?transaction=" + id);
            return server.data(data);
        }
        if (!userid.equals(transactions.get(String.valueOf(call.param("transactionid"))))) {
            return server.json(200, SapiServer.error("SUB-1004", "Unknown transaction", null));
        }
        return server.json(200, SapiServer.error(PlanChangeApi.CODE_NOT_PAID, "Payment not completed: the plan was not changed", null));
    }

    /** The payment page (on to the return page with the transaction's id) and the return page. */
    SapiServer.Answer page(SapiServer.Call call) {
        if (RETURN_PAGE.equals(call.path)) {
            return new SapiServer.Answer(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head>"
                    + "<title>Payment</title></head><body><p>No payment was taken.</p></body></html>");
        }
        SapiServer.Answer answer = new SapiServer.Answer(302, "text/plain", "");
        answer.headers.put("Location", server.getBaseUrl() + RETURN_PAGE + "?aocTransID="
                + URLEncoder.encode(String.valueOf(call.param("transaction")), StandardCharsets.UTF_8));
        return answer;
    }
}
