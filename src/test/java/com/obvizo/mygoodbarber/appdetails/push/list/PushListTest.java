/*
 * Robolectric tests that drive the push-history tab of an app's details screen against a stub
 * back-office server, which is started before each test and stopped after it. Each test logs in
 * through AppDriver and opens an app of the grid with pushTab. It then reads the list's rows
 * through messages and the quota and history labels through text. The server field is shared by
 * every helper: restartWithRenewedAppSecrets swaps in a server built from a changed copy of the
 * data, and the @After hook stops whichever instance the field holds at the end.
 */
package com.obvizo.mygoodbarber.appdetails.push.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.mygoodbarber.appdetails.root.AppDetailsActivity;
import com.obvizo.mygoodbarber.appdetails.root.views.AppDetailsTabLayout;
import com.obvizo.mygoodbarber.common.data.model.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushListTest {

    private BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server on the fixed BackOfficeServer.PORT.
        server = BackOfficeServer.start(BackOfficeServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the app at {@code position} of the grid and selects its push tab. */
    private static AppDetailsActivity pushTab(Activity grid, int position) {
        // Runs pending main-looper work so the grid has its items before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        GridView apps = grid.findViewById(R.id.webzine_gridview);
        // The position is passed as both the item position and its id.
        apps.performItemClick(apps.getChildAt(position), position, position);
        // follow starts the activity the grid asked for and returns it; a grid click opens the
        // details screen, hence the cast.
        AppDetailsActivity details = (AppDetailsActivity) AppDriver.follow(grid);
        ((AppDetailsTabLayout) details.findViewById(R.id.tabs)).getTabAt(1).select();
        // Following the details screen again lets the push tab, at index 1, finish the work its
        // selection started.
        AppDriver.follow(details);
        return details;
    }

    /**
     * Collects the message of each Notification row, in adapter order; rows holding other items
     * are skipped, and a null adapter gives an empty list.
     */
    private static List<String> messages(ListView list) {
        List<String> messages = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Notification) {
                messages.add(((Notification) adapter.getItem(i)).getMessage());
            }
        }
        return messages;
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView on the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A slow vertical drag on the list (no fling), from y to y, then lets the screen settle. */
    private static void drag(ListView list, float... ys) {
        // All events share the down time t, and moves are stamped 100 ms apart so the drag is
        // slow.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        // A last move at the final y, then an UP 500 ms later, means the list sees no movement
        // just before release. For example, 3 ys give moves at t+100 and t+200, a repeat at t+300
        // and the UP at t+800.
        long end = t + 100 * ys.length;
        list.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, x, ys[ys.length - 1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, end + 500, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        // Lets the list handle the scroll and any load it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Restarts the server with other secrets for every app, as if they had been renewed since log-in. */
    private void restartWithRenewedAppSecrets() throws IOException {
        // Stopped first because the new server takes the same port.
        server.stop();
        Path source = BackOfficeServer.DEFAULT_DATA_DIR;
        // The copy goes to a fresh temp directory, so the default data stays as it was.
        Path dir = Files.createTempDirectory("backoffice");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // Each path keeps its place relative to the source; Files.walk yields a directory
                // before its contents, so the directories exist before files are copied into them.
                Path to = dir.resolve(source.relativize(from).toString());
                if (!Files.isDirectory(from)) {
                    Files.copy(from, to);
                } else {
                    Files.createDirectories(to);
                }
            }
        }
        Path data = dir.resolve("data.json");
        // Every quoted secret of the form app<digits>-secret becomes app<digits>-renewed-secret,
        // e.g. "app4201-secret" becomes "app4201-renewed-secret". The secrets received at log-in
        // then no longer match the server's.
        Files.writeString(data, Files.readString(data).replaceAll("\"(app\\d+)-secret\"", "\"$1-renewed-secret\""));
        server = BackOfficeServer.start(BackOfficeServer.PORT, dir);
    }

    @Test
    public void aFullOfferListsItsPushesNewestFirstPageByPageRefreshesAndKeepsPageOne() throws IOException {
        // The first app of this account has more pushes than one page holds; page one shows 10.
        AppDetailsActivity details = pushTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 0);
        ListView list = details.findViewById(R.id.push_list);
        AppDriver.waitFor(() -> messages(list).size() == 10);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("Easter chocolate eggs: pre-orders open", "Fresh croissants every morning from 7am"), messages(list).subList(0, 2));
        String screen = AppDriver.describe(details);
        // describe gives the screen as text; a row shows its message, then date, time and device
        // count on the next line.
        assertTrue(screen, screen.contains("Fresh croissants every morning from 7am\n12/15/24 - 9:00 AM | 160 devices\n"));

        // Each poll drags from the bottom to the top again, until reaching the list end has loaded
        // page two and 15 rows show, the oldest last.
        AppDriver.waitFor(() -> {
            drag(list, list.getHeight() - 10, list.getHeight() / 2f, 10);
            return messages(list).size() == 15;
        });
        assertEquals("Welcome to our app!", messages(list).get(14));

        // A scheduled push added straight to the server's data for app 4201, which must appear
        // only after a refresh.
        ObjectNode push = new ObjectMapper().createObjectNode().put("message", "Gingerbread week")
                .put("will_be_sent_at", "2032-01-05T08:00:00Z").put("android_devices_notified", 0).put("ios_devices_notified", 0);
        push.putArray("status").add("Scheduled");
        server.push.addPush("4201", push);
        // Back at the top first, so the downward drag can act as a pull to refresh.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag is given in dp, so it pulls the same distance at any screen density.
        float dp = details.getResources().getDisplayMetrics().density;
        drag(list, 10 * dp, 30 * dp, 120 * dp, 130 * dp);
        // A refresh loads page one only: 10 rows again, now with the new push first.
        AppDriver.waitFor(() -> messages(list).size() == 10 && messages(list).get(0).equals("Gingerbread week"));

        // With the server down, a reopened tab can only show rows the app kept from earlier
        // answers.
        server.stop();
        // The left navbar button goes back to the grid, which follow returns.
        details.findViewById(R.id.navbar_button_left).performClick();
        ListView cached = pushTab(AppDriver.follow(details), 0).findViewById(R.id.push_list);
        assertEquals(View.VISIBLE, cached.getVisibility());
        assertEquals(messages(list), messages(cached));
    }

    @Test
    public void aLimitedOfferShowsTheListUnderItsMaximumAndTheOverQuotaScreenAtIt() {
        // An app below its monthly maximum shows its list, and the quota bar counts sent pushes
        // against that maximum.
        AppDetailsActivity outdoor = pushTab(AppDriver.logIn("bruno.martin@store.example", "bruno-pass-2"), 0);
        ListView list = outdoor.findViewById(R.id.push_list);
        AppDriver.waitFor(() -> messages(list).size() == 4);
        assertEquals("Winter sale: up to -40% on jackets", messages(list).get(0));
        assertEquals("This month: 1/500 notifications sent", text(outdoor, R.id.quota_bar));

        // The second app of the first account is at its maximum: the list is hidden, the
        // over-quota texts show, and the right navbar button, which opens the writing screen, is
        // hidden.
        AppDetailsActivity garden = pushTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 1);
        assertEquals(View.GONE, garden.findViewById(R.id.push_list).getVisibility());
        assertEquals("This month: 3/3 notifications sent", text(garden, R.id.quota_bar));
        assertEquals(garden.getString(R.string.push_over_quota), text(garden, R.id.push_history));
        assertEquals("You have sent your 3 notifications for this month. You can send new ones in 20 days.", text(garden, R.id.no_push));
        assertEquals(View.GONE, garden.findViewById(R.id.navbar_button_right).getVisibility());
    }

    @Test
    public void keysTheServerRefusesShowNoListAndCountAsQuotaReached() throws IOException {
        // Both log-ins happen before the restart, so both accounts hold the old secrets once the
        // server expects the renewed ones.
        Activity ana = AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1");
        Activity bruno = AppDriver.logIn("bruno.martin@store.example", "bruno-pass-2");
        restartWithRenewedAppSecrets();

        // For the first account's app, refused keys give the none-sent text.
        AppDetailsActivity bakery = pushTab(ana, 0);
        assertEquals(View.GONE, bakery.findViewById(R.id.push_list).getVisibility());
        assertEquals(bakery.getString(R.string.push_none_sent), text(bakery, R.id.push_history));

        // For the other account's app, refused keys give a count of 0 on the bar but the
        // over-quota text.
        AppDetailsActivity outdoor = pushTab(bruno, 0);
        assertEquals(View.GONE, outdoor.findViewById(R.id.push_list).getVisibility());
        assertEquals("This month: 0/500 notifications sent", text(outdoor, R.id.quota_bar));
        assertEquals(outdoor.getString(R.string.push_over_quota), text(outdoor, R.id.push_history));
    }
}
