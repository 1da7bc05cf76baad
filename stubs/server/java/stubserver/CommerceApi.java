/*
 * Stand-in for the shops' commerce API of the maker's servers (part of the back-office server
 * stand-in, for local runs and tests): answers each shop's commerce settings from commerce.json.
 */
package stubserver;

import static stubserver.BackOfficeServer.error;
import static stubserver.BackOfficeServer.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import stubserver.BackOfficeServer.Reply;
import stubserver.BackOfficeServer.Request;

import java.io.IOException;

/**
 * Commerce settings of a shop: {@code GET /commerceapi/v1.3/front/infos/<webzineId>/} answers the
 * "infos" object of the app in commerce.json ({"apps": {"<webzineId>": {"infos": {...}}}}), or 404
 * when the app has none.
 */
public final class CommerceApi {

    static final String INFOS = "/commerceapi/v1.3/front/infos/";

    private final JsonNode apps;

    public CommerceApi(BackOfficeServer server) throws IOException {
        apps = new ObjectMapper().readTree(server.dataDir.resolve("commerce.json").toFile()).path("apps");
        server.paths.put(INFOS, this::infos);
    }

    private Reply infos(Request request) {
        String webzineId = request.path.substring(INFOS.length()).replace("/", "");
        JsonNode infos = apps.path(webzineId).path("infos");
        return infos.isObject() ? json(200, infos) : error(404, "No commerce infos for " + webzineId);
    }
}
