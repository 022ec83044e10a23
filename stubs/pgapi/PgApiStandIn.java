// Stand-in for the payment gateway's PG API, a billing server that can't be had here. It answers the SDK's PAY and
// one-click requests on this machine's loopback address, from what each request carries.
package pgapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class PgApiStandIn {
    /** The largest amount, in paise, that may be paid in one click. */
    static final long ONE_CLICK_LIMIT = 200000;

    private interface Handler {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    /** Starts the stand-in on a free loopback port and points the setting pg.api.url at it. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay", exchange -> answer(exchange, PgApiStandIn::pay));
        server.createContext("/oneclick", exchange -> answer(exchange, PgApiStandIn::oneClick));
        server.start();
        System.setProperty("pg.api.url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        return server;
    }

    /** A PAY request: transactionId, amount in paise, mode INTENT (payeeVpa, targetApp), COLLECT or PAY_PAGE. */
    static JSONObject pay(JSONObject request) throws JSONException {
        String transactionId = request.optString("transactionId");
        long amount = request.optLong("amount");
        if (transactionId.isEmpty() || amount <= 0) {
            throw new IllegalArgumentException("a transactionId and a positive amount are needed");
        }
        String mode = request.optString("mode");
        switch (mode) {
            case "INTENT":
                String intentUrl = String.format(Locale.ROOT, "upi://pay?pa=%s&am=%d.%02d&tr=%s",
                        request.optString("payeeVpa"), amount / 100, amount % 100, transactionId);
                JSONObject failed = new JSONObject().put("transactionId", transactionId).put("status", "FAILED");
                return new JSONObject().put("type", "INTENT").put("intentUrl", intentUrl)
                        .put("packageName", request.optString("targetApp"))
                        .put("errorResponses", new JSONObject().put("FAILED", failed));
            case "COLLECT":
                return new JSONObject().put("type", "COLLECT");
            case "PAY_PAGE":
                return new JSONObject().put("type", "WEBVIEW").put("url", "https://pay.paygate.example/pay/" + transactionId)
                        .put("payPageContext", new JSONObject().put("transactionId", transactionId).put("amount", amount));
            default:
                throw new IllegalArgumentException("unknown mode " + mode);
        }
    }

    /** One click is possible for a sub-entity up to ONE_CLICK_LIMIT. */
    static JSONObject oneClick(JSONObject request) throws JSONException {
        String subEntityId = request.optString("subEntityId");
        if (subEntityId.isEmpty()) {
            throw new IllegalArgumentException("a subEntityId is needed");
        }
        long amount = request.optLong("amountToCheck", Long.MAX_VALUE);
        return new JSONObject().put("subEntityId", subEntityId).put("possible", amount > 0 && amount <= ONE_CLICK_LIMIT);
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        String body;
        try {
            body = handler.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            body = "{\"type\":\"ERROR\",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
