/*
 * Stand-in for the push API of the maker's back-office server (part of the back-office server
 * stand-in, for local runs and tests). Pushes are seeded from push.json and kept in memory.
 */
package stubserver;

import static stubserver.BackOfficeServer.error;
import static stubserver.BackOfficeServer.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubserver.BackOfficeServer.Reply;
import stubserver.BackOfficeServer.Request;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Push history endpoints: {@code /pushapi/pushCount/} and {@code /pushapi/list/}, authenticated by
 * the app's API-KEY / API-SECRET headers.
 */
public final class PushApi {

    /** Pushes per page of {@code /pushapi/list/}. */
    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private final BackOfficeServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, List<ObjectNode>> pushesByApp = new HashMap<>();

    /**
     * Reads push.json: {"pushes": {"<webzineId>": [push, ...]}}. A seed push may give
     * "days_ago" instead of "will_be_sent_at" (a date relative to now, e.g. for this month's count).
     */
    public PushApi(BackOfficeServer server) throws IOException {
        this.server = server;
        JsonNode seeds = mapper.readTree(server.dataDir.resolve("push.json").toFile()).path("pushes");
        for (Iterator<Map.Entry<String, JsonNode>> it = seeds.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> app = it.next();
            for (JsonNode seed : app.getValue()) {
                ObjectNode push = seed.deepCopy();
                if (push.has("days_ago")) {
                    LocalDateTime at = LocalDateTime.now(ZoneOffset.UTC).minusDays(push.remove("days_ago").asLong());
                    push.put("will_be_sent_at", at.format(DATE_TIME));
                }
                addPush(app.getKey(), push);
            }
        }
        server.paths.put("/pushapi/pushCount/", this::pushCount);
        server.paths.put("/pushapi/list/", this::list);
    }

    /** Stores a push of an app (fields as the list returns them). */
    public synchronized void addPush(String webzineId, ObjectNode push) {
        pushesByApp.computeIfAbsent(webzineId, k -> new ArrayList<>()).add(push);
    }

    /** Checks the API-KEY / API-SECRET headers against the keys of the app named by webzine_id. */
    Reply checkKeys(Request request) {
        return server.checkKeys(request, request.param("webzine_id"));
    }

    /** Number of pushes whose will_be_sent_at falls within starting_at..ending_at (local days). */
    private Reply pushCount(Request request) {
        Reply denied = checkKeys(request);
        if (denied != null) {
            return denied;
        }
        ZoneId zone = ZoneId.systemDefault();
        Instant from = LocalDate.parse(request.param("starting_at")).atStartOfDay(zone).toInstant();
        Instant to = LocalDate.parse(request.param("ending_at")).plusDays(1).atStartOfDay(zone).toInstant();
        int count = 0;
        for (ObjectNode push : pushes(request.param("webzine_id"))) {
            Instant at = LocalDateTime.parse(push.path("will_be_sent_at").asText(), DATE_TIME).toInstant(ZoneOffset.UTC);
            if (!at.isBefore(from) && at.isBefore(to)) {
                count++;
            }
        }
        ObjectNode body = mapper.createObjectNode();
        body.put("result", count);
        return json(200, body);
    }

    /** One page (page=N from 1) of the app's pushes, newest first, with last_page. */
    private Reply list(Request request) {
        Reply denied = checkKeys(request);
        if (denied != null) {
            return denied;
        }
        List<ObjectNode> pushes = pushes(request.param("webzine_id"));
        pushes.sort((a, b) -> b.path("will_be_sent_at").asText().compareTo(a.path("will_be_sent_at").asText()));
        String pageParam = request.param("page");
        int page = pageParam == null ? 1 : Integer.parseInt(pageParam);
        ObjectNode result = mapper.createObjectNode();
        int first = (page - 1) * PAGE_SIZE;
        result.putArray("notifications").addAll(first < 0 || first >= pushes.size()
                ? new ArrayList<>() : pushes.subList(first, Math.min(pushes.size(), first + PAGE_SIZE)));
        result.put("last_page", Math.max(1, (pushes.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        ObjectNode body = mapper.createObjectNode();
        body.set("result", result);
        return json(200, body);
    }

    private synchronized List<ObjectNode> pushes(String webzineId) {
        return new ArrayList<>(pushesByApp.getOrDefault(webzineId, new ArrayList<>()));
    }
}
