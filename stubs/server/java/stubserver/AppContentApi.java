/*
 * Stand-in for the part of the maker's server that serves each app's own content: its settings,
 * its language texts and its pictures (part of the back-office server stand-in, for local runs and
 * tests), with the comments of its items, to which it adds those posted (kept in memory). Its data
 * is read from app_content.json and files/.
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
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Under each app's domaine ({@code /apps/<identifiant less "duoapps-">}):
 * {@code /apiv3/settings/?webzine_id=&timestamp=} (the settings document, or 304 when it is not newer
 * than timestamp), {@code /apiv3/language/?webzine_id=&lang=} (the texts of a language), both with
 * the app's keys, and {@code /images/<name>} (a picture of files/).
 * <p>
 * app_content.json: {"apps": {"<webzineId>": {"settings": {"timestamp": n, ...}, "languages":
 * {"<lang>": {"<key>": "text"}}}}}. In the settings and items, the values of "url", "postUrl" and
 * "requestString" are given relative to the app's domaine and served absolute. An app without an
 * entry has none (404).
 * <p>
 * Items of the sections (articles, sounds): {@code /apiv3/items/<sectionId>/?webzine_id=&page=&per_page=}
 * answers {"items": [the page's items], "more": true|false}, pages counted from 1, from the list
 * "items": {"<sectionId>": [...]} of the app's entry, with the same absolute addresses; an item with
 * comments has their number in "nbComments".
 * <p>
 * Comments of an item: {@code /apiv3/comments/<itemId>/} lists them, {"items": [{"author", "content",
 * "date"}]}, oldest first, from "comments": {"<itemId>": [...]} of the app's entry; a POST there of
 * author, content and item_id (that item) adds one dated today and answers {"item": the comment}.
 */
public final class AppContentApi {

    private final BackOfficeServer server;
    private final JsonNode apps;
    /** The comments of each item, by "<webzineId>/<itemId>". */
    private final Map<String, ArrayNode> comments = new HashMap<>();

    public AppContentApi(BackOfficeServer server) throws IOException {
        this.server = server;
        this.apps = new ObjectMapper().readTree(server.dataDir.resolve("app_content.json").toFile()).path("apps");
        for (Map.Entry<String, JsonNode> app : server.appsById.entrySet()) {
            String domainePath = "/apps/" + app.getValue().path("identifiant").asText().replaceFirst("^duoapps-", "");
            String id = app.getKey();
            server.paths.put(domainePath + "/apiv3/settings/", request -> settings(request, id, domainePath));
            server.paths.put(domainePath + "/apiv3/language/", request -> language(request, id));
            server.paths.put(domainePath + "/images/", request -> image(request, domainePath + "/images/"));
            server.paths.put(domainePath + "/apiv3/items/", request -> items(request, id, domainePath));
            server.paths.put(domainePath + "/apiv3/comments/", request -> comments(request, id, domainePath));
            apps.path(id).path("comments").fields().forEachRemaining(item -> comments.put(id + "/" + item.getKey(), (ArrayNode) item.getValue().deepCopy()));
        }
    }

    private Reply settings(Request request, String appId, String domainePath) {
        Reply denied = checkApp(request, appId);
        if (denied != null) {
            return denied;
        }
        JsonNode settings = apps.path(appId).path("settings");
        if (!settings.isObject()) {
            return error(404, "No settings for this app");
        }
        String since = request.param("timestamp");
        if (since != null && Long.parseLong(since) >= settings.path("timestamp").asLong()) {
            return new Reply(304, "application/json; charset=utf-8", new byte[0]);
        }
        ObjectNode body = settings.deepCopy();
        absolute(body, server.baseUrl() + domainePath + "/");
        return json(200, body);
    }

    private Reply language(Request request, String appId) {
        Reply denied = checkApp(request, appId);
        if (denied != null) {
            return denied;
        }
        JsonNode texts = apps.path(appId).path("languages").path(String.valueOf(request.param("lang")));
        return texts.isObject() ? json(200, texts) : error(404, "No texts in this language");
    }

    private Reply image(Request request, String prefix) throws IOException {
        String name = request.path.substring(prefix.length());
        Path file = server.dataDir.resolve("files").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
            return BackOfficeServer.notFound();
        }
        return new Reply(200, URLConnection.guessContentTypeFromName(name), Files.readAllBytes(file));
    }

    /** The app's keys, and webzine_id naming the app whose domaine is called. */
    private Reply checkApp(Request request, String appId) {
        Reply denied = server.checkKeys(request, request.param("webzine_id"));
        if (denied == null && !appId.equals(request.param("webzine_id"))) {
            return error(400, "webzine_id does not match the app");
        }
        return denied;
    }

    /** Makes the relative "url" and "requestString" values of the tree absolute. */
    private static void absolute(JsonNode node, String base) {
        if (node.isArray()) {
            node.forEach(child -> absolute(child, base));
        } else if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getValue().isTextual() && (field.getKey().equals("url") || field.getKey().equals("postUrl") || field.getKey().equals("requestString"))
                        && !field.getValue().asText().startsWith("http")) {
                    ((ObjectNode) node).put(field.getKey(), base + field.getValue().asText());
                } else {
                    absolute(field.getValue(), base);
                }
            }
        }
    }

    /* ---- Items of the sections (articles, sounds) ---- */

    private synchronized Reply items(Request request, String appId, String domainePath) {
        Reply denied = checkApp(request, appId);
        if (denied != null) {
            return denied;
        }
        String sectionId = request.path.substring((domainePath + "/apiv3/items/").length()).replace("/", "");
        JsonNode items = apps.path(appId).path("items").path(sectionId);
        if (!items.isArray()) {
            return error(404, "No items for this section");
        }
        int page;
        int perPage;
        try {
            page = Integer.parseInt(String.valueOf(request.param("page")));
            perPage = Integer.parseInt(String.valueOf(request.param("per_page")));
        } catch (NumberFormatException e) {
            return error(400, "page and per_page are numbers");
        }
        if (page < 1 || perPage < 1) {
            return error(400, "page and per_page start at 1");
        }
        ObjectNode body = new ObjectMapper().createObjectNode();
        ArrayNode pageItems = body.putArray("items");
        int from = (page - 1) * perPage;
        for (int i = from; i < Math.min(items.size(), from + perPage); i++) {
            ObjectNode item = pageItems.addObject().setAll((ObjectNode) items.get(i).deepCopy());
            if (comments.containsKey(appId + "/" + item.path("id").asText())) {
                item.put("nbComments", comments.get(appId + "/" + item.path("id").asText()).size());
            }
        }
        body.put("more", from + perPage < items.size());
        absolute(body, server.baseUrl() + domainePath + "/");
        return json(200, body);
    }

    /* ---- Comments of the items ---- */

    private synchronized Reply comments(Request request, String appId, String domainePath) throws IOException {
        String itemId = request.path.substring((domainePath + "/apiv3/comments/").length()).replace("/", "");
        ArrayNode itemComments = comments.get(appId + "/" + itemId);
        if (itemComments == null) {
            return error(404, "No comments for this item");
        }
        if (!"POST".equals(request.exchange.getRequestMethod())) {
            return json(200, new ObjectMapper().createObjectNode().set("items", itemComments));
        }
        Map<String, String> params = BackOfficeServer.parseQuery(new String(request.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!itemId.equals(params.get("item_id"))) {
            return error(400, "item_id does not match the item");
        }
        if (params.getOrDefault("author", "").isBlank() || params.getOrDefault("content", "").isBlank()) {
            return error(400, "author and content are required");
        }
        ObjectNode comment = itemComments.addObject().put("author", params.get("author")).put("content", params.get("content"))
                .put("date", LocalDate.now().toString());
        return json(200, new ObjectMapper().createObjectNode().set("item", comment));
    }
}
