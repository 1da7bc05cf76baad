/*
 * Stand-in for the commerce stats and traffic stats APIs of the maker's servers (part of the
 * back-office server stand-in, for local runs and tests). Every figure is computed, for the asked
 * period, from the daily records (orders, visits, launches, downloads) of each app in stats.json.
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
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Commerce stats ({@code /commerceapi/v1/stats/<webzineId>/stats/?start=&end=}) and traffic
 * aggregates ({@code /statsapi/agregates/<page_views|launchs|unique_launchs|downloads>/?webzine_id=
 * &starting_at=&ending_at=}, {@code /statsapi/agregates/downloads_global/?webzine_id=}), authenticated
 * by the app's API-KEY / API-SECRET headers. Dates are yyyy-MM-dd, both ends included.
 */
public final class StatsApi {

    /** Products listed in top_sales. */
    static final int TOP_SALES = 5;

    private final BackOfficeServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<String> channels = new ArrayList<>();
    private final Map<String, Integer> dayFields = new HashMap<>();
    private final Map<String, Integer> orderFields = new HashMap<>();
    private final Map<String, JsonNode> statsByApp = new HashMap<>();

    /**
     * Reads stats.json: {"channels": [...], "day_fields": [...], "order_fields": [...], "apps":
     * {"<webzineId>": {"products": [...], "first_day": "yyyy-MM-dd", "days": [[one value per day
     * field], ...]}}}: one array a day from first_day on; its "orders" field lists the day's orders,
     * each an array of the order fields (product index, quantity, channel index).
     */
    public StatsApi(BackOfficeServer server) throws IOException {
        this.server = server;
        JsonNode data = mapper.readTree(server.dataDir.resolve("stats.json").toFile());
        data.path("channels").forEach(c -> channels.add(c.asText()));
        index(data.path("day_fields"), dayFields);
        index(data.path("order_fields"), orderFields);
        for (Iterator<Map.Entry<String, JsonNode>> it = data.path("apps").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> app = it.next();
            statsByApp.put(app.getKey(), app.getValue());
        }
        server.paths.put("/commerceapi/v1/stats/", this::commerceStats);
        server.paths.put("/statsapi/agregates/", this::aggregate);
    }

    private static void index(JsonNode names, Map<String, Integer> into) {
        for (int i = 0; i < names.size(); i++) {
            into.put(names.get(i).asText(), i);
        }
    }

    // ---- commerce --------------------------------------------------------------------------

    /** Figures of a period, summed from the daily records. */
    private final class Totals {
        int visitors, carts, checkouts, orders;
        long cents;
        final int[] ordersByChannel = new int[channels.size()];
        final Map<Integer, Integer> unitsByProduct = new HashMap<>();

        Totals(String webzineId, LocalDate from, LocalDate to) {
            JsonNode app = statsByApp.get(webzineId);
            for (JsonNode day : days(webzineId, from, to)) {
                visitors += field(day, "visitors");
                carts += field(day, "carts");
                checkouts += field(day, "checkouts");
                for (JsonNode order : day.get(dayFields.get("orders"))) {
                    int product = order.get(orderFields.get("product")).asInt();
                    int quantity = order.get(orderFields.get("quantity")).asInt();
                    orders++;
                    cents += quantity * Math.round(app.path("products").get(product).path("price").asDouble() * 100);
                    ordersByChannel[order.get(orderFields.get("channel")).asInt()]++;
                    unitsByProduct.merge(product, quantity, Integer::sum);
                }
            }
        }

        long averageCents() {
            return orders == 0 ? 0 : Math.round((double) cents / orders);
        }
    }

    /** The commerce stats of an app for start..end, with evolutions against the period before. */
    private Reply commerceStats(Request request) {
        String[] parts = request.path.substring("/commerceapi/v1/stats/".length()).split("/");
        if (parts.length != 2 || !parts[1].equals("stats")) {
            return BackOfficeServer.notFound();
        }
        String webzineId = parts[0];
        Reply denied = server.checkKeys(request, webzineId);
        if (denied != null) {
            return denied;
        }
        LocalDate[] period = period(request.param("start"), request.param("end"));
        if (period == null) {
            return error(400, "start and end must be yyyy-MM-dd dates, start not after end");
        }
        long length = ChronoUnit.DAYS.between(period[0], period[1]) + 1;
        Totals now = new Totals(webzineId, period[0], period[1]);
        Totals before = new Totals(webzineId, period[0].minusDays(length), period[0].minusDays(1));

        ObjectNode body = mapper.createObjectNode();
        ObjectNode sales = body.putObject("sales");
        sales.set("count", value(now.orders, before.orders));
        sales.set("average", money(now.averageCents(), before.averageCents()));
        sales.set("total", money(now.cents, before.cents));
        ObjectNode byChannels = sales.putObject("by_channels");
        for (int c = 0; c < channels.size(); c++) {
            byChannels.set(channels.get(c), value(now.ordersByChannel[c], before.ordersByChannel[c]));
        }
        body.set("abandoned_checkouts", value(now.checkouts - now.orders, before.checkouts - before.orders));

        ObjectNode rates = body.putObject("conversion_rates");
        rates.set("bags_with_items", value(now.carts, before.carts));
        rates.set("started_checkouts", value(now.checkouts, before.checkouts));
        rates.set("completed_purchases", value(now.orders, before.orders));
        rates.set("conversion_cart", value(now.carts, before.carts));
        rates.set("conversion_cart_percent", percent(now.carts, now.visitors));
        rates.set("conversion_checkout", value(now.checkouts, before.checkouts));
        rates.set("conversion_checkout_percent", percent(now.checkouts, now.visitors));
        rates.set("conversion_purchased", value(now.orders, before.orders));
        rates.set("conversion_purchased_percent", percent(now.orders, now.visitors));

        ArrayNode top = body.putArray("top_sales");
        List<Map.Entry<Integer, Integer>> sold = new ArrayList<>(now.unitsByProduct.entrySet());
        sold.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey() - b.getKey() : b.getValue() - a.getValue());
        for (Map.Entry<Integer, Integer> entry : sold.subList(0, Math.min(TOP_SALES, sold.size()))) {
            JsonNode product = statsByApp.get(webzineId).path("products").get(entry.getKey());
            ObjectNode item = top.addObject();
            item.put("id", product.path("id").asText());
            item.put("title", product.path("title").asText());
            item.put("count", entry.getValue());
            ObjectNode square = item.putObject("thumbnail").putObject("square");
            for (Iterator<Map.Entry<String, JsonNode>> it = product.path("images").fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> image = it.next();
                square.put(image.getKey(), server.baseUrl() + "/files/" + image.getValue().asText());
            }
        }
        return json(200, body);
    }

    private ObjectNode value(long now, long before) {
        ObjectNode v = mapper.createObjectNode();
        v.put("value", now);
        v.put("evolution", before == 0 ? 0 : Math.round((now - before) * 100.0 / before));
        return v;
    }

    private ObjectNode money(long nowCents, long beforeCents) {
        ObjectNode v = value(nowCents, beforeCents);
        v.put("value", nowCents / 100.0);
        return v;
    }

    private ObjectNode percent(int part, int whole) {
        ObjectNode v = mapper.createObjectNode();
        v.put("value", whole == 0 ? 0 : part * 100.0 / whole);
        return v;
    }

    // ---- traffic ---------------------------------------------------------------------------

    /**
     * A daily chart (results + total_counter) for starting_at..ending_at, downloads with one row a
     * day per platform; or the all-time downloads up to today. Every platform is counted, whatever
     * the platform parameter.
     */
    private Reply aggregate(Request request) {
        String chart = request.path.substring("/statsapi/agregates/".length()).replaceAll("/$", "");
        String webzineId = String.valueOf(request.param("webzine_id"));
        String field;
        switch (chart) {
            case "page_views": field = "page_views"; break;
            case "launchs": field = "launches"; break;
            case "unique_launchs": field = "unique_launches"; break;
            case "downloads": case "downloads_global": field = null; break;
            default: return BackOfficeServer.notFound();
        }
        Reply denied = server.checkKeys(request, webzineId);
        if (denied != null) {
            return denied;
        }
        ObjectNode body = mapper.createObjectNode();
        if (chart.equals("downloads_global")) {
            int total = 0;
            for (JsonNode day : days(webzineId, LocalDate.MIN, LocalDate.now())) {
                total += field(day, "downloads_android") + field(day, "downloads_iphone");
            }
            body.put("total_counter", total);
            return json(200, body);
        }
        LocalDate[] period = period(request.param("starting_at"), request.param("ending_at"));
        if (period == null) {
            return error(400, "starting_at and ending_at must be yyyy-MM-dd dates, starting_at not after ending_at");
        }
        ArrayNode results = body.putArray("results");
        int total = 0;
        LocalDate date = period[0].isBefore(firstDay(webzineId)) ? firstDay(webzineId) : period[0];
        for (JsonNode day : days(webzineId, period[0], period[1])) {
            if (field == null) {
                total += row(results, date, "android", field(day, "downloads_android"));
                total += row(results, date, "iphone", field(day, "downloads_iphone"));
            } else {
                total += row(results, date, null, field(day, field));
            }
            date = date.plusDays(1);
        }
        body.put("total_counter", total);
        return json(200, body);
    }

    private static int row(ArrayNode results, LocalDate date, String platform, int counter) {
        ObjectNode row = results.addObject();
        row.put("collected_at", date.toString());
        if (platform != null) {
            row.put("platform", platform);
        }
        row.put("counter", counter);
        return counter;
    }

    // ---- helpers ---------------------------------------------------------------------------

    private LocalDate firstDay(String webzineId) {
        JsonNode app = statsByApp.get(webzineId);
        return app == null ? LocalDate.MAX : LocalDate.parse(app.path("first_day").asText());
    }

    /** The daily records of an app from..to (both included) that stats.json holds, in date order. */
    private List<JsonNode> days(String webzineId, LocalDate from, LocalDate to) {
        List<JsonNode> days = new ArrayList<>();
        JsonNode app = statsByApp.get(webzineId);
        if (app == null) {
            return days;
        }
        LocalDate first = firstDay(webzineId);
        long start = from.isBefore(first) ? 0 : ChronoUnit.DAYS.between(first, from);
        long end = to.isBefore(first) ? -1 : ChronoUnit.DAYS.between(first, to);
        JsonNode records = app.path("days");
        for (long i = start; i <= end && i < records.size(); i++) {
            days.add(records.get((int) i));
        }
        return days;
    }

    private int field(JsonNode day, String name) {
        return day.get(dayFields.get(name)).asInt();
    }

    /** The dates as [from, to], or null if one is missing or unparsable, or from is after to. */
    private static LocalDate[] period(String from, String to) {
        try {
            LocalDate[] period = {LocalDate.parse(String.valueOf(from)), LocalDate.parse(String.valueOf(to))};
            return period[0].isAfter(period[1]) ? null : period;
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
