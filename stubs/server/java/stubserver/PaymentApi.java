/*
 * Stand-in for the payment endpoints of the shops' checkout API (part of the back-office server
 * stand-in, for local runs and tests): offline payment, the card payment's intents and status, Mercado Pago's
 * and PayPal's redirections to an authorization page and their completion, and Google Pay's
 * tokens; with the card service's confirmation of an intent, which charges the card. The sandbox's
 * test payment and the services stay in CheckoutApi.
 */
package stubserver;

import static stubserver.BackOfficeServer.error;
import static stubserver.BackOfficeServer.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubserver.BackOfficeServer.Handler;
import stubserver.BackOfficeServer.Reply;
import stubserver.BackOfficeServer.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers, on {@code /commerceapi/v1.3/front/payment/<webzineId>/order/<orderId>/} (the app's
 * keys needed), for an order ready to be paid (else 400 with error_code 3003):
 * <ul>
 * <li>{@code POST offline/pay/}: the order is booked, to be paid on delivery ("payment":
 * "pending"), the bag emptied: {"status": "SUCCESS", "order_num", "email"};</li>
 * <li>{@code POST automatic/pay/}: a card payment intent {"id", "client_secret"}; the card is
 * charged by the card service ({@code POST /v1/payment_intents/<id>/confirm} {"client_secret"},
 * which its SDK's stand-in calls for a card it approves), not here; {@code GET cb/getPaymentStatus/}
 * (any order): {"status": "SUCCESS", "order_num", "email"} once paid, "PENDING" before;</li>
 * <li>{@code POST mercado/createPayment/} and {@code paypal/v2/transaction/} {"return_url"}:
 * {"status": "PENDING", "final_redirect_url"} of an authorization page
 * ({@code GET /payment-authorization/<id>}) whose link "Approve" returns to return_url with what
 * each service adds to it, the payer's id among them; then {@code POST mercado/executePayment/} {"collection_id",
 * "collection_status": "approved", "preference_id", ...} or
 * {@code PATCH paypal/v2/transaction/<token>/} {"payer_id"} pays the approved order;</li>
 * <li>{@code POST gpay/pay/} {"token"}: pays the order with the token of a Google Pay sheet.</li>
 * </ul>
 * A paid order ("payment": "paid") empties its bag and answers {"status": "SUCCESS", "order_num",
 * "email"}; another payer's id answers 400 with error_code 3004.
 */
public final class PaymentApi {

    static final String AUTHORIZATION = "/payment-authorization/";
    static final String CARD_SERVICE = "/v1/payment_intents/";

    private final BackOfficeServer server;
    private final CheckoutApi checkout;
    private final ObjectMapper mapper = new ObjectMapper();
    /* Authorizations by id: "app", "order", "service", "return_url", "payer_id", "total" */
    private final Map<String, ObjectNode> authorizations = new ConcurrentHashMap<>();

    public PaymentApi(BackOfficeServer server, CheckoutApi checkout) {
        this.server = server;
        this.checkout = checkout;
        Handler others = server.paths.get(CheckoutApi.PAYMENT);
        server.paths.put(CheckoutApi.PAYMENT, request -> {
            Reply reply = payment(request);
            return reply != null ? reply : others.handle(request);
        });
        server.paths.put(AUTHORIZATION, this::authorizationPage);
        server.paths.put(CARD_SERVICE, this::chargeCard);
    }

    /** The answer to a payment of an order, null for the requests CheckoutApi answers. */
    private Reply payment(Request request) throws IOException {
        String[] parts = request.path.substring(CheckoutApi.PAYMENT.length()).split("/");
        if (parts.length < 5 || !parts[1].equals("order") || parts[3].equals("sandbox")) {
            return null;
        }
        Reply denied = server.checkKeys(request, parts[0]);
        if (denied != null) {
            return denied;
        }
        ObjectNode order = checkout.orders.get(parts[2]);
        if (order == null || !order.path("app").asText().equals(parts[0])) {
            return error(404, "Unknown order");
        }
        JsonNode body = mapper.readTree(request.exchange.getRequestBody());
        body = body != null ? body : mapper.createObjectNode();
        String action = String.join("/", Arrays.copyOfRange(parts, 3, parts.length));
        synchronized (order) {
            if (action.equals("cb/getPaymentStatus")) {
                return json(200, mapper.createObjectNode().put("status", "paid".equals(order.path("payment").asText()) ? "SUCCESS" : "PENDING")
                        .put("order_num", order.path("order_number").asText()).put("email", order.path("email").asText()));
            }
            ObjectNode answer = checkout.answer(order);
            if (!answer.path("ready_to_pay").asBoolean() || "paid".equals(order.path("payment").asText())) {
                return json(400, errorCode(3003, "GBCOMMERCE_ERROR_ORDER_NOT_READY"));
            }
            switch (action) {
                case "offline/pay":
                    return pay(order, answer, "pending");
                case "automatic/pay":
                    String intent = "pi_" + UUID.randomUUID().toString().replace("-", "");
                    order.put("card_intent", intent);
                    return json(200, mapper.createObjectNode().put("id", intent).put("client_secret", intent + "_secret"));
                case "mercado/createPayment":
                case "paypal/v2/transaction":
                    return authorize(order, answer, parts[3], body.path("return_url").asText());
                case "mercado/executePayment":
                    ObjectNode preference = authorizations.get(body.path("preference_id").asText());
                    return approved(preference, order, body.path("collection_id").asText()) && "approved".equals(body.path("collection_status").asText())
                            ? pay(order, answer, "paid") : json(400, errorCode(3004, "GBCOMMERCE_ERROR_PAYMENT_FAILED"));
                case "gpay/pay":
                    return body.path("token").asText().isEmpty() ? json(400, errorCode(3004, "GBCOMMERCE_ERROR_PAYMENT_FAILED"))
                            : pay(order, answer, "paid");
                default:
                    if (parts.length == 7 && action.startsWith("paypal/v2/transaction/") && "PATCH".equals(CheckoutApi.method(request))) {
                        ObjectNode transaction = authorizations.get(parts[6]);
                        return approved(transaction, order, body.path("payer_id").asText())
                                ? pay(order, answer, "paid") : json(400, errorCode(3004, "GBCOMMERCE_ERROR_PAYMENT_FAILED"));
                    }
                    return BackOfficeServer.notFound();
            }
        }
    }

    private ObjectNode errorCode(int code, String languageVar) {
        return mapper.createObjectNode().put("error_code", code).put("language_var", languageVar);
    }

    /** Marks the order paid or pending and empties its bag. */
    private Reply pay(ObjectNode order, ObjectNode answer, String payment) {
        order.put("payment", payment);
        Map<String, CommerceApi.Line> lines = checkout.commerce.bags.get(order.path("app").asText() + "/" + order.path("bag_uid").asText());
        if (lines != null) {
            synchronized (lines) {
                lines.clear();
            }
        }
        return json(200, mapper.createObjectNode().put("status", "SUCCESS").put("order_num", answer.path("order_number").asText())
                .put("email", answer.path("email").asText()));
    }

    /** The card service's confirmation of a card payment intent: the card charged pays the intent's order. */
    private Reply chargeCard(Request request) throws IOException {
        String intent = request.path.substring(CARD_SERVICE.length()).split("/")[0];
        JsonNode body = mapper.readTree(request.exchange.getRequestBody());
        for (ObjectNode order : checkout.orders.values()) {
            if (intent.equals(order.path("card_intent").asText()) && body != null && (intent + "_secret").equals(body.path("client_secret").asText())) {
                synchronized (order) {
                    return pay(order, checkout.answer(order), "paid");
                }
            }
        }
        return error(404, "Unknown payment intent");
    }

    /** A payment waiting for the user's approval on the authorization page. */
    private Reply authorize(ObjectNode order, ObjectNode answer, String service, String returnUrl) {
        String id = UUID.randomUUID().toString();
        authorizations.put(id, mapper.createObjectNode().put("app", order.path("app").asText()).put("order", order.path("id").asText())
                .put("service", service).put("return_url", returnUrl).put("payer_id", "P" + Math.abs(id.hashCode()))
                .put("total", String.format(Locale.US, "%.2f", answer.path("total").asDouble())));
        order.put("payment", "pending");
        return json(200, mapper.createObjectNode().put("status", "PENDING").put("order_num", answer.path("order_number").asText())
                .put("email", answer.path("email").asText()).put("final_redirect_url", server.baseUrl() + AUTHORIZATION + id));
    }

    /** True when the authorization is that of the order, which its page's payer id approves. */
    private static boolean approved(ObjectNode authorization, ObjectNode order, String payerId) {
        return authorization != null && authorization.path("order").asText().equals(order.path("id").asText())
                && authorization.path("payer_id").asText().equals(payerId);
    }

    /**
     * {@code GET /payment-authorization/<id>}: the shop, the amount and the link "Approve" back to
     * the app's return address, with the payer's id that completes the payment.
     */
    private Reply authorizationPage(Request request) {
        String id = request.path.substring(AUTHORIZATION.length());
        ObjectNode authorization = authorizations.get(id);
        if (authorization == null) {
            return BackOfficeServer.notFound();
        }
        String payer = authorization.path("payer_id").asText();
        boolean mercado = authorization.path("service").asText().equals("mercado");
        String back = authorization.path("return_url").asText() + (mercado
                ? "&collection_id=" + payer + "&collection_status=approved&external_reference=" + authorization.path("order").asText()
                + "&payment_type=credit_card&preference_id=" + id
                : "&PayerID=" + payer + "&token=" + id);
        JsonNode infos = checkout.commerce.apps.path(authorization.path("app").asText()).path("infos");
        String html = "<html><body><h1>" + (mercado ? "Mercado Pago" : "PayPal") + "</h1><p>" + escape(infos.path("legal_name").asText()) + ": "
                + authorization.path("total").asText() + " " + infos.path("currency").asText() + "</p><a href=\"" + escape(back)
                + "\">Approve</a></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
