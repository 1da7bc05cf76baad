/*
 * Stand-in for the shops' commerce API of the maker's servers (part of the back-office server
 * stand-in, for local runs and tests): answers each shop's commerce settings, its products and the
 * bag of each of its users, from commerce.json.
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
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * commerce.json: {"apps": {"<webzineId>": {"infos": {...}, "products": [{"id", "title", "summary",
 * "slug", "collections": ["12"], "images": {"<width>": "<file of files/>"}, "options": [{"name",
 * "values"}], "variants": [{"id", "price", "compare_at", "stock" (-1: not tracked),
 * "option_values": [{"name", "value"}]}]}]}}}. Answers:
 * <ul>
 * <li>{@code GET /commerceapi/v1.3/front/infos/<webzineId>/}: the shop's "infos" with the
 * "shipping_types" of its checkout's shipping methods, or 404;</li>
 * <li>{@code <domaine>/apiv3/commerce/products/?collection_id=}: {"items": [the first variant of
 * each product of the collection, with its product]};</li>
 * <li>{@code GET /commerceapi/v1.3/front/catalog/<webzineId>/products/<productId>/}: the product
 * with its variants;</li>
 * <li>{@code /commerceapi/v1.3/front/bag/<webzineId>/<bagUid>/}: GET the bag of that device,
 * {@code items/<variantId>/} PUT {"quantity": n, "action": "add"|"remove"} changes its line by n
 * units (none left removes it), DELETE removes the line.</li>
 * </ul>
 * A bag is {"items": [{"quantity", "created_at", "variant": {... "product": {...}}}], "subtotal":
 * the lines whose variant has stock}. A change that leaves a line asking more than its stock is
 * kept, but answered 409 with the bag and error_code 2019 (none left) or 2020 (not enough); an
 * unknown variant is 404 with error_code 2021, except for DELETE. A variant the shop withdraws
 * ({@link #withdraw}) is left out of the bags, its lines kept until deleted. Product pictures are
 * served under /files/. The bag calls need the app's keys.
 */
public final class CommerceApi {

    static final String INFOS = "/commerceapi/v1.3/front/infos/";
    static final String CATALOG = "/commerceapi/v1.3/front/catalog/";
    static final String BAG = "/commerceapi/v1.3/front/bag/";

    /** A line of a bag. */
    static final class Line {
        int quantity;
        final String createdAt = Instant.now().toString();
    }

    private final BackOfficeServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    final JsonNode apps;
    /* Lines by variant id, by "<webzineId>/<bagUid>" */
    final Map<String, Map<String, Line>> bags = new ConcurrentHashMap<>();

    public CommerceApi(BackOfficeServer server) throws IOException {
        this.server = server;
        apps = mapper.readTree(server.dataDir.resolve("commerce.json").toFile()).path("apps");
        server.paths.put(INFOS, this::infos);
        server.paths.put(CATALOG, this::product);
        server.paths.put(BAG, this::bag);
        for (Map.Entry<String, JsonNode> app : server.appsById.entrySet()) {
            String domainePath = "/apps/" + app.getValue().path("identifiant").asText().replaceFirst("^duoapps-", "");
            String id = app.getKey();
            server.paths.put(domainePath + "/apiv3/commerce/products/", request -> products(request, id));
        }
    }

    private Reply infos(Request request) {
        String webzineId = request.path.substring(INFOS.length()).replace("/", "");
        JsonNode infos = apps.path(webzineId).path("infos");
        if (!infos.isObject()) {
            return error(404, "No commerce infos for " + webzineId);
        }
        ObjectNode answer = infos.deepCopy();
        Set<String> types = new LinkedHashSet<>();
        for (JsonNode method : apps.path(webzineId).path("checkout").path("shipping_methods")) {
            types.add(method.path("shipping_type").asText());
        }
        types.forEach(answer.putArray("shipping_types")::add);
        return json(200, answer);
    }

    /** {"items": [{"product": {...}, ...}]}: the first variant of each product of collection_id. */
    private Reply products(Request request, String appId) {
        ObjectNode body = mapper.createObjectNode();
        ArrayNode items = body.putArray("items");
        for (JsonNode product : apps.path(appId).path("products")) {
            boolean inCollection = false;
            for (JsonNode collection : product.path("collections")) {
                inCollection |= collection.asText().equals(request.param("collection_id"));
            }
            if (inCollection && product.path("variants").size() > 0) {
                items.add(variant(product, product.path("variants").get(0), true));
            }
        }
        return json(200, body);
    }

    private Reply product(Request request) {
        String[] parts = request.path.substring(CATALOG.length()).split("/");
        if (parts.length != 3 || !parts[1].equals("products")) {
            return BackOfficeServer.notFound();
        }
        for (JsonNode product : apps.path(parts[0]).path("products")) {
            if (product.path("id").asText().equals(parts[2])) {
                return json(200, product(product));
            }
        }
        return json(404, mapper.createObjectNode().put("error_code", 2021).put("language_var", "GBCOMMERCE_ERROR_PRODUCT_NOT_FOUND"));
    }

    private Reply bag(Request request) throws IOException {
        String[] parts = request.path.substring(BAG.length()).split("/");
        if ((parts.length != 2 && parts.length != 4) || (parts.length == 4 && !parts[2].equals("items"))) {
            return BackOfficeServer.notFound();
        }
        Reply denied = server.checkKeys(request, parts[0]);
        if (denied != null) {
            return denied;
        }
        Map<String, Line> lines = bags.computeIfAbsent(parts[0] + "/" + parts[1], key -> new LinkedHashMap<>());
        String method = request.exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        method = method != null ? method : request.exchange.getRequestMethod();
        synchronized (lines) {
            if (parts.length == 2) {
                return "GET".equals(method) ? json(200, bag(parts[0], lines)) : error(405, "GET only");
            }
            String variantId = parts[3];
            JsonNode[] found = findVariant(parts[0], variantId);
            if (found == null && !"DELETE".equals(method)) {
                return json(404, mapper.createObjectNode().put("error_code", 2021).put("language_var", "GBCOMMERCE_ERROR_PRODUCT_NOT_FOUND")
                        .set("error_ids", mapper.createArrayNode().add(variantId)));
            }
            if ("DELETE".equals(method)) {
                lines.remove(variantId);
                return json(200, bag(parts[0], lines));
            }
            if (!"PUT".equals(method)) {
                return error(405, "PUT or DELETE only");
            }
            JsonNode change = mapper.readTree(request.exchange.getRequestBody());
            int quantity = change.path("quantity").asInt(0);
            if (quantity < 1) {
                return error(400, "Invalid quantity");
            }
            Line line = lines.computeIfAbsent(variantId, id -> new Line());
            line.quantity += "remove".equals(change.path("action").asText()) ? -quantity : quantity;
            if (line.quantity <= 0) {
                lines.remove(variantId);
                return json(200, bag(parts[0], lines));
            }
            int stock = found[1].path("stock").asInt(-1);
            if (stock >= 0 && line.quantity > stock) {
                int code = stock == 0 ? 2019 : 2020;
                ObjectNode body = bag(parts[0], lines).put("error_code", code).put("language_var", "GBCOMMERCE_ERROR_" + code);
                body.putArray("error_ids").add(variantId);
                return json(409, body);
            }
            return json(200, bag(parts[0], lines));
        }
    }

    private ObjectNode bag(String appId, Map<String, Line> lines) {
        ObjectNode bag = mapper.createObjectNode();
        ArrayNode items = bag.putArray("items");
        double subtotal = 0;
        for (Map.Entry<String, Line> entry : lines.entrySet()) {
            JsonNode[] found = findVariant(appId, entry.getKey());
            if (found == null) {
                continue;
            }
            ObjectNode item = items.addObject();
            item.put("quantity", entry.getValue().quantity);
            item.put("created_at", entry.getValue().createdAt);
            item.set("variant", variant(found[0], found[1], true));
            if (found[1].path("stock").asInt(-1) != 0) {
                subtotal += found[1].path("price").asDouble() * entry.getValue().quantity;
            }
        }
        bag.put("subtotal", Math.round(subtotal * 100) / 100.0);
        return bag;
    }

    /** The shop stops selling that variant: it leaves its product, as a shop owner withdraws it. */
    public void withdraw(String appId, String variantId) {
        for (JsonNode product : apps.path(appId).path("products")) {
            ArrayNode variants = (ArrayNode) product.path("variants");
            for (int i = variants.size() - 1; i >= 0; i--) {
                if (variants.get(i).path("id").asText().equals(variantId)) {
                    variants.remove(i);
                }
            }
        }
    }

    /** The product and the variant of that id in the app's products, or null. */
    JsonNode[] findVariant(String appId, String variantId) {
        for (JsonNode product : apps.path(appId).path("products")) {
            for (JsonNode variant : product.path("variants")) {
                if (variant.path("id").asText().equals(variantId)) {
                    return new JsonNode[]{product, variant};
                }
            }
        }
        return null;
    }

    /** The product as the API answers it: pictures as thumbnails, its variants without it. */
    private ObjectNode product(JsonNode product) {
        ObjectNode answer = product.deepCopy();
        answer.remove("images");
        answer.set("thumbnails", thumbnails(product));
        ArrayNode variants = answer.putArray("variants");
        for (JsonNode variant : product.path("variants")) {
            variants.add(variant(product, variant, false));
        }
        return answer;
    }

    ObjectNode variant(JsonNode product, JsonNode variant, boolean withProduct) {
        ObjectNode answer = variant.deepCopy();
        answer.putObject("media").set("thumbnails", thumbnails(product));
        if (withProduct) {
            answer.set("product", product(product));
        }
        return answer;
    }

    /** {"square"|"circle"|"portrait": {"<width>": URL}}: the product's pictures in every format. */
    private ObjectNode thumbnails(JsonNode product) {
        ObjectNode urls = mapper.createObjectNode();
        product.path("images").fields().forEachRemaining(image -> urls.put(image.getKey(), server.baseUrl() + "/files/" + image.getValue().asText()));
        ObjectNode thumbnails = mapper.createObjectNode();
        for (String format : new String[]{"square", "circle", "portrait"}) {
            thumbnails.set(format, urls.deepCopy());
        }
        return thumbnails;
    }
}
