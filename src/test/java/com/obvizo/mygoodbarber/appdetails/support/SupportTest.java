/*
 * Drives the app's support screens under Robolectric against a local stub back office: each test
 * logs in, opens the first app of the grid, moves to the support tab and then reads, opens,
 * answers or creates support threads. The helpers build on one another: rows lays a list out and
 * skips its header views, texts reads one text view per row from rows, open and write tap through
 * to the next screen and return what AppDriver.follow hands back, and send fills the form and
 * presses the navbar button. Setup starts the server and collects uncaught exceptions; teardown
 * waits for the AsyncTask pool to drain, stops the server and requires that nothing was collected.
 */
package com.obvizo.mygoodbarber.appdetails.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.mygoodbarber.appdetails.root.AppDetailsActivity;
import com.obvizo.mygoodbarber.appdetails.root.views.AppDetailsTabLayout;
import com.obvizo.mygoodbarber.appdetails.support.activities.SupportListMessagesActivity;
import com.obvizo.mygoodbarber.appdetails.support.activities.SupportWriteActivity;
import com.obvizo.mygoodbarber.common.data.model.SupportMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.BackOfficeServer;

/**
 * NATIVE graphics mode makes bitmaps carry real pixel data, so the picture written, uploaded and
 * downloaded in the new-thread test can be measured by width and height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTest {

    /**
     * Started before each test; some tests stop it midway to make the back office unreachable, and
     * stopServer stops it again at the end.
     */
    private BackOfficeServer server;
    /** Exceptions that escaped a background thread: each one would close the app on a device. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackOfficeServer.start(BackOfficeServer.PORT);
        // Exceptions from any thread without its own handler go into crashes, which stopServer
        // checks after each test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopServer() {
        // The cast holds because AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor; waiting
        // until no task runs and none is queued keeps a late request from hitting the stopped
        // server or crashing after the check below.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppDriver.waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
        server.stop();
        // Cleared so this test's handler does not keep adding to this test's list while the next
        // test runs.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Comparing with List.of() rather than asserting isEmpty prints every collected exception
        // in the failure message.
        assertEquals(List.of(), crashes);
    }

    /** Logs in as Ana, opens "Bakery & Co" from the grid and selects the support tab. */
    private static AppDetailsActivity supportTab() {
        return supportTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"));
    }

    /**
     * The main looper is idled first so the grid has child views before getChildAt(0) is clicked;
     * after the tab at index 3 is selected, AppDriver.follow is called once more on the details
     * screen with its result unused.
     */
    private static AppDetailsActivity supportTab(Activity grid) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView apps = grid.findViewById(R.id.webzine_gridview);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        AppDetailsActivity details = (AppDetailsActivity) AppDriver.follow(grid);
        ((AppDetailsTabLayout) details.findViewById(R.id.tabs)).getTabAt(3).select();
        AppDriver.follow(details);
        return details;
    }

    /** The rows of a list, laid out in its place on the screen (the pull header left out). */
    private static List<View> rows(ListView list) {
        // Measuring with EXACTLY specs of the list's current size and laying it out at its current
        // bounds makes the child views match the adapter's current data before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<View> rows = new ArrayList<>();
        // Starting at getHeaderViewsCount skips the pull header; getChildCount counts only the
        // rows laid out within the list's height, not every adapter item.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            TextView text = row.findViewById(id);
            // A row that is not VISIBLE gives null, so the list keeps one entry per row and its
            // indices line up with those of rows().
            texts.add(row.getVisibility() == View.VISIBLE ? text.getText().toString() : null);
        }
        return texts;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the last argument is the meta state; the event
        // is recycled after dispatch because MotionEvent.obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pulls the list down past its header and lets go, as the user does to refresh it. */
    private static void pullToRefresh(ListView list) {
        float x = list.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, 10);
        // Coordinates are relative to the list: the finger goes down at y 10 and moves to 600 then
        // 620, a drag of 610 pixels, before lifting at the same point.
        touch(list, MotionEvent.ACTION_MOVE, x, 600);
        touch(list, MotionEvent.ACTION_MOVE, x, 620);
        touch(list, MotionEvent.ACTION_UP, x, 620);
    }

    /** Taps the point of the list at x, y and lets the list handle the tap. */
    private static void tap(ListView list, float x, float y) {
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        // Runs the main-looper tasks due within the next second, so the work the list posts after
        // ACTION_UP has happened before the caller looks for its effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ListView threads(Activity details) {
        return details.findViewById(R.id.threads_list);
    }

    private static ListView messages(Activity thread) {
        return thread.findViewById(R.id.messages_list);
    }

    /** Taps the thread with the given subject and returns the screen of its messages. */
    private static SupportListMessagesActivity open(AppDetailsActivity details, String subject) {
        ListView list = threads(details);
        // indexOf gives -1 when no row has the subject, and rows(list).get(-1) then throws, so a
        // missing subject fails the test here.
        int row = texts(list, R.id.thread_title).indexOf(subject);
        View view = rows(list).get(row);
        // ListView positions count header views while indices from rows() do not, so with one
        // header row 0 is clicked as position 1.
        list.performItemClick(view, row + list.getHeaderViewsCount(), 0);
        SupportListMessagesActivity thread = (SupportListMessagesActivity) AppDriver.follow(details);
        // The adapter seen through getAdapter counts header views too, so a count above 1 means at
        // least one message has arrived.
        AppDriver.waitFor(() -> messages(thread).getAdapter() != null && messages(thread).getAdapter().getCount() > 1);
        return thread;
    }

    /** Taps the navbar's right button (write or answer) and returns the write screen. */
    private static SupportWriteActivity write(Activity screen) {
        // The same button id starts a new thread on the thread list and an answer on a thread
        // screen.
        screen.findViewById(R.id.navbar_button_right).performClick();
        return (SupportWriteActivity) AppDriver.follow(screen);
    }

    private static void send(SupportWriteActivity write, String topic, String message) {
        ((EditText) write.findViewById(R.id.support_topic)).setText(topic);
        ((EditText) write.findViewById(R.id.support_message)).setText(message);
        // The topic is set even on a reply screen where that field is gone; the right navbar
        // button submits the form.
        write.findViewById(R.id.navbar_button_right).performClick();
    }

    @Test
    public void theSupportTabShowsTheThreadsNewestFirstAndTheAnsweredOneUnread() {
        AppDetailsActivity details = supportTab();
        ListView list = threads(details);
        // The list is filled from the server in the background, so the test waits until it is
        // shown with exactly three titles.
        AppDriver.waitFor(() -> list.getVisibility() == View.VISIBLE && texts(list, R.id.thread_title).size() == 3);

        assertEquals(List.of("Payment page shows an error", "How do I change my app icon?", "Custom domain"), texts(list, R.id.thread_title));
        // Statuses are compared through string resources, so the check does not depend on the
        // wording of any language.
        assertEquals(List.of(details.getString(R.string.status_answered), details.getString(R.string.status_client_readed),
                details.getString(R.string.status_closed)), texts(list, R.id.thread_status));
        List<View> rows = rows(list);
        // Only the first row, the answered thread, shows the unread icon.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.thread_read_icon).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.thread_read_icon).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.nothing_to_report).getVisibility());
    }

    @Test
    public void aThreadShowsItsMessagesInOrderTellsTheAuthorsApartAndOpensTheAttachment() throws Exception {
        AppDetailsActivity details = supportTab();
        SupportListMessagesActivity thread = open(details, "Payment page shows an error");

        ListView list = messages(thread);
        assertEquals(List.of("Customers see an error on the payment page since this morning.",
                "Hello Ana, the payment module needed a new key. See the attached screen."), texts(list, R.id.message_view));
        List<View> rows = rows(list);
        TextView mine = rows.get(0).findViewById(R.id.info_view);
        TextView support = rows.get(1).findViewById(R.id.info_view);
        assertTrue(mine.getText().toString().startsWith("Ana Diaz - "));
        // The mask drops the vertical bits, so RIGHT|CENTER_VERTICAL becomes RIGHT; own messages
        // sit on the right, support's on the left.
        assertEquals(Gravity.RIGHT, mine.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertTrue(support.getText().toString().startsWith("Lea (Support) - "));
        assertEquals(Gravity.LEFT, support.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, rows.get(0).findViewWithTag("attachment").getVisibility());

        // A browser activity with a VIEW filter for the http scheme is registered so the
        // attachment's http link resolves to an activity when tapped.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(thread.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(thread.getPackageManager()).addIntentFilterForActivity(browser, web);
        View attachment = rows.get(1).findViewWithTag("attachment");
        // The tap point is in list coordinates: the attachment's left is used as is, its top is
        // offset by its row's top in the list, then 20 and 10 pixels inward.
        tap(list, attachment.getLeft() + 20, rows.get(1).getTop() + attachment.getTop() + 10);
        // getNextStartedActivity gives null when nothing was started, which would make the next
        // line throw a NullPointerException.
        Intent opened = shadowOf(thread).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl() + "/files/support-guide.png", opened.getDataString());

        // Read now: the thread is no longer unread once the list is refreshed.
        thread.onBackPressed();
        ListView threads = threads(details);
        // After going back, a pull refresh reloads the thread list; the wait ends only once the
        // first row's unread icon is gone.
        pullToRefresh(threads);
        AppDriver.waitFor(() -> rows(threads).get(0).findViewById(R.id.thread_read_icon).getVisibility() == View.GONE);
        assertEquals(details.getString(R.string.status_client_readed), texts(threads, R.id.thread_status).get(0));
    }

    @Test
    public void aReplyShowsInTheThread() {
        SupportListMessagesActivity thread = open(supportTab(), "How do I change my app icon?");
        SupportWriteActivity write = write(thread);
        // The reply screen hides the topic field, so the reply below is sent with an empty topic.
        assertEquals(View.GONE, write.findViewById(R.id.support_topic).getVisibility());

        send(write, "", "Thanks, it works.");
        // A successful send is observed by the write screen finishing.
        AppDriver.waitFor(write::isFinishing);

        ListView list = messages(thread);
        pullToRefresh(list);
        // Three rows means the two earlier messages plus the reply, which must come last at index
        // 2.
        AppDriver.waitFor(() -> texts(list, R.id.message_view).size() == 3);
        assertEquals("Thanks, it works.", texts(list, R.id.message_view).get(2));
        assertTrue(((TextView) rows(list).get(2).findViewById(R.id.info_view)).getText().toString().startsWith("Ana Diaz - "));
    }

    @Test
    public void aNewThreadWithAPictureComesFirstAndTheServerHoldsThePicture() throws Exception {
        AppDetailsActivity details = supportTab();
        AppDriver.waitFor(() -> texts(threads(details), R.id.thread_title).size() == 3);
        SupportWriteActivity write = write(details);
        assertEquals(View.VISIBLE, write.findViewById(R.id.support_topic).getVisibility());

        // First the app asks for the permission to read pictures, then opens the gallery.
        write.findViewById(R.id.upload_picture).performClick();
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(write).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The permission is granted in the shadow application so later checks pass, and the result
        // is delivered by calling onRequestPermissionsResult directly with request code 2.
        write.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(write).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(write.getCacheDir(), "photo.png");
        // 900 by 600 is a 3:2 shape, so the 300 by 200 copy checked at the end is one third on
        // each side.
        Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E8B57);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick intent is answered with RESULT_OK and a file Uri of the saved PNG.
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 0 of the size dialog is what leads to the 300 by 200 copy on the server.
        shadowOf(sizes).clickOnItem(0);
        AppDriver.waitFor(() -> ((ImageView) write.findViewById(R.id.uploaded_picture)).getDrawable() != null);

        send(write, "New opening hours", "How do I show my new opening hours?");
        AppDriver.waitFor(write::isFinishing);

        ListView list = threads(details);
        pullToRefresh(list);
        AppDriver.waitFor(() -> texts(list, R.id.thread_title).size() == 4);
        // The new thread heads the list with the new status once the refresh has brought four
        // titles.
        assertEquals("New opening hours", texts(list, R.id.thread_title).get(0));
        assertEquals(details.getString(R.string.status_new), texts(list, R.id.thread_status).get(0));

        SupportListMessagesActivity thread = open(details, "New opening hours");
        // The new thread holds exactly one message, its first post.
        AppDriver.waitFor(() -> texts(messages(thread), R.id.message_view).size() == 1);
        assertEquals(List.of("How do I show my new opening hours?"), texts(messages(thread), R.id.message_view));
        View row = rows(messages(thread)).get(0);
        assertEquals(View.VISIBLE, row.findViewWithTag("attachment").getVisibility());
        // The picture the server holds is the one picked, resized to the small size.
        String url = ((SupportMessage) messages(thread).getItemAtPosition(1)).getAttachement();
        // The file is read back from the stub server, which is still running, and decoded to check
        // its stored size.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap held = BitmapFactory.decodeStream(in);
            assertEquals(300, held.getWidth());
            assertEquals(200, held.getHeight());
        }
    }

    @Test
    public void sendingIsRefusedWithoutAMessageOrATopic() {
        AppDetailsActivity details = supportTab();
        SupportWriteActivity write = write(details);
        String refused = write.getString(R.string.provide_topic_or_message);

        send(write, "Opening hours", "");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Resetting between sends stops the second check from passing on the first send's toast.
        ShadowToast.reset();
        send(write, "", "How do I show my opening hours?");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The screen stays open after a refused send.
        assertFalse(write.isFinishing());

        // On a reply screen, which has no topic field, an empty message alone is refused the same
        // way.
        SupportWriteActivity reply = write(open(details, "How do I change my app icon?"));
        ShadowToast.reset();
        send(reply, "", "");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
    }

    @Test
    public void aFailedSendShowsItsMessageAndKeepsTheText() {
        SupportWriteActivity write = write(supportTab());
        // The server is stopped only after the write screen is open, so it is the submit that
        // fails.
        server.stop();
        send(write, "Opening hours", "How do I show my opening hours?");
        AppDriver.waitFor(() -> write.getString(R.string.thread_not_submitted).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(write.isFinishing());
        // The send button is clickable again and the typed message stays, so the user can send
        // again.
        assertTrue(write.findViewById(R.id.navbar_button_right).isClickable());
        assertEquals("How do I show my opening hours?", ((EditText) write.findViewById(R.id.support_message)).getText().toString());
    }

    @Test
    public void withoutTheServerTheThreadsAndMessagesReadBeforeStillShow() throws Exception {
        AppDetailsActivity details = supportTab();
        // Opening the thread once and going back means the thread list and this thread's messages
        // were fetched before the server stops.
        open(details, "Payment page shows an error").onBackPressed();
        server.stop();

        // The left navbar button leads back to the grid, from which supportTab opens the same app
        // and tab again.
        details.findViewById(R.id.navbar_button_left).performClick();
        AppDetailsActivity again = supportTab(AppDriver.follow(details));
        ListView list = threads(again);
        AppDriver.waitFor(() -> texts(list, R.id.thread_title).size() == 3);
        assertEquals("Payment page shows an error", texts(list, R.id.thread_title).get(0));
        SupportListMessagesActivity thread = open(again, "Payment page shows an error");
        // Two messages, as many as the thread showed while the server was up.
        assertEquals(2, texts(messages(thread), R.id.message_view).size());
    }
}
