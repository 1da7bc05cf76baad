/*
 * Stand-in for the shops' checkout API of the maker's servers (part of the back-office server
 * stand-in, for local runs and tests): orders made from a device's bag, whose totals it computes
 * again after each change, the shop's countries, its users and the sandbox's test payment, from
 * the "checkout" of each app in commerce.json.
 */
package stubserver;

import static stubserver.BackOfficeServer.error;
import static stubserver.BackOfficeServer.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubserver.BackOfficeServer.Reply;
import stubserver.BackOfficeServer.Request;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * commerce.json, per app: "checkout": {"shipping_methods": [{"id", "name", "price",
 * "shipping_type", "delivery_min", "delivery_max", "delivery_time_type", "delivery_slots": [{"date",
 * "info_start", "info_end", "available"}], "zipcodes": [the only postal codes it serves]}], "promo_codes":
 * {"<CODE>": percent off the subtotal}, "tax_rate": rate included in the prices (0.055),
 * "payment_services": {"services": [...], ...}, "countries": [{"country_code", "country_name",
 * "states": [{"region_code", "region_name", "zip_prefixes": [...]}]}]}. Answers (the app's keys
 * needed; a shop user's token as "Authorization: Bearer"):
 * <ul>
 * <li>{@code POST /commerceapi/v1.3/front/order/<webzineId>/} {"bag_uid"}: an order of that bag's
 * lines, a logged-in user's with their default address (404 with error_code 3001 and the
 * error_ids of the variants no longer sold; 400 for an empty bag); {@code PATCH .../<orderId>/} changes the parts given (shipping_method_id
 * with its delivery_slot: 400 with error_code 2016 for a slot the method doesn't offer or no longer has,
 * shipping_address, billing_address, shipping_address_id, billing_address_id of the user's saved
 * addresses, user_id, email, phone, first_name, last_name, company, vat_number, customer_note, accept_terms,
 * promo_code, kept as sent: an unknown code leaves the order's own) and answers the order, its totals computed
 * again, and the methods its shipping address's postal code is served by; {@code DELETE} drops it unless paid;</li>
 * <li>{@code POST /commerceapi/v1.3/front/payment/<webzineId>/order/<orderId>/sandbox/pay/}: pays
 * an order ready to be paid ({"status": "SUCCESS", "order_num", "email"}), which empties the
 * bag, else (or paid) 400 with error_code 3003; {@code GET .../payment/<webzineId>/services/};</li>
 * <li>{@code GET /commerceapi/v1.3/front/geo/<webzineId>/countries/} and
 * {@code .../countries/<code>/states/} (with {@code ?zipcode=}: {"state"} of that postal
 * code);</li>
 * <li>{@code POST /commerceapi/v1.3/front/customer/<webzineId>/register/} {"email", "password",
 * "phone", "first_name", "last_name", "addresses"}: the user, logged in ("token"), or 409 with error_code 2001 for a known
 * e-mail; {@code GET .../me/}: the logged-in user.</li>
 * </ul>
 */
public final class CheckoutApi {

    static final String ORDER = "/commerceapi/v1.3/front/order/";
    static final String PAYMENT = "/commerceapi/v1.3/front/payment/";
    static final String GEO = "/commerceapi/v1.3/front/geo/";
    static final String CUSTOMER = "/commerceapi/v1.3/front/customer/";

    private final BackOfficeServer server;
    final CommerceApi commerce;
    private final ObjectMapper mapper = new ObjectMapper();
    /* Orders by id: their state, with "app" and "bag_uid" */
    public final Map<String, ObjectNode> orders = new ConcurrentHashMap<>();
    /* Shop users by "<webzineId>/<email>", and their tokens */
    private final Map<String, ObjectNode> users = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger orderNumbers = new AtomicInteger(1000);

    public CheckoutApi(BackOfficeServer server, CommerceApi commerce) {
        this.server = server;
        this.commerce = commerce;
        server.paths.put(ORDER, this::order);
        server.paths.put(PAYMENT, this::payment);
        server.paths.put(GEO, this::geo);
        server.paths.put(CUSTOMER, this::customer);
    }

    private JsonNode checkout(String appId) {
        return commerce.apps.path(appId).path("checkout");
    }

    static String method(Request request) {
        String method = request.exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        return method != null ? method : request.exchange.getRequestMethod();
    }

    private ObjectNode body(Request request) throws IOException {
        JsonNode body = mapper.readTree(request.exchange.getRequestBody());
        return body instanceof ObjectNode ? (ObjectNode) body : mapper.createObjectNode();
    }

    /** The shop user of the request's token, or null. */
    private ObjectNode user(Request request) {
        String auth = request.exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    }

    private ObjectNode errorCode(int code, String languageVar) {
        return mapper.createObjectNode().put("error_code", code).put("language_var", languageVar);
    }

    // ---- orders ----------------------------------------------------------------------------

    private Reply order(Request request) throws IOException {
        String[] parts = request.path.substring(ORDER.length()).split("/");
        Reply denied = server.checkKeys(request, parts[0]);
        if (denied != null) {
            return denied;
        }
        String method = method(request);
        if (parts.length == 1 && "POST".equals(method)) {
            return createOrder(parts[0], body(request).path("bag_uid").asText(), user(request));
        }
        ObjectNode order = parts.length == 2 ? orders.get(parts[1]) : null;
        if (order == null || !order.path("app").asText().equals(parts[0])) {
            return error(404, "Unknown order");
        }
        synchronized (order) {
            if ("DELETE".equals(method)) {
                if (!"paid".equals(order.path("payment").asText())) {
                    orders.remove(parts[1]);
                }
                return json(200, mapper.createObjectNode());
            }
            if (!"PATCH".equals(method)) {
                return error(405, "PATCH or DELETE only");
            }
            return patchOrder(order, body(request), user(request));
        }
    }

    private Reply createOrder(String appId, String bagUid, ObjectNode user) {
        Map<String, CommerceApi.Line> lines = commerce.bags.get(appId + "/" + bagUid);
        if (lines == null || lines.isEmpty()) {
            return json(400, errorCode(3002, "GBCOMMERCE_ERROR_EMPTY_BAG"));
        }
        ArrayNode gone = mapper.createArrayNode();
        synchronized (lines) {
            for (String variantId : lines.keySet()) {
                if (commerce.findVariant(appId, variantId) == null) {
                    gone.add(variantId);
                }
            }
        }
        if (gone.size() > 0) {
            ObjectNode body = errorCode(3001, "GBCOMMERCE_ERROR_PRODUCT_NOT_FOUND");
            body.set("error_ids", gone);
            return json(404, body);
        }
        String id = UUID.randomUUID().toString();
        ObjectNode order = mapper.createObjectNode().put("id", id).put("app", appId).put("bag_uid", bagUid)
                .put("order_number", String.valueOf(orderNumbers.incrementAndGet())).put("promo_code", "").put("accept_terms", false);
        if (user != null) {
            String defaultId = user.path("default_address_id").asText(null);
            giveToUser(order, user, defaultId, defaultId);
        }
        orders.put(id, order);
        return json(200, answer(order));
    }

    private Reply patchOrder(ObjectNode order, ObjectNode patch, ObjectNode user) {
        String appId = order.path("app").asText();
        for (String field : new String[]{"email", "phone", "company", "vat_number", "customer_note", "shipping_address", "billing_address", "first_name", "last_name"}) {
            if (patch.has(field)) {
                order.set(field, patch.get(field));
            }
        }
        if (patch.has("shipping_address")) {
            order.remove("shipping_address_id");
        }
        if (patch.has("billing_address")) {
            order.remove("billing_address_id");
        }
        if (patch.has("accept_terms")) {
            order.put("accept_terms", patch.path("accept_terms").asBoolean());
        }
        if (patch.has("shipping_method_id")) {
            String methodId = patch.path("shipping_method_id").asText();
            JsonNode slot = patch.path("delivery_slot");
            if (slot.isObject() && !isOpen(checkout(appId), methodId, slot)) {
                return json(400, errorCode(2016, "GBCOMMERCE_ERROR_DELIVERY_NO_SLOTS_AVAILABLE"));
            }
            order.put("shipping_method_id", methodId);
            if (slot.isObject()) {
                order.set("delivery_slot", slot);
            } else {
                order.remove("delivery_slot");
            }
        }
        if (patch.has("promo_code")) {
            String code = patch.path("promo_code").asText();
            if (code.trim().isEmpty() || checkout(appId).path("promo_codes").has(code.trim().toUpperCase())) {
                order.put("promo_code", code);
            }
        }
        if (patch.has("user_id") || patch.has("shipping_address_id") || patch.has("billing_address_id")) {
            if (user == null || (patch.has("user_id") && !patch.path("user_id").asText().equals(user.path("id").asText()))) {
                return error(401, "Log in first");
            }
            String shippingId = patch.has("shipping_address_id") ? patch.path("shipping_address_id").asText() : null;
            String billingId = patch.has("billing_address_id") ? patch.path("billing_address_id").asText() : null;
            giveToUser(order, user, shippingId, billingId);
        }
        return json(200, answer(order));
    }

    /** Whether the shipping method offers that slot (same day and hours) and it is still available. */
    private static boolean isOpen(JsonNode checkout, String methodId, JsonNode slot) {
        for (JsonNode method : checkout.path("shipping_methods")) {
            if (!method.path("id").asText().equals(methodId)) {
                continue;
            }
            for (JsonNode offered : method.path("delivery_slots")) {
                if (offered.path("available").asBoolean() && offered.path("date").equals(slot.path("date"))
                        && offered.path("info_start").equals(slot.path("info_start")) && offered.path("info_end").equals(slot.path("info_end"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Gives the order to the user, with these saved addresses (by id) if not null. */
    private void giveToUser(ObjectNode order, ObjectNode user, String shippingId, String billingId) {
        order.put("user_id", user.path("id").asText()).put("email", user.path("email").asText()).put("accept_terms", true);
        if (user.hasNonNull("phone")) {
            order.put("phone", user.path("phone").asText());
        }
        for (JsonNode address : user.path("addresses")) {
            String id = address.path("id").asText();
            if (id.equals(shippingId)) {
                order.put("shipping_address_id", id).set("shipping_address", address);
            }
            if (id.equals(billingId)) {
                order.put("billing_address_id", id).set("billing_address", address);
            }
        }
    }

    /** The order as the API answers it, its lines and totals computed from the bag and data. */
    ObjectNode answer(ObjectNode order) {
        String appId = order.path("app").asText();
        JsonNode checkout = checkout(appId);
        ObjectNode answer = order.deepCopy();
        answer.remove("app");
        answer.remove("bag_uid");
        answer.remove("shipping_method_id");
        ArrayNode items = answer.putArray("items");
        double subtotal = 0;
        Map<String, CommerceApi.Line> lines = commerce.bags.getOrDefault(appId + "/" + order.path("bag_uid").asText(), Map.of());
        synchronized (lines) {
            for (Map.Entry<String, CommerceApi.Line> line : lines.entrySet()) {
                JsonNode[] found = commerce.findVariant(appId, line.getKey());
                if (found == null || found[1].path("stock").asInt(-1) == 0) {
                    continue;
                }
                double price = found[1].path("price").asDouble() * line.getValue().quantity;
                subtotal += price;
                items.addObject().put("quantity", line.getValue().quantity).put("total_price", round(price))
                        .put("total_strike_price", round(found[1].path("compare_at").asDouble() * line.getValue().quantity))
                        .set("variant", commerce.variant(found[0], found[1], true));
            }
        }
        ArrayNode offered = answer.putArray("available_shipping_methods");
        String zipcode = order.path("shipping_address").path("zipcode").asText();
        for (JsonNode method : checkout.path("shipping_methods")) {
            if (zipcode.isEmpty() || !method.has("zipcodes") || mapper.convertValue(method.get("zipcodes"), List.class).contains(zipcode)) {
                offered.add(method);
            }
        }
        answer.set("available_payment_methods", checkout.path("payment_services").path("services"));
        double shipping = 0;
        boolean pickup = false;
        // A shop with delivery slots needs one for each order that is not sent by carrier
        JsonNode infos = commerce.apps.path(appId).path("infos");
        boolean slotMissing = false;
        answer.remove("delivery_slot");
        for (JsonNode method : offered) {
            if (method.path("id").asText().equals(order.path("shipping_method_id").asText())) {
                ObjectNode selected = answer.putObject("shipping_method").put("id", method.path("id").asText());
                shipping = method.path("price").asDouble();
                pickup = "PICKUP".equals(method.path("shipping_type").asText());
                if (order.has("delivery_slot")) {
                    selected.set("selected_delivery_subslot", order.get("delivery_slot"));
                }
                slotMissing = infos.path("delivery_slots_enabled").asBoolean()
                        && !"TRANSPORT".equals(method.path("shipping_type").asText()) && !order.has("delivery_slot");
            }
        }
        double percent = checkout.path("promo_codes").path(order.path("promo_code").asText().trim().toUpperCase()).asDouble(0);
        double discount = round(subtotal * percent / 100);
        double total = round(subtotal - discount + shipping);
        double rate = checkout.path("tax_rate").asDouble(0);
        answer.put("subtotal", round(subtotal)).put("shipping_cost", shipping).put("discount", discount).put("total", total);
        ObjectNode pricing = answer.putObject("pricing_details").put("tax_amount", round(total * rate / (1 + rate))).put("discount", discount);
        pricing.putObject("shipping").put("tax_amount", round(shipping * rate / (1 + rate)));
        answer.put("ready_to_pay", !slotMissing && isReady(answer, infos, pickup));
        return answer;
    }

    /** An order picked up needs its customer's name, not addresses; the order's name stands for its addresses'. */
    private static boolean isReady(ObjectNode order, JsonNode infos, boolean pickup) {
        boolean phoneOk = !"MANDATORY".equals(infos.path("phone_number_visibility").asText()) || order.path("phone").asText().length() >= 4;
        boolean addressesOk = pickup ? isComplete(order, order, "first_name", "last_name")
                : isComplete(order.path("shipping_address"), order, ADDRESS_FIELDS) && isComplete(order.path("billing_address"), order, ADDRESS_FIELDS);
        return order.path("items").size() > 0 && order.path("email").asText().contains("@") && addressesOk
                && order.has("shipping_method") && order.path("accept_terms").asBoolean() && phoneOk;
    }

    private static final String[] ADDRESS_FIELDS = {"first_name", "last_name", "street", "zipcode", "city", "country"};

    /** Whether the address has these fields, its names being the order's when it has none. */
    private static boolean isComplete(JsonNode address, JsonNode order, String... fields) {
        for (String field : fields) {
            if (address.path(field).asText().trim().isEmpty() && (!field.endsWith("_name") || order.path(field).asText().trim().isEmpty())) {
                return false;
            }
        }
        return true;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    // ---- payment ---------------------------------------------------------------------------

    private Reply payment(Request request) {
        String[] parts = request.path.substring(PAYMENT.length()).split("/");
        Reply denied = server.checkKeys(request, parts[0]);
        if (denied != null) {
            return denied;
        }
        if (parts.length == 2 && parts[1].equals("services")) {
            return json(200, checkout(parts[0]).path("payment_services"));
        }
        if (parts.length != 5 || !parts[1].equals("order") || !parts[3].equals("sandbox") || !parts[4].equals("pay")) {
            return BackOfficeServer.notFound();
        }
        ObjectNode order = orders.get(parts[2]);
        if (order == null || !order.path("app").asText().equals(parts[0])) {
            return error(404, "Unknown order");
        }
        synchronized (order) {
            ObjectNode answer = answer(order);
            if (!answer.path("ready_to_pay").asBoolean() || "paid".equals(order.path("payment").asText())) {
                return json(400, errorCode(3003, "GBCOMMERCE_ERROR_ORDER_NOT_READY"));
            }
            order.put("payment", "paid");
            Map<String, CommerceApi.Line> lines = commerce.bags.get(parts[0] + "/" + order.path("bag_uid").asText());
            if (lines != null) {
                synchronized (lines) {
                    lines.clear();
                }
            }
            return json(200, mapper.createObjectNode().put("status", "SUCCESS").put("order_num", answer.path("order_number").asText())
                    .put("email", answer.path("email").asText()));
        }
    }

    // ---- countries -------------------------------------------------------------------------

    private Reply geo(Request request) {
        String[] parts = request.path.substring(GEO.length()).split("/");
        if (parts.length < 2 || !parts[1].equals("countries")) {
            return BackOfficeServer.notFound();
        }
        Reply denied = server.checkKeys(request, parts[0]);
        if (denied != null) {
            return denied;
        }
        ObjectNode body = mapper.createObjectNode();
        if (parts.length == 2) {
            ArrayNode countries = body.putArray("countries");
            for (JsonNode country : checkout(parts[0]).path("countries")) {
                countries.addObject().put("country_code", country.path("country_code").asText()).put("country_name", country.path("country_name").asText())
                        .put("nb_regions", country.path("states").size());
            }
            return json(200, body);
        }
        for (JsonNode country : checkout(parts[0]).path("countries")) {
            if (parts.length == 4 && parts[3].equals("states") && country.path("country_code").asText().equals(parts[2])) {
                String zipcode = request.param("zipcode");
                ArrayNode states = body.putArray("states");
                for (JsonNode state : country.path("states")) {
                    states.addObject().put("region_code", state.path("region_code").asText()).put("region_name", state.path("region_name").asText())
                            .put("country_code", parts[2]);
                    for (JsonNode prefix : state.path("zip_prefixes")) {
                        if (zipcode != null && zipcode.startsWith(prefix.asText())) {
                            body.put("state", state.path("region_code").asText());
                        }
                    }
                }
                return json(200, body);
            }
        }
        return error(404, "Unknown country");
    }

    // ---- users -----------------------------------------------------------------------------

    private Reply customer(Request request) throws IOException {
        String[] parts = request.path.substring(CUSTOMER.length()).split("/");
        if (parts.length != 2) {
            return BackOfficeServer.notFound();
        }
        Reply denied = server.checkKeys(request, parts[0]);
        if (denied != null) {
            return denied;
        }
        if (parts[1].equals("me")) {
            ObjectNode user = user(request);
            return user != null ? json(200, publicUser(user)) : error(401, "Log in first");
        }
        if (!parts[1].equals("register") || !"POST".equals(method(request))) {
            return BackOfficeServer.notFound();
        }
        ObjectNode form = body(request);
        String email = form.path("email").asText().trim().toLowerCase();
        if (!email.contains("@") || form.path("password").asText().length() < 8) {
            return json(400, errorCode(2002, "GBCOMMERCE_ERROR_INVALID_ACCOUNT"));
        }
        ObjectNode user = mapper.createObjectNode().put("id", UUID.randomUUID().toString()).put("email", email)
                .put("password", form.path("password").asText());
        if (users.putIfAbsent(parts[0] + "/" + email, user) != null) {
            return json(409, errorCode(2001, "GBCOMMERCE_ERROR_ACCOUNT_EXISTS"));
        }
        for (String field : new String[]{"phone", "first_name", "last_name"}) {
            if (form.hasNonNull(field)) {
                user.put(field, form.path(field).asText());
            }
        }
        ArrayNode addresses = user.putArray("addresses");
        for (JsonNode address : form.path("addresses")) {
            ObjectNode saved = ((ObjectNode) address.deepCopy()).put("id", UUID.randomUUID().toString());
            saved.remove("email");
            addresses.add(saved);
            if (!user.has("default_address_id")) {
                user.put("default_address_id", saved.path("id").asText()).put("first_name", saved.path("first_name").asText())
                        .put("last_name", saved.path("last_name").asText());
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return json(200, publicUser(user).put("token", token));
    }

    private static ObjectNode publicUser(ObjectNode user) {
        ObjectNode answer = user.deepCopy();
        answer.remove("password");
        return answer;
    }
}
