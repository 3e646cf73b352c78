// Stand-in for the purchase-validation server validateandroid.php (not available here): a billing stand-in where an
// order is paid only when a test registered it; answers {"status": n} with n a ValidationStatus ordinal.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ValidationServer {
    private static final int NOT_VALID = 0;
    private static final int VALID = 1;
    private static final int VALID_ALREADY_SENT = 2;

    private final List<String> requests = new ArrayList<>();
    private final Map<String, Boolean> paidOrders = new HashMap<>(); // order id -> already answered Valid

    ValidationServer() {
    }

    /** That order is paid: the first validation answers Valid, later ones ValidAlreadySent. */
    public synchronized void registerPaid(String orderId) {
        paidOrders.put(orderId, false);
    }

    /** The raw bodies received. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    synchronized void reset() {
        requests.clear();
        paidOrders.clear();
    }

    void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/validateandroid.php")) {
            StubServers.send(exchange, 404, "Not found");
            return;
        }
        String body = StubServers.readBody(exchange);
        StubServers.send(exchange, 200, "{\"status\":" + validate(body) + "}");
    }

    // {"receipt": "<the purchase's original JSON, with orderId>", "signature": .., "bundleId": .., ...}
    private synchronized int validate(String body) {
        requests.add(body);
        String orderId;
        try {
            orderId = new JSONObject(new JSONObject(body).getString("receipt")).optString("orderId", null);
        } catch (Exception e) {
            return NOT_VALID;
        }
        Boolean answered = orderId == null ? null : paidOrders.get(orderId);
        if (answered == null) {
            return NOT_VALID;
        }
        paidOrders.put(orderId, true);
        return answered ? VALID_ALREADY_SENT : VALID;
    }
}
