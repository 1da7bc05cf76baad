/*
 * Stand-in for the maker's back-office server (part of the back-office server stand-in): the
 * support API. Each app's threads and messages are seeded from support.json and kept in memory.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * support.getThreads, support.getMessages and support.submitThread (a POST, form-urlencoded or
 * multipart with the picture in the part "attachement"). Uploaded pictures are served back under
 * {@code /support/attachments/}. Requests are signed with md5(app secret + app key + method).
 */
final class SupportApi {

    static final String GET_THREADS = "support.getThreads";
    static final String GET_MESSAGES = "support.getMessages";
    static final String SUBMIT_THREAD = "support.submitThread";
    private static final String ATTACHMENTS = "/support/attachments/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final BackOfficeServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    /** App id -> its threads; each thread holds its messages. */
    private final ObjectNode threadsByApp;
    private final Map<String, byte[]> attachments = new HashMap<>();
    private int lastId;

    SupportApi(BackOfficeServer server) throws IOException {
        this.server = server;
        this.threadsByApp = (ObjectNode) mapper.readTree(server.dataDir.resolve("support.json").toFile()).path("apps");
        for (JsonNode threads : threadsByApp) {
            for (JsonNode thread : threads) {
                lastId = Math.max(lastId, thread.path("id_thread").asInt());
                for (JsonNode message : thread.path("messages")) {
                    lastId = Math.max(lastId, message.path("id_message").asInt());
                }
            }
        }
        BackOfficeServer.Handler api = server.paths.get("/api/");
        server.paths.put("/api/", request -> "POST".equals(request.exchange.getRequestMethod())
                ? post(request, api) : api.handle(request));
        server.paths.put(ATTACHMENTS, this::attachment);
        server.apiMethods.put(GET_THREADS, this::getThreads);
        server.apiMethods.put(GET_MESSAGES, this::getMessages);
    }

    /** Reads the POST body into the request parameters (the file of a multipart body goes to submitThread). */
    private BackOfficeServer.Reply post(BackOfficeServer.Request request, BackOfficeServer.Handler api) throws IOException {
        byte[] body = request.exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(request.exchange.getRequestHeaders().getFirst("Content-Type"));
        Part file = null;
        if (type.startsWith("multipart/form-data")) {
            for (Part part : multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
                if (part.filename != null) {
                    file = part;
                } else {
                    request.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
        } else {
            request.params.putAll(BackOfficeServer.parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        return SUBMIT_THREAD.equals(request.param("method")) ? submitThread(request, file) : api.handle(request);
    }

    // ---- API methods -----------------------------------------------------------------------

    /** The user's threads of the app, without their messages, newest answer first. */
    private synchronized BackOfficeServer.Reply getThreads(BackOfficeServer.Request request) {
        JsonNode app = signedApp(request);
        if (app == null || !app.path("id").asText().equals(request.param("id_webzine"))) {
            return fail(96, "Invalid signature");
        }
        List<JsonNode> threads = new ArrayList<>();
        for (JsonNode thread : threads(app)) {
            if (thread.path("id_user").asText().equals(request.param("id_user"))) {
                threads.add(thread);
            }
        }
        threads.sort((a, b) -> lastDate(b).compareTo(lastDate(a)));
        ArrayNode items = mapper.createArrayNode();
        for (JsonNode thread : threads) {
            items.addObject()
                    .put("id_thread", thread.path("id_thread").asText())
                    .put("subject", thread.path("subject").asText())
                    .put("status", thread.path("status").asText())
                    .put("threader", thread.path("id_user").asText())
                    .put("last_response_date", lastDate(thread));
        }
        return ok(mapper.createObjectNode().put("stat", "ok").set("items", items));
    }

    /** The messages of a thread, oldest first; an answered thread becomes read (thread_status). */
    private synchronized BackOfficeServer.Reply getMessages(BackOfficeServer.Request request) {
        JsonNode app = signedApp(request);
        if (app == null) {
            return fail(96, "Invalid signature");
        }
        ObjectNode thread = thread(app, request.param("id_thread"));
        if (thread == null) {
            return fail(1, "Thread not found");
        }
        if ("answered".equals(thread.path("status").asText()) && request.param("thread_status") != null) {
            thread.put("status", request.param("thread_status"));
        }
        ArrayNode items = mapper.createArrayNode();
        for (JsonNode message : thread.path("messages")) {
            ObjectNode item = message.deepCopy();
            if (message.hasNonNull("attachement")) {
                item.put("attachement", attachmentUrl(message.path("attachement").asText()));
            }
            items.add(item);
        }
        return ok(mapper.createObjectNode().put("stat", "ok").set("items", items));
    }

    /** A new thread (id_thread 0: sujet and message needed) or a reply (message needed), with its picture if any. */
    private synchronized BackOfficeServer.Reply submitThread(BackOfficeServer.Request request, Part file) {
        JsonNode app = signedApp(request);
        if (app == null || !app.path("id").asText().equals(request.param("id_webzine"))) {
            return fail(96, "Invalid signature");
        }
        String message = request.param("message");
        if (message == null || message.isEmpty()) {
            return fail(2, "Missing message");
        }
        ObjectNode thread;
        if ("0".equals(request.param("id_thread"))) {
            String sujet = request.param("sujet");
            if (sujet == null || sujet.isEmpty()) {
                return fail(3, "Missing subject");
            }
            thread = threads(app).addObject()
                    .put("id_thread", String.valueOf(++lastId))
                    .put("subject", sujet)
                    .put("status", "new")
                    .put("id_user", String.valueOf(request.param("id_user")));
            thread.putArray("messages");
        } else {
            thread = thread(app, request.param("id_thread"));
            if (thread == null) {
                return fail(1, "Thread not found");
            }
            thread.put("status", "en-cours");
        }
        String idMessage = String.valueOf(++lastId);
        ObjectNode stored = ((ArrayNode) thread.path("messages")).addObject()
                .put("id_message", idMessage)
                .put("message", message)
                .put("date", LocalDateTime.now().format(DATE))
                .put("id_user", String.valueOf(request.param("id_user")))
                .put("id_personne", "0");
        String uploaded = "";
        if (file != null && file.data.length > 0) {
            String name = ATTACHMENTS + idMessage + extension(file);
            attachments.put(name, file.data);
            stored.put("attachement", name);
            uploaded = attachmentUrl(name);
        }
        return ok(mapper.createObjectNode().put("stat", "ok").put("status", "created")
                .put("id_thread", thread.path("id_thread").asText()).put("id_message", idMessage)
                .put("uploaded_attachment", uploaded));
    }

    private synchronized BackOfficeServer.Reply attachment(BackOfficeServer.Request request) {
        byte[] data = attachments.get(request.path);
        if (data == null) {
            return BackOfficeServer.notFound();
        }
        String type = URLConnection.guessContentTypeFromName(request.path);
        return new BackOfficeServer.Reply(200, type != null ? type : "application/octet-stream", data);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** The app whose api_key was sent, if api_sig is md5(its secret + key + method); else null. */
    private JsonNode signedApp(BackOfficeServer.Request request) {
        for (JsonNode app : server.appsById.values()) {
            String key = app.path("api_key").asText();
            if (key.equals(request.param("api_key"))) {
                String sig = BackOfficeServer.md5Hex(app.path("api_secret").asText() + key + request.param("method"));
                return sig.equalsIgnoreCase(String.valueOf(request.param("api_sig"))) ? app : null;
            }
        }
        return null;
    }

    private ArrayNode threads(JsonNode app) {
        String id = app.path("id").asText();
        if (!threadsByApp.has(id)) {
            threadsByApp.putArray(id);
        }
        return (ArrayNode) threadsByApp.get(id);
    }

    private ObjectNode thread(JsonNode app, String idThread) {
        for (JsonNode thread : threads(app)) {
            if (thread.path("id_thread").asText().equals(idThread)) {
                return (ObjectNode) thread;
            }
        }
        return null;
    }

    private static String lastDate(JsonNode thread) {
        String last = "";
        for (JsonNode message : thread.path("messages")) {
            if (message.path("date").asText().compareTo(last) > 0) {
                last = message.path("date").asText();
            }
        }
        return last;
    }

    /** Stored uploads are paths under this server; seeded attachments are names in files/. */
    private String attachmentUrl(String stored) {
        return server.baseUrl() + (stored.startsWith("/") ? stored : "/files/" + stored);
    }

    private static String extension(Part file) {
        int dot = file.filename.lastIndexOf('.');
        return dot >= 0 ? file.filename.substring(dot) : ".bin";
    }

    private BackOfficeServer.Reply ok(JsonNode json) {
        try {
            return new BackOfficeServer.Reply(200, "application/json; charset=utf-8", mapper.writeValueAsBytes(json));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private BackOfficeServer.Reply fail(int code, String msg) {
        ObjectNode json = mapper.createObjectNode().put("stat", "fail");
        json.putObject("err").put("code", code).put("msg", msg);
        return ok(json);
    }

    // ---- multipart/form-data ---------------------------------------------------------------

    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length;
            if (headStart + 2 > body.length || (body[headStart] == '-' && body[headStart + 1] == '-')) {
                break;
            }
            int dataStart = indexOf(body, headEnd, headStart);
            int next = dataStart < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (next < 0) {
                break;
            }
            String head = new String(body, headStart, dataStart - headStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = headerParam(head, "name");
            part.filename = headerParam(head, "filename");
            part.data = Arrays.copyOfRange(body, dataStart + headEnd.length, next);
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }

    private static String headerParam(String head, String param) {
        Matcher m = Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] sought, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - sought.length; i++) {
            for (int j = 0; j < sought.length; j++) {
                if (data[i + j] != sought[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
