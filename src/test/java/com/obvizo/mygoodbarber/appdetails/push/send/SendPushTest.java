/*
 * Robolectric tests that write a push on the send screen and walk it through message, options, an
 * optional recipient choice and preview, then send it to a stub back-office server. Each test then
 * checks what the server recorded. write opens the screen from log-in. navbar, tap and settle
 * drive it, and title and assertShows read it. history and top query the server's push list
 * directly over HTTP. When a dialog is showing, screen reads and taps go to that dialog through
 * root. The server is started before each test and stopped after it, and one test stops and
 * restarts it itself to cause a send error.
 */
package com.obvizo.mygoodbarber.appdetails.push.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.mygoodbarber.appdetails.push.send.activities.SendPushActivity;
import com.obvizo.mygoodbarber.appdetails.push.send.views.options.UserListFilterSelectorView;
import com.obvizo.mygoodbarber.appdetails.root.AppDetailsActivity;
import com.obvizo.mygoodbarber.appdetails.root.views.AppDetailsTabLayout;
import com.obvizo.mygoodbarber.common.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendPushTest {

    /**
     * Expected start of the links stored with pushes of the first account's app.
     */
    private static final String BAKERY = "http://127.0.0.1:" + BackOfficeServer.PORT + "/apps/bakeryco";

    private BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        server = BackOfficeServer.start(BackOfficeServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in, opens the first app of the grid, its push tab, then the write button. */
    private static SendPushActivity write(String email, String password, String message) {
        Activity grid = AppDriver.logIn(email, password);
        // Lets the grid lay out its items before the first one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        GridView apps = grid.findViewById(R.id.webzine_gridview);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        AppDetailsActivity details = (AppDetailsActivity) AppDriver.follow(grid);
        ((AppDetailsTabLayout) details.findViewById(R.id.tabs)).getTabAt(1).select();
        AppDriver.follow(details);
        // On the push tab, the right navbar button opens the writing screen.
        details.findViewById(R.id.navbar_button_right).performClick();
        SendPushActivity send = (SendPushActivity) AppDriver.follow(details);
        ((EditText) send.findViewById(R.id.push_message_edit_text)).setText(message);
        return send;
    }

    /** Runs the main looper, its clock included, for about a second. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            // idleFor moves the paused looper clock on by 100 ms so delayed posts run; the short
            // real sleep gives other threads time to post results. Ten rounds make about a second
            // of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void navbar(Activity send, int button) {
        // Every navbar step is followed by settle, so the next screen or request has time to show.
        send.findViewById(button).performClick();
        settle();
    }

    private static String title(Activity send) {
        return ((TextView) send.findViewById(R.id.navbar_title_text)).getText().toString();
    }

    private static View find(View view, String text) {
        // Depth-first search for the first visible TextView whose whole text equals text. A hidden
        // view hides its whole subtree, and buttons match too, being TextViews.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text once it shows on the screen or the dialog (on the view that handles the tap). */
    private static void tap(Activity send, String text) {
        // Polled first because the text may appear only after a request or a dialog shows; the
        // second find returns the same view.
        AppDriver.waitFor(() -> find(root(send), text) != null);
        View view = find(root(send), text);
        // Climbs to the nearest ancestor with a click listener, e.g. the row around a label; such
        // an ancestor is assumed to exist.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View root(Activity send) {
        // The latest dialog counts only while it is showing; otherwise the activity's window is
        // read.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : send.getWindow().getDecorView();
    }

    /** The visible texts of the screen, or of the dialog shown over it, one a line. */
    private static String shown(View view) {
        // Depth-first text dump: a hidden view gives nothing for its subtree, empty texts are
        // skipped, and each other TextView adds its text and a newline.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void assertShows(Activity send, String... lines) {
        String screen = shown(root(send));
        // The lines must appear one after another. Joined and ended with newlines, "Send to", "26"
        // matches only when 26 is the very next visible text. The start is not anchored, so the
        // first line may be the tail of a longer text.
        assertTrue(screen, screen.contains(String.join("\n", lines) + "\n"));
    }

    private static void waitForToast(int message, Activity send) {
        // Compares with the latest toast; the reset keeps the next wait from passing on this same
        // toast.
        AppDriver.waitFor(() -> send.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static void sendAndWaitForClose(SendPushActivity send) {
        send.findViewById(R.id.navbar_button_right).performClick();
        // Each poll moves the looper on 100 ms; the screen finishing is the sign that the send
        // went through.
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return send.isFinishing();
        });
    }

    private static int items(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Page 1 of the app's push history as the server lists it. */
    private static List<JsonNode> history(String webzineId) throws IOException {
        // Asks the list endpoint as the app would, with key app<id>-key and secret app<id>-secret,
        // the form the stub data uses.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackOfficeServer.PORT
                + "/pushapi/list/?webzine_id=" + webzineId).openConnection();
        connection.setRequestProperty("API-KEY", "app" + webzineId + "-key");
        connection.setRequestProperty("API-SECRET", "app" + webzineId + "-secret");
        List<JsonNode> pushes = new ArrayList<>();
        // path never gives null, so a missing result or notifications field yields an empty list.
        new ObjectMapper().readTree(connection.getInputStream()).path("result").path("notifications").forEach(pushes::add);
        return pushes;
    }

    /** The push at the top of the history. */
    private static JsonNode top(String webzineId) throws IOException {
        // The newest push is first, so this is the one just sent; an empty history throws.
        return history(webzineId).get(0);
    }

    private static String push(JsonNode push) {
        // Summary as "message | first status | android, ios counts | link | section_id". A missing
        // field reads as an empty string and a JSON null as "null", as in the expected "|  | null"
        // of a push with neither.
        return push.path("message").asText() + " | " + push.path("status").get(0).asText() + " | "
                + push.path("android_devices_notified").asInt() + " android, " + push.path("ios_devices_notified").asInt()
                + " ios | " + push.path("link").asText() + " | " + push.path("section_id").asText();
    }

    @Test
    public void aPushToAllUsersOpeningTheAppNowIsSentAndClosesTheScreen() throws IOException {
        SendPushActivity send = write("ana.diaz@shop.example", "ana-pass-1", "Warm croissants until 11am");
        // Message to options; waiting for "26" waits for the recipient count the options load.
        navbar(send, R.id.navbar_button_right);
        assertEquals("OPTIONS", title(send));
        AppDriver.waitFor(() -> find(root(send), "26") != null);

        navbar(send, R.id.navbar_button_right);
        assertEquals("PREVIEW", title(send));
        assertShows(send, "Bakery & Co", "Warm croissants until 11am", "Send to", "26", "customers", "Action", "Open the app",
                "Date of dispatch", "Send now");

        sendAndWaitForClose(send);
        // 17 android plus 9 ios devices make the 26 shown; Open the app sends no link and a null
        // section.
        assertEquals("Warm croissants until 11am | Done | 17 android, 9 ios |  | null", push(top("4201")));
    }

    @Test
    public void theActionDialogShownWhenTheScreenIsRecreatedComesBack() {
        SendPushActivity send = write("ana.diaz@shop.example", "ana-pass-1", "Warm croissants until 11am");
        navbar(send, R.id.navbar_button_right);
        // Opens the action dialog, which must come back after the activity is recreated.
        tap(send, "Open the app");

        Activity recreated = AppDriver.recreate(send);
        settle();
        assertShows(recreated, "Action", "Open the app", "Open an external link");
    }

    @Test
    public void chosenUsersGetAScheduledPushOpeningAProductOfASection() throws IOException {
        SendPushActivity send = write("ana.diaz@shop.example", "ana-pass-1", "Rye bread is back tomorrow");
        navbar(send, R.id.navbar_button_right);
        // Back, then forward again, checks that the left button returns to the message step.
        navbar(send, R.id.navbar_button_left);
        assertEquals("NEW NOTIFICATION", title(send));
        navbar(send, R.id.navbar_button_right);

        // The recipient list shows 20 users at first and loads more on scrolling, up to 26.
        tap(send, "Selected users");
        assertEquals("SEND TO", title(send));
        RecyclerView users = send.findViewById(R.id.select_recipients_recycler_view);
        assertEquals(20, items(users));
        assertShows(send, "Your users", "Select all", "Send to 26 users");
        AppDriver.waitFor(() -> {
            users.scrollBy(0, 5000);
            shadowOf(Looper.getMainLooper()).idle();
            return items(users) == 26;
        });
        ((UserListFilterSelectorView) send.findViewById(R.id.filter_spinner_view)).getFiltersSpinner().setSelection(1);
        AppDriver.waitFor(() -> items(users) == 14);
        users.scrollToPosition(0);
        settle();
        assertShows(send, "Your customers", "Select all", "Send to 14 users", "Lucas Bernard", "Emma Petit", "Chloe Richard");
        // Tapping a user selects it, and the button counts selections.
        tap(send, "Emma Petit");
        assertShows(send, "Send to 1 users");

        // On the recipient screen the right button opens search; "ROUS" finds a user whose name
        // differs in case, and selecting that user makes 2.
        navbar(send, R.id.navbar_button_right);
        EditText search = send.findViewById(R.id.search_bar_edit);
        search.setText("ROUS");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap(send, "Tom Rousseau");
        assertShows(send, "Send to 2 users", "Results for \"ROUS\"", "Tom Rousseau");
        // The send-to button goes back to options, where the recipient count is now 2.
        tap(send, "Send to 2 users");
        assertEquals("OPTIONS", title(send));
        assertShows(send, "All users", "2", "Selected users");

        tap(send, "Open the app");
        // The dialog lists the fixed choices, then one entry per section of the app.
        assertEquals("Action\nOpen the app\nOpen an external link\nOpen a section\nOur breads\nCakes & pastries\nOur story\nShop\nSeasonal\nCall us\n",
                shown(root(send)));
        tap(send, "Our breads");
        // A chosen section defaults to Whole section; tapping that row opens the product list.
        tap(send, "Whole section");
        assertShows(send, "Select a product", "Whole section", "Sourdough loaf", "Rye and walnut bread", "Baguette tradition");
        tap(send, "Rye and walnut bread");

        // Scheduled for tomorrow at 9:30 local time, through the date dialog and then the time
        // dialog; updateDate counts months from 0.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        tap(send, "Schedule");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The expected text comes from the app's own formatter, so it matches whatever the locale.
        String when = DateUtils.getFormatedDate(new GregorianCalendar(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth(), 9, 30), send);
        assertShows(send, "Action", "Our breads", "Rye and walnut bread", "Date of dispatch", "Send now", when, "Schedule");

        navbar(send, R.id.navbar_button_right);
        assertShows(send, "Rye bread is back tomorrow", "Send to", "2", "customers", "Action", "Our breads", "Rye and walnut bread",
                "Date of dispatch", "Schedule", when + "   (local time)");

        sendAndWaitForClose(send);
        JsonNode scheduled = top("4201");
        // Both chosen users are counted on iOS; the link is the product's URL under the app, and
        // the section id is the chosen section's.
        assertEquals("Rye bread is back tomorrow | Scheduled | 0 android, 2 ios | " + BAKERY + "/products/rye-and-walnut-bread | 1001",
                push(scheduled));
        // The server stores the local 9:30 in UTC, e.g. at UTC+1 it reads 08:30:00Z.
        assertEquals(tomorrow.atTime(9, 30).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")), scheduled.path("will_be_sent_at").asText());
    }

    @Test
    public void anEmptyMessageALinkThatIsNotAUrlAndAServerErrorAreRefusedWithTheirMessages() throws IOException {
        SendPushActivity send = write("ana.diaz@shop.example", "ana-pass-1", "");
        // An empty message and a blank one are both refused with a toast, and the screen stays on
        // the message step.
        for (String empty : new String[]{"", " "}) {
            ((EditText) send.findViewById(R.id.push_message_edit_text)).setText(empty);
            navbar(send, R.id.navbar_button_right);
            waitForToast(R.string.toast_fill_push, send);
            assertEquals("NEW NOTIFICATION", title(send));
        }
        ((EditText) send.findViewById(R.id.push_message_edit_text)).setText("Cakes for your weekend");
        navbar(send, R.id.navbar_button_right);

        tap(send, "Open the app");
        tap(send, "Open an external link");
        EditText link = send.findViewById(R.id.external_link_edit);
        assertEquals("https://", link.getText().toString());
        link.setText("bakery dot com");
        navbar(send, R.id.navbar_button_right);
        waitForToast(R.string.push_invalid_external_link_error, send);
        assertEquals("OPTIONS", title(send));

        // Reopening the action dialog from the link row and choosing a section replaces the link
        // with that section.
        tap(send, "Open an external link");
        tap(send, "Cakes & pastries");
        assertShows(send, "Cakes & pastries", "Whole section");
        navbar(send, R.id.navbar_button_right);
        assertShows(send, "Action", "Cakes & pastries", "Date of dispatch");

        // With the server down, sending shows the error toast and keeps the screen open, so the
        // same push can be retried.
        server.stop();
        navbar(send, R.id.navbar_button_right);
        waitForToast(R.string.push_error, send);
        assertFalse(send.isFinishing());

        // The field takes the new instance, so the @After hook stops this one.
        server = BackOfficeServer.start(BackOfficeServer.PORT);
        sendAndWaitForClose(send);
        assertEquals("Cakes for your weekend | Done | 17 android, 9 ios | " + BAKERY + "/shop/cakes-and-pastries | 1002",
                push(top("4201")));
    }

    @Test
    public void aFilterWithSelectAllReachesAllItsUsersAndAnAppWithoutUsersIsRefused() throws IOException {
        SendPushActivity send = write("ana.diaz@shop.example", "ana-pass-1", "Prospects: 10% off your first order");
        navbar(send, R.id.navbar_button_right);
        tap(send, "Selected users");
        ((UserListFilterSelectorView) send.findViewById(R.id.filter_spinner_view)).getFiltersSpinner().setSelection(2);
        tap(send, "Send to 12 users");
        navbar(send, R.id.navbar_button_right);
        assertShows(send, "Send to", "12", "customers");
        sendAndWaitForClose(send);
        // 8 android plus 4 ios devices make the 12 users.
        assertEquals("Prospects: 10% off your first order | Done | 8 android, 4 ios |  | null", push(top("4201")));

        // The other account's first app has no users: the preview shows 0, sending is refused with
        // a toast, and the push never reaches the server's history for app 4301.
        SendPushActivity outdoor = write("bruno.martin@store.example", "bruno-pass-2", "New camping gear in store");
        navbar(outdoor, R.id.navbar_button_right);
        navbar(outdoor, R.id.navbar_button_right);
        assertShows(outdoor, "Send to", "0", "customer");
        navbar(outdoor, R.id.navbar_button_right);
        waitForToast(R.string.push_no_customers_error, outdoor);
        assertEquals("PREVIEW", title(outdoor));
        assertTrue(history("4301").stream().noneMatch(p -> p.path("message").asText().equals("New camping gear in store")));
    }
}
