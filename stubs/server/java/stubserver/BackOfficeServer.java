/*
 * Stand-in for the maker's back-office server, for local runs and tests. It answers the app's
 * back-office HTTP calls from the files under a data directory (data.json and files/).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local back-office HTTP server. Requests are dispatched first on the path prefix ({@link #paths}),
 * and for {@code /api/} on the {@code method} parameter ({@link #apiMethods}).
 */
public final class BackOfficeServer {

    public static final int PORT = 8790;
    public static final Path DEFAULT_DATA_DIR = Paths.get("stubs", "server", "data");

    /** A request as seen by a handler: the exchange, path and URL-decoded query parameters. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.params = parseQuery(exchange.getRequestURI().getRawQuery());
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** An answer: HTTP status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply xml(int status, String xml) {
            return new Reply(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    final Path dataDir;
    private final JsonNode data;
    private final Map<String, JsonNode> accountsByHash = new HashMap<>();
    final Map<String, JsonNode> appsById = new HashMap<>();
    final Map<String, Handler> paths = new LinkedHashMap<>();
    final Map<String, Handler> apiMethods = new HashMap<>();
    public PushApi push;
    public CommerceApi commerce;
    public CheckoutApi checkout;
    private final List<String> logoutCalls = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    /** Reads {@code dataDir/data.json}; call {@link #listen(int)} to serve. */
    public BackOfficeServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = new ObjectMapper().readTree(dataDir.resolve("data.json").toFile());
        for (JsonNode account : data.path("accounts")) {
            String email = account.path("email").asText();
            String password = account.path("password").asText();
            String hash = sha1Hex((email + "@" + sha1Hex(password.getBytes(StandardCharsets.UTF_8)))
                    .getBytes(StandardCharsets.UTF_8));
            accountsByHash.put(hash, account);
        }
        for (JsonNode app : data.path("apps")) {
            appsById.put(app.path("id").asText(), app);
        }

        paths.put("/api/", this::api);
        paths.put("/files/", this::file);
        apiMethods.put("user.listWebzines", this::listWebzines);
        apiMethods.put("user.logout", this::logout);
        // Each feature of the API registers its paths and methods here.
        new SupportApi(this);
        new StatsApi(this);
        push = new PushApi(this);
        new PushSendApi(this);
        new PaymentApi(this, checkout = new CheckoutApi(this, commerce = new CommerceApi(this)));
        new AppContentApi(this);
    }

    public static BackOfficeServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_DIR);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the data of dataDir. */
    public static BackOfficeServer start(int port, Path dataDir) throws IOException {
        BackOfficeServer server = new BackOfficeServer(dataDir);
        server.listen(port);
        return server;
    }

    public synchronized void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backoffice-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The user ids received by user.logout calls with a valid signature, in order. */
    public List<String> logoutCalls() {
        return new ArrayList<>(logoutCalls);
    }

    public static void main(String[] args) throws IOException {
        Path dir = args.length > 0 ? Paths.get(args[0]) : DEFAULT_DATA_DIR;
        BackOfficeServer server = start(PORT, dir);
        System.out.println("Back-office stub listening on " + server.baseUrl() + "/ (data: " + dir.toAbsolutePath() + ")");
    }

    // ---- dispatch --------------------------------------------------------------------------

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = null;
            for (Map.Entry<String, Handler> e : paths.entrySet()) {
                if (request.path.startsWith(e.getKey())) {
                    handler = e.getValue();
                    break;
                }
            }
            reply = handler != null ? handler.handle(request) : notFound();
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply api(Request request) throws IOException {
        Handler handler = apiMethods.get(String.valueOf(request.param("method")));
        return handler != null ? handler.handle(request) : fail(200, "0", "unknown method");
    }

    private Reply file(Request request) throws IOException {
        String name = request.path.substring("/files/".length());
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return notFound();
        }
        Path file = dataDir.resolve("files").resolve(name);
        if (!Files.isRegularFile(file)) {
            return notFound();
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return new Reply(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    // ---- API methods -----------------------------------------------------------------------

    /** Login: the account is found by its hash; answers the user's info and apps. */
    private Reply listWebzines(Request request) {
        Reply denied = checkClient(request, 200);
        if (denied != null) {
            return denied;
        }
        JsonNode account = accountsByHash.get(String.valueOf(request.param("hash")).toLowerCase());
        if (account == null) {
            return fail(200, "1", "User not found");
        }
        StringBuilder x = new StringBuilder(XML_HEAD).append("<rsp stat=\"ok\">");
        el(x, "id_user", account.path("id").asText());
        el(x, "login", account.path("email").asText());
        el(x, "prenom", account.path("firstname").asText());
        el(x, "nom", account.path("lastname").asText());
        el(x, "photo", fileUrl(account.path("photo").asText()));
        for (JsonNode link : account.path("apps")) {
            JsonNode app = appsById.get(link.path("id").asText());
            if (app != null) {
                appendWebzine(x, app, link.path("role").asText());
            }
        }
        return Reply.xml(200, x.append("</rsp>").toString());
    }

    private void appendWebzine(StringBuilder x, JsonNode app, String role) {
        String id = app.path("id").asText();
        String identifiant = app.path("identifiant").asText();
        x.append("<id_webzine_").append(id).append('>');
        el(x, "api_key", app.path("api_key").asText());
        el(x, "api_secret", app.path("api_secret").asText());
        el(x, "version", app.path("version").asText());
        el(x, "domaine", baseUrl() + "/apps/" + identifiant.replaceFirst("^duoapps-", ""));
        el(x, "identifiant", identifiant);
        el(x, "role", role);
        el(x, "offer", app.path("offer").asText());
        el(x, "usergroup", String.valueOf(app.path("usergroup").asBoolean()));
        el(x, "type", app.path("type").asText());
        el(x, "has_shop_advanced_push", String.valueOf(app.path("has_shop_advanced_push").asBoolean()));
        x.append("<app>");
        el(x, "name", app.path("name").asText());
        el(x, "icon", fileUrl(app.path("icon").asText()));
        el(x, "state", app.path("state").asText());
        if (!app.path("pub_date").asText().isEmpty()) {
            el(x, "pubDate", app.path("pub_date").asText());
        }
        el(x, "build", app.path("build").asText());
        x.append("<splashscreen>");
        el(x, "android", fileUrl(app.path("splash").asText()));
        x.append("</splashscreen><push>");
        el(x, "max", app.path("push_max").asText());
        el(x, "daysleft", app.path("push_daysleft").asText());
        x.append("</push><addons>");
        el(x, "usergroup", app.path("usergroup").asBoolean() ? "1" : "0");
        x.append("</addons>");
        el(x, "androidBuild", app.path("android_build").asText());
        el(x, "iosBuild", app.path("ios_build").asText());
        el(x, "pwaBuild", app.path("pwa_build").asText());
        x.append("</app></id_webzine_").append(id).append('>');
    }

    /** Logout of a user id; a bad key or signature is refused with HTTP 403. */
    private Reply logout(Request request) {
        Reply denied = checkClient(request, 403);
        if (denied != null) {
            return denied;
        }
        String id = request.param("id");
        if (id == null || id.isEmpty()) {
            return fail(400, "2", "Missing user id");
        }
        logoutCalls.add(id);
        return Reply.xml(200, XML_HEAD + "<rsp stat=\"ok\"/>");
    }

    // ---- helpers ---------------------------------------------------------------------------

    /**
     * Checks api_key against the client key of data.json and api_sig against
     * md5(secret + key + method). Returns null when they match, else a failure with the given status.
     */
    private Reply checkClient(Request request, int failStatus) {
        String key = data.path("client").path("api_key").asText();
        String secret = data.path("client").path("api_secret").asText();
        if (!key.equals(request.param("api_key"))) {
            return fail(failStatus, "100", "Invalid API Key");
        }
        if (!md5Hex(secret + key + request.param("method")).equalsIgnoreCase(String.valueOf(request.param("api_sig")))) {
            return fail(failStatus, "96", "Invalid signature");
        }
        return null;
    }

    /** Checks the API-KEY / API-SECRET headers against the keys of an app: null when they match, else 404 (unknown app), 401 (missing headers) or 403 (wrong keys). */
    Reply checkKeys(Request request, String webzineId) {
        JsonNode app = appsById.get(String.valueOf(webzineId));
        if (app == null) {
            return error(404, "Unknown webzine");
        }
        String key = request.exchange.getRequestHeaders().getFirst("API-KEY");
        String secret = request.exchange.getRequestHeaders().getFirst("API-SECRET");
        if (key == null || secret == null) {
            return error(401, "Missing API-KEY or API-SECRET");
        }
        if (!key.equals(app.path("api_key").asText()) || !secret.equals(app.path("api_secret").asText())) {
            return error(403, "Invalid API-KEY or API-SECRET");
        }
        return null;
    }

    /** A JSON error answer: {"error": message}. */
    static Reply error(int status, String message) {
        return json(status, JsonNodeFactory.instance.objectNode().put("error", message));
    }

    static Reply json(int status, JsonNode body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply fail(int status, String code, String msg) {
        return Reply.xml(status, XML_HEAD + "<rsp stat=\"fail\"><err code=\"" + escape(code) + "\" msg=\""
                + escape(msg) + "\"/></rsp>");
    }

    static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private String fileUrl(String name) {
        return name.isEmpty() ? "" : baseUrl() + "/files/" + name;
    }

    private static void el(StringBuilder x, String name, String text) {
        x.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static String md5Hex(String s) {
        return hex("MD5", s.getBytes(StandardCharsets.UTF_8));
    }

    static String sha1Hex(byte[] bytes) {
        return hex("SHA-1", bytes);
    }

    static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte d : MessageDigest.getInstance(algorithm).digest(bytes)) {
                b.append(String.format("%02x", d));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
