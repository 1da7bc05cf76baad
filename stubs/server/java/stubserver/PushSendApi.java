/*
 * Stand-in for the push-sending part of the maker's back-office server (part of the back-office
 * server stand-in, for local runs and tests). Its data is read from push_send.json.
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
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * What the send-push screens call (the app's settings are served by {@link AppContentApi}, its
 * shop products by {@link CommerceApi}), under {@code /pushapi/}: {@code recipientsCount/}, {@code users/} (filtered, paged) and
 * {@code commerce/create/}, which stores the push in the history of {@link PushApi}.
 * <p>
 * push_send.json: {"apps": {"<webzineId>": {"users": [{"id", "email", "device": "android"|"ios",
 * "customer": {...}}]}}}. An app without an entry has no users.
 */
public final class PushSendApi {

    /** Users per page of {@code /pushapi/users/} when no count is asked. */
    static final int PAGE_SIZE = 20;
    static final DateTimeFormatter SENT_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");

    private final BackOfficeServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode apps;

    public PushSendApi(BackOfficeServer server) throws IOException {
        this.server = server;
        this.apps = mapper.readTree(server.dataDir.resolve("push_send.json").toFile()).path("apps");
        server.paths.put("/pushapi/recipientsCount/", this::recipientsCount);
        server.paths.put("/pushapi/users/", this::users);
        server.paths.put("/pushapi/commerce/create/", this::create);
    }

    /** {"result": n}: the number of users a push to all reaches. */
    private Reply recipientsCount(Request request) {
        Reply denied = server.push.checkKeys(request);
        if (denied != null) {
            return denied;
        }
        ObjectNode body = mapper.createObjectNode();
        body.put("result", users(request.param("webzine_id")).size());
        return json(200, body);
    }

    /**
     * One page (page from 1, count users a page, PAGE_SIZE by default) of the users matching
     * is_customer=true (customers), is_prospect=true (the others) and search (in names and
     * e-mail, any case): {"users": [...], "has_more": bool, "total": n}.
     */
    private Reply users(Request request) {
        Reply denied = server.push.checkKeys(request);
        if (denied != null) {
            return denied;
        }
        boolean customers = "true".equals(request.param("is_customer"));
        boolean prospects = "true".equals(request.param("is_prospect"));
        String search = request.param("search") == null ? "" : request.param("search").toLowerCase(Locale.ROOT);
        List<JsonNode> matching = new ArrayList<>();
        for (JsonNode user : users(request.param("webzine_id"))) {
            boolean customer = user.path("customer").path("is_customer").asBoolean();
            String text = (user.path("customer").path("first_name").asText() + " " + user.path("customer").path("last_name").asText()
                    + " " + user.path("email").asText()).toLowerCase(Locale.ROOT);
            if ((!customers || customer) && (!prospects || !customer) && text.contains(search)) {
                matching.add(user);
            }
        }
        int page;
        int size;
        try {
            page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
            size = request.param("count") == null ? PAGE_SIZE : Integer.parseInt(request.param("count"));
        } catch (NumberFormatException e) {
            return error(400, "Invalid page or count");
        }
        if (page < 1 || size < 1) {
            return error(400, "Invalid page or count");
        }
        long first = (long) (page - 1) * size;
        ObjectNode body = mapper.createObjectNode();
        ArrayNode list = body.putArray("users");
        for (long i = first; i < Math.min(matching.size(), first + size); i++) {
            list.add(matching.get((int) i));
        }
        body.put("has_more", first + size < matching.size());
        body.put("total", matching.size());
        return json(200, body);
    }

    /**
     * Creates a push: checks the keys, the message (1 to 140 characters), will_be_sent_at
     * (yyyy-MM-dd'T'HH:mm, UTC) and customer_ids (empty for all users, else ids of the app's
     * users), then stores it in the history: Scheduled when in the future, else Done, with the
     * recipients' devices counted by platform, its link and section_id.
     */
    private Reply create(Request request) {
        Reply denied = server.push.checkKeys(request);
        if (denied != null) {
            return denied;
        }
        String message = request.param("message");
        if (message == null || message.trim().isEmpty() || message.length() > 140) {
            return error(400, "Invalid message");
        }
        LocalDateTime sentAt;
        try {
            sentAt = LocalDateTime.parse(String.valueOf(request.param("will_be_sent_at")), SENT_AT);
        } catch (DateTimeParseException e) {
            return error(400, "Invalid will_be_sent_at");
        }
        String webzineId = request.param("webzine_id");
        String customerIds = request.param("customer_ids") == null ? "" : request.param("customer_ids");
        List<JsonNode> recipients = new ArrayList<>();
        if (customerIds.isEmpty()) {
            recipients.addAll(users(webzineId));
        } else {
            Set<String> ids = new HashSet<>(List.of(customerIds.split(",", -1)));
            for (JsonNode user : users(webzineId)) {
                if (ids.remove(user.path("id").asText())) {
                    recipients.add(user);
                }
            }
            if (!ids.isEmpty()) {
                return error(400, "Unknown customer ids: " + String.join(",", ids));
            }
        }
        boolean scheduled = sentAt.isAfter(LocalDateTime.now(ZoneOffset.UTC));
        int ios = 0;
        for (JsonNode user : recipients) {
            ios += "ios".equals(user.path("device").asText()) ? 1 : 0;
        }
        ObjectNode push = mapper.createObjectNode();
        push.put("message", message);
        push.put("will_be_sent_at", sentAt.format(PushApi.DATE_TIME));
        push.putArray("status").add(scheduled ? "Scheduled" : "Done");
        push.put("android_devices_notified", recipients.size() - ios);
        push.put("ios_devices_notified", ios);
        push.put("link", String.valueOf(request.param("link")));
        push.put("section_id", request.param("section_id"));
        server.push.addPush(webzineId, push);
        ObjectNode body = mapper.createObjectNode();
        body.put("result", "created");
        return json(200, body);
    }

    private List<JsonNode> users(String webzineId) {
        List<JsonNode> users = new ArrayList<>();
        apps.path(String.valueOf(webzineId)).path("users").forEach(users::add);
        return users;
    }
}
