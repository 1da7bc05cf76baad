/*
 * Robolectric tests of the stats tab of an app's details screen: commerce figures, traffic
 * counters and downloads, period settings, and screens shown when requests fail or are refused.
 * Expected figures come from Sums, which adds up the stub server's stats.json over the same days,
 * so each check compares the screen with an independent sum. The details activity is kept in a
 * controller field. This lets settings pause, stop, restart and resume it around the period screen
 * the way the system would. Each test starts with an empty web cache and a new server, and fails
 * afterwards if any thread let an exception escape.
 */
package com.obvizo.mygoodbarber.appdetails.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.mygoodbarber.appdetails.root.AppDetailsActivity;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel;
import com.obvizo.mygoodbarber.appdetails.root.data.AppDetailsViewModel.AppInitializationState;
import com.obvizo.mygoodbarber.appdetails.root.views.AppDetailsTabLayout;
import com.obvizo.mygoodbarber.appdetails.stats.activities.StatsCommerceSettingsActivity;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsCommerceFragment;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsEmptyFragment;
import com.obvizo.mygoodbarber.appdetails.stats.fragments.StatsTrafficLegacyFragment;
import com.obvizo.mygoodbarber.appdetails.stats.views.StatsTabSelectableView;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceConversionFunnelLineView;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceSalesByChannelView;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceTopSellerProductView;
import com.obvizo.mygoodbarber.appdetails.stats.views.commerce.StatsCommerceTopValueView;
import com.obvizo.mygoodbarber.appdetails.stats.views.traffic.StatsLegacyMenu;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.common.utils.WebCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsTest {

    private BackOfficeServer server;
    /**
     * Controller of the details screen opened last; settle, fragment and settings act on it, so
     * open must run first.
     */
    private ActivityController<AppDetailsActivity> details;
    /**
     * Filled by the default handler from any thread, hence a concurrent list.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server on the fixed port.
        server = BackOfficeServer.start(BackOfficeServer.PORT);
        // An exception that escapes a background thread kills the app on a device.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A new install: no stats answer kept from an earlier test.
        File cache = WebCacheManager.getInstance(RuntimeEnvironment.getApplication()).getFile("any").getParentFile();
        for (File file : cache.listFiles()) {
            file.delete();
        }
    }

    @After
    public void stopServer() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // Checked after the old handler is back, so a failing check still leaves the handler
        // restored.
        assertEquals(List.of(), crashes);
    }

    // ---- what the stub server holds ---------------------------------------------------------

    /** The daily records of an app in the stub server's stats.json, summed over from..to. */
    private static final class Sums {
        /**
         * Totals over the days in range; income is kept in whole cents, so no rounding builds up
         * across orders.
         */
        int visitors, carts, checkouts, orders, pageViews, launches, unique, downloads;
        long cents;
        /**
         * Order counts by channel number 0 to 3, read from each order; the tests pair them with
         * Android, iOS, PWA-Mobile and PWA-Desktop.
         */
        final int[] ordersByChannel = new int[4];
        final Map<String, Integer> unitsByTitle = new HashMap<>();
        /**
         * Product titles in file order, used to break ties in the top-seller ranking.
         */
        final List<String> titles = new ArrayList<>();

        Sums(String app, LocalDate from, LocalDate to) throws IOException {
            // Read relative to the working directory.
            JsonNode data = new ObjectMapper().readTree(new File("stubs/server/data/stats.json"));
            List<String> fields = new ArrayList<>();
            // day_fields names the columns of each day's array, so values are found by name rather
            // than by fixed position.
            data.path("day_fields").forEach(f -> fields.add(f.asText()));
            JsonNode products = data.path("apps").path(app).path("products");
            products.forEach(p -> titles.add(p.path("title").asText()));
            // Days run one after another from first_day; date moves on once per entry, in range or
            // not.
            LocalDate date = LocalDate.parse(data.path("apps").path(app).path("first_day").asText());
            for (JsonNode day : data.path("apps").path(app).path("days")) {
                // Both bounds are inclusive: from equal to to sums that one day.
                if (!date.isBefore(from) && !date.isAfter(to)) {
                    visitors += day.get(fields.indexOf("visitors")).asInt();
                    carts += day.get(fields.indexOf("carts")).asInt();
                    checkouts += day.get(fields.indexOf("checkouts")).asInt();
                    pageViews += day.get(fields.indexOf("page_views")).asInt();
                    launches += day.get(fields.indexOf("launches")).asInt();
                    unique += day.get(fields.indexOf("unique_launches")).asInt();
                    downloads += day.get(fields.indexOf("downloads_android")).asInt() + day.get(fields.indexOf("downloads_iphone")).asInt();
                    // Each order holds a product index, a quantity and a channel. The price is
                    // rounded to cents before it is multiplied, e.g. price 2.5 and quantity 3 give
                    // 250 × 3 = 750 cents. orders counts orders, not units.
                    for (JsonNode order : day.get(fields.indexOf("orders"))) {
                        JsonNode product = products.get(order.get(0).asInt());
                        orders++;
                        cents += order.get(1).asInt() * Math.round(product.path("price").asDouble() * 100);
                        ordersByChannel[order.get(2).asInt()]++;
                        unitsByTitle.merge(product.path("title").asText(), order.get(1).asInt(), Integer::sum);
                    }
                }
                date = date.plusDays(1);
            }
        }

        String income() {
            // A plain number, e.g. 123450 cents gives "1234.5".
            return String.valueOf(cents / 100.0);
        }

        /** The income as the app's commerce infos write it (commerce.json: EUR, "#,##0.00 ¤"). */
        String incomeInEuros() {
            return euros(cents);
        }

        /** "12%" for a rise or a fall of 12 % against the period before. */
        static String evolution(int now, int before) {
            // Rounded change in percent, sign dropped; a zero earlier value gives 0%. For example,
            // 30 now against 40 before gives -25, written "25%".
            return Math.abs(before == 0 ? 0 : Math.round((now - before) * 100.0 / before)) + "%";
        }
    }

    private static String euros(long cents) {
        // Locale.US groups with commas and uses a point for decimals: 123456 cents give "1,234.56
        // €".
        return String.format(Locale.US, "%,.2f €", cents / 100.0);
    }

    private static LocalDate today() {
        return LocalDate.now();
    }

    // ---- driving the app -------------------------------------------------------------------

    /** Logs in and opens the app at {@code position} of the grid. */
    private AppDetailsActivity open(String email, String password, int position) {
        return open(AppDriver.logIn(email, password), position);
    }

    /** Opens the app at {@code position} of the grid, as the grid starts it. */
    private AppDetailsActivity open(Activity grid, int position) {
        // Lets the grid lay out its items before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        GridView apps = grid.findViewById(R.id.webzine_gridview);
        apps.performItemClick(apps.getChildAt(position), position, position);
        // The details screen is built from the started intent through a controller, kept in
        // details, so tests can drive its lifecycle.
        details = Robolectric.buildActivity(AppDetailsActivity.class, AppDriver.delivered(shadowOf(grid).getNextStartedActivity())).setup();
        settle();
        return details.get();
    }

    /** Lets the stats requests finish. */
    private void settle() {
        AppDriver.follow(details.get());
    }

    /**
     * Taps the navbar gear, lets {@code choose} act on the period settings screen, taps Done and
     * comes back to the stats with the result, as the system does (the stats screen is stopped
     * meanwhile).
     */
    private void settings(Consumer<StatsCommerceSettingsActivity> choose) {
        details.get().findViewById(R.id.navbar_button_right).performClick();
        ShadowActivity.IntentForResult request;
        // The details screen may start other activities for result; requests are skipped until the
        // one for the settings screen.
        do {
            request = shadowOf(details.get()).getNextStartedActivityForResult();
        } while (!request.intent.getComponent().getClassName().equals(StatsCommerceSettingsActivity.class.getName()));
        // Each call removes one queued start until none remain, so later reads do not see this
        // one.
        while (shadowOf(details.get()).getNextStartedActivity() != null) {
            // the same start, which this method opens itself
        }
        // Paused and stopped before the settings screen is built, as when one screen covers
        // another.
        details.pause().stop();
        ActivityController<StatsCommerceSettingsActivity> screen = Robolectric.buildActivity(StatsCommerceSettingsActivity.class, AppDriver.delivered(request.intent)).setup();
        choose.accept(screen.get());
        screen.get().findViewById(R.id.navbar_button_right).performClick();
        // Done must finish the settings screen, which sets the result read below.
        assertTrue(screen.get().isFinishing());
        // Restart, result, then resume: the result arrives before onResume, and settle then lets
        // the new requests finish.
        details.restart();
        shadowOf(details.get()).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(), AppDriver.delivered(shadowOf(screen.get()).getResultIntent()));
        details.resume();
        // Torn down only after its result code and intent have been read.
        screen.pause().stop().destroy();
        settle();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Picks a date in the date picker that the row holding {@code dateTextId} opens. */
    private static void pickDate(StatsCommerceSettingsActivity screen, int dateTextId, String tag, LocalDate date) {
        ((View) screen.findViewById(dateTextId).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's dialog fragment is found by its tag, "from" or "to".
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // The month counts from 0 in updateDate.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F fragment(Class<F> type) {
        List<Fragment> all = new ArrayList<>();
        collect(details.get().getSupportFragmentManager(), all);
        for (Fragment f : all) {
            if (type.isInstance(f) && f.getView() != null) {
                return (F) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void collect(FragmentManager fm, List<Fragment> into) {
        for (Fragment f : fm.getFragments()) {
            into.add(f);
            // Child managers are only read from fragments that are added.
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), into);
            }
        }
    }

    /** The commerce list, laid out tall enough for each of its blocks to be bound. */
    private View commerce() {
        RecyclerView list = fragment(StatsCommerceFragment.class).getView().findViewById(R.id.view_recyclerview);
        // Measured and laid out at 1080 × 6000 px, so the RecyclerView binds every block, not only
        // those one screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    private View traffic() {
        return fragment(StatsTrafficLegacyFragment.class).getView();
    }

    /**
     * Pre-order and depth-first: a match comes before its descendants, so the results follow
     * layout order.
     */
    private static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static String text(View root, Object tag) {
        // An Integer is taken as a view id, anything else as a view tag.
        TextView view = tag instanceof Integer ? root.findViewById((Integer) tag) : root.findViewWithTag(tag);
        return view.getText().toString();
    }

    /** The headline figure of the selected commerce tab. */
    private String headline() {
        // The first top-value view holds the figure of the selected tab.
        return text(find(commerce(), StatsCommerceTopValueView.class).get(0), R.id.view_text);
    }

    private void selectCommerceTab(int index) {
        // Tabs in layout order: 0 the income, 1 the average order, 2 the order count.
        find(commerce(), StatsTabSelectableView.class).get(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the traffic menu (PAGE_VIEWS, SESSIONS or UNIQUE) and waits for its figure. */
    private void selectTraffic(String button) {
        StatsLegacyMenu<?> menu = find(traffic(), StatsLegacyMenu.class).get(0);
        View container = menu.findViewWithTag(button + "_container");
        // The tap goes in as a down and an up 50 ms apart at the container's centre.
        float x = container.getLeft() + container.getWidth() / 2f;
        float y = container.getTop() + container.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waits until the total no longer reads the loading text.
        AppDriver.waitFor(() -> !text(traffic(), "totalNumber").equals(details.get().getString(R.string.stats_loading)));
    }

    /** A slow pull down on a pull-to-refresh layout, past its trigger distance. */
    private static void pullToRefresh(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves from y 10 to 400 in 100 ms steps, slow and long enough to pass the trigger. t
        // moves on inside the loop, so the UP comes 100 ms after the last move.
        for (int y : new int[]{40, 120, 250, 400}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that {@code shown} gives {@code expected}, waiting a while for an answer on its way. */
    private static void assertShows(String expected, Supplier<String> shown) {
        // Polls for up to 10 s of real time, idling the main looper each round; the last check
        // gives the usual failure message.
        long deadline = System.currentTimeMillis() + 10000;
        while (!expected.equals(shown.get()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        assertEquals(expected, shown.get());
    }

    private static String chartData(WebView view) {
        // The last HTML loaded into the chart view, which holds the chart's data points.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static String jsDate(LocalDate date) {
        // JavaScript Date months count from 0, so a March date is written with month 2, all in
        // quotes.
        return "\"new Date(" + date.getYear() + ", " + (date.getMonthValue() - 1) + ", " + date.getDayOfMonth() + ")\"";
    }

    // ---- tests -----------------------------------------------------------------------------

    @Test
    public void theStatsTabShowsTheShopsCommerceFiguresOfTheLast30Days() throws IOException {
        AppDetailsActivity screen = open("ana.diaz@shop.example", "ana-pass-1", 0);
        // The default period is the last 30 days with today, 31 days in all; the evolution
        // compares it with the 31 days before.
        LocalDate from = today().minusDays(30);
        Sums now = new Sums("4201", from, today());
        Sums before = new Sums("4201", from.minusDays(31), from.minusDays(1));

        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(screen.getString(R.string.stats_30_days), text(commerce(), R.id.view_stats_period_container));
        assertShows(now.incomeInEuros(), this::headline);
        // With commerce infos on the server, the details screen reaches SUCCESSFULY_INITIALIZED
        // and writes euros.
        assertEquals(AppInitializationState.SUCCESSFULY_INITIALIZED, ViewModelProviders.of(screen).get(AppDetailsViewModel.class).getIsAppInitialized().getValue());
        selectCommerceTab(1);
        // Average order: income over order count, rounded to cents, e.g. 10000 cents over 3 orders
        // give 3333, "33.33 €".
        assertEquals(euros(Math.round((double) now.cents / now.orders)), headline());
        selectCommerceTab(2);
        assertEquals(String.valueOf(now.orders), headline());

        String visitors = " " + screen.getString(R.string.commerce_visitors);
        // Funnel rows are carts, checkouts and orders. Each percentage of visitors is cut, not
        // rounded, e.g. 37 carts of 400 visitors give 9%.
        int[][] funnel = {{now.carts, before.carts}, {now.checkouts, before.checkouts}, {now.orders, before.orders}};
        String[] subtitles = {now.carts + visitors, now.checkouts + visitors, now.orders + " " + screen.getString(R.string.commerce_orders)};
        List<StatsCommerceConversionFunnelLineView> rows = find(commerce(), StatsCommerceConversionFunnelLineView.class);
        for (int i = 0; i < 3; i++) {
            assertEquals(subtitles[i], rows.get(i).getViewDescriptionSubtitle().getText().toString());
            assertEquals((int) (funnel[i][0] * 100.0 / now.visitors) + "%", rows.get(i).getViewAbsoulutePercentage().getText().toString());
            assertEquals(Sums.evolution(funnel[i][0], funnel[i][1]), rows.get(i).getViewEvolutionPercentage().getText().toString());
        }

        // Ranked by units sold, most first, with ties in stats.json product order; the screen
        // shows the first five.
        List<String> expectedTop = new ArrayList<>(now.unitsByTitle.keySet());
        expectedTop.sort((a, b) -> now.unitsByTitle.get(a).equals(now.unitsByTitle.get(b))
                ? now.titles.indexOf(a) - now.titles.indexOf(b) : now.unitsByTitle.get(b) - now.unitsByTitle.get(a));
        List<StatsCommerceTopSellerProductView> top = find(commerce(), StatsCommerceTopSellerProductView.class);
        assertEquals(5, top.size());
        for (int i = 0; i < top.size(); i++) {
            assertEquals(expectedTop.get(i), top.get(i).getViewProductName().getText().toString());
            assertEquals(String.valueOf(now.unitsByTitle.get(expectedTop.get(i))), top.get(i).getViewTotalSales().getText().toString());
        }
        ImageView thumbnail = top.get(0).getViewThumbnail();
        // The top product's image file is found by its 1-based product index. Matching the pixel
        // at (10, 10) shows that the served image was loaded.
        int served = BitmapFactory.decodeFile("stubs/server/data/files/product4201-" + (now.titles.indexOf(expectedTop.get(0)) + 1) + "-150.png").getPixel(10, 10);
        AppDriver.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(10, 10) == served);

        // The pie chart's HTML has one entry per channel, with the count written as a double, e.g.
        // "cpt":3.0.
        String pie = chartData(find(find(commerce(), StatsCommerceSalesByChannelView.class).get(0), WebView.class).get(0));
        String[] channels = {"Android", "iOS", "PWA-Mobile", "PWA-Desktop"};
        for (int c = 0; c < 4; c++) {
            assertTrue(pie, pie.contains("{\"" + channels[c] + "\":\"\",\"cpt\":" + (double) now.ordersByChannel[c] + "}"));
        }
    }

    @Test
    public void theTrafficPageShowsEachCounterAndTheDownloads() throws IOException {
        AppDetailsActivity screen = open("bruno.martin@store.example", "bruno-pass-2", 0);
        Sums now = new Sums("4301", today().minusDays(30), today());
        // Today alone: the last point of each chart.
        Sums lastDay = new Sums("4301", today(), today());
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle();
        WebView top = traffic().findViewWithTag("topWebView");
        // Fires the page-loaded callbacks, which Robolectric's WebView does not run by itself.
        shadowOf(top).performSuccessfulPageLoadClientCallbacks();

        assertShows(String.valueOf(now.pageViews), () -> text(traffic(), "totalNumber"));
        assertEquals(screen.getString(R.string.stats_total_subt_pageviews), text(traffic(), "totalSubt"));
        assertTrue(chartData(top).contains("{\"cpt1\":" + lastDay.pageViews + ",\"date\":" + jsDate(today()) + "}"));
        selectTraffic("SESSIONS");
        assertEquals(String.valueOf(now.launches), text(traffic(), "totalNumber"));
        assertTrue(chartData(top).contains("{\"cpt1\":" + lastDay.launches + ",\"date\":" + jsDate(today()) + "}"));
        selectTraffic("UNIQUE");
        assertEquals(String.valueOf(now.unique), text(traffic(), "totalNumber"));

        assertShows(String.valueOf(now.downloads), () -> text(traffic(), "botTotalNumber"));
        // Daily average over 30 days, rounded, e.g. 95 downloads give 3.
        assertEquals(String.valueOf(Math.round(now.downloads / 30f)), text(traffic(), "footerLeftText"));
        // LocalDate.MIN as the start sums every day: the all-time total.
        assertEquals(String.valueOf(new Sums("4301", LocalDate.MIN, today()).downloads), text(traffic(), "footerRightText"));
        assertTrue(chartData(traffic().findViewWithTag("bottomWebView")).contains("{\"cpt1\":" + lastDay.downloads + ",\"date\":" + jsDate(today()) + "}"));
    }

    @Test
    public void thePeriodSettingsChangeTheFiguresToAPresetThenToACustomRange() throws IOException {
        AppDetailsActivity screen = open("ana.diaz@shop.example", "ana-pass-1", 0);

        // Previous month means the whole calendar month before today's month.
        settings(s -> tap(s, R.id.stats_settings_previous_month));
        LocalDate firstOfMonth = today().withDayOfMonth(1);
        Sums lastMonth = new Sums("4201", firstOfMonth.minusMonths(1), firstOfMonth.minusDays(1));
        assertEquals(screen.getString(R.string.stats_last_month), text(commerce(), R.id.view_stats_period_container));
        assertShows(lastMonth.incomeInEuros(), this::headline);
        assertShows(String.valueOf(lastMonth.pageViews), () -> text(traffic(), "totalNumber"));
        assertShows(String.valueOf(lastMonth.downloads), () -> text(traffic(), "botTotalNumber"));
        // The daily average divides by the days of that month, the day number of its last day,
        // e.g. 31.
        assertEquals(String.valueOf(Math.round(lastMonth.downloads / (float) firstOfMonth.minusDays(1).getDayOfMonth())), text(traffic(), "footerLeftText"));

        // Custom tapped twice with no dates picked: Done keeps the period chosen before.
        settings(s -> {
            tap(s, R.id.stats_settings_custom);
            tap(s, R.id.stats_settings_custom);
        });
        assertEquals(screen.getString(R.string.stats_last_month), text(commerce(), R.id.view_stats_period_container));
        assertShows(lastMonth.incomeInEuros(), this::headline);

        LocalDate from = today().minusMonths(20).withDayOfMonth(10);
        // 42 days with both ends (from plus 41), which is why the average below divides by 42.
        LocalDate to = from.plusDays(41);
        settings(s -> {
            tap(s, R.id.stats_settings_custom);
            pickDate(s, R.id.from_date_text, "from", from);
            pickDate(s, R.id.to_date_text, "to", to);
        });
        Sums custom = new Sums("4201", from, to);
        // The label puts both dates, written by the app's short-date helper, into the
        // custom-period string.
        String label = screen.getString(R.string.commerce_stats_period_custom_label)
                .replace("[DATE_FROM]", UiUtils.toLocalShortDate(new GregorianCalendar(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth()), screen))
                .replace("[DATE_TO]", UiUtils.toLocalShortDate(new GregorianCalendar(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth()), screen));
        assertEquals(label, text(commerce(), R.id.view_stats_period_container));
        assertShows(custom.incomeInEuros(), this::headline);
        assertShows(String.valueOf(custom.pageViews), () -> text(traffic(), "totalNumber"));
        assertShows(String.valueOf(Math.round(custom.downloads / 42f)), () -> text(traffic(), "footerLeftText"));
    }

    @Test
    public void eachPresetPeriodAsksForItsDates() throws IOException {
        open("ana.diaz@shop.example", "ana-pass-1", 0);
        LocalDate today = today();
        // Weeks start on Sunday; on a Sunday the current week is today alone.
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        // Each row holds the button id and the first and last day of the range asked for. The last
        // 7 and last 30 days both include today.
        Object[][] presets = {
                {R.id.stats_settings_current_week, sunday, today},
                {R.id.stats_settings_previous_week, sunday.minusWeeks(1), sunday.minusDays(1)},
                {R.id.stats_settings_last_7days, today.minusDays(7), today},
                {R.id.stats_settings_current_month, today.withDayOfMonth(1), today},
                {R.id.stats_settings_last_30days, today.minusDays(30), today},
                {R.id.stats_settings_current_year, today.withDayOfYear(1), today},
                {R.id.stats_settings_previous_year, today.minusYears(1).withDayOfYear(1), today.withDayOfYear(1).minusDays(1)},
        };
        for (Object[] preset : presets) {
            // Each preset goes through the whole settings round trip before its figures are
            // checked.
            settings(s -> tap(s, (Integer) preset[0]));
            Sums sums = new Sums("4201", (LocalDate) preset[1], (LocalDate) preset[2]);
            assertShows(sums.incomeInEuros(), this::headline);
            assertShows(String.valueOf(sums.pageViews), () -> text(traffic(), "totalNumber"));
        }
    }

    @Test
    public void anAppWithoutStatsShowsTheEmptyScreen() {
        AppDetailsActivity screen = open("ana.diaz@shop.example", "ana-pass-1", 1);
        ((AppDetailsTabLayout) screen.findViewById(R.id.tabs)).getTabAt(0).select();
        settle();

        View empty = fragment(StatsEmptyFragment.class).getView();
        assertEquals(screen.getString(R.string.no_stats_available), find(empty, TextView.class).get(0).getText().toString());
        // The pager holds only the empty page, with no traffic page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The server has no commerce infos for this app: the details stay initialising and write
        // prices as plain numbers.
        AppDetailsViewModel viewModel = ViewModelProviders.of(screen).get(AppDetailsViewModel.class);
        assertEquals(AppInitializationState.INITIALIZING, viewModel.getIsAppInitialized().getValue());
        assertEquals("12.5", viewModel.getValueWithCurrency(12.5));
    }

    @Test
    public void aFailedRequestShowsTheLastFiguresKeptOrNoneAndAPullToRefreshShowsThemOnceTheServerIsBack() throws IOException {
        Activity grid = AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1");
        // Logged in first, so the grid exists, then every stats request fails.
        server.stop();
        open(grid, 0);

        // Nothing kept yet: an empty headline, a zero total, and placeholders instead of charts.
        assertEquals("", headline());
        assertEquals("0", text(traffic(), "totalNumber"));
        assertEquals(View.VISIBLE, traffic().findViewWithTag("notopWebView").getVisibility());
        assertEquals(View.GONE, traffic().findViewWithTag("webBotContainer").getVisibility());
        assertEquals(View.VISIBLE, traffic().findViewWithTag("nobottomWebView").getVisibility());

        server = BackOfficeServer.start(BackOfficeServer.PORT);
        Sums now = new Sums("4201", today().minusDays(30), today());
        pullToRefresh(fragment(StatsCommerceFragment.class).getView().findViewById(R.id.view_pull_to_refresh));
        // The headline is expected as a plain number, as income() writes it.
        assertShows(now.income(), this::headline);
        pullToRefresh(traffic());
        assertShows(String.valueOf(now.pageViews), () -> text(traffic(), "totalNumber"));
        assertShows(String.valueOf(now.downloads), () -> text(traffic(), "botTotalNumber"));
        assertEquals(View.VISIBLE, traffic().findViewWithTag("webBotContainer").getVisibility());
        assertEquals(View.GONE, traffic().findViewWithTag("nobottomWebView").getVisibility());

        // Reopened with the server down, commerce shows the figures kept from the refresh, while
        // traffic shows 0.
        server.stop();
        open(grid, 0);
        assertShows(now.income(), this::headline);
        assertEquals("0", text(traffic(), "totalNumber"));
    }

    @Test
    public void statsThatTheServerRefusesShowNoFigures() throws IOException {
        Activity grid = AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1");
        // The app's secret was renewed since the log-in: the stats server answers 403.
        server.stop();
        // Copies the default data to a temp directory; Files.walk gives each directory before its
        // files.
        Path dir = Files.createTempDirectory("backoffice");
        try (Stream<Path> files = Files.walk(BackOfficeServer.DEFAULT_DATA_DIR)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = dir.resolve(BackOfficeServer.DEFAULT_DATA_DIR.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        Path data = dir.resolve("data.json");
        // Only the first app's secret changes; replace is literal, not a regex.
        Files.writeString(data, Files.readString(data).replace("\"app4201-secret\"", "\"app4201-renewed-secret\""));
        server = BackOfficeServer.start(BackOfficeServer.PORT, dir);
        open(grid, 0);

        // Refused stats leave the screen as a failed request with nothing kept would: no headline,
        // a zero total, no downloads chart.
        assertEquals("", headline());
        assertEquals("0", text(traffic(), "totalNumber"));
        assertEquals(View.GONE, traffic().findViewWithTag("webBotContainer").getVisibility());
    }
}
