/*
 * Robolectric tests of the app grid that appears after logging in. Each test gets a fresh
 * back-office server on BackOfficeServer.PORT and stops it afterwards. The tests log in through
 * AppDriver and drain the main looper before reading views. They force a 1080×1920 layout so the
 * GridView creates its cells, then read each cell's text by view tag. Covered: titles and
 * publication states, the icon download, search, the account dialog and its log-out, a log-out
 * retried after it failed, opening an app's tabs, and the alert shown instead of details for one
 * account's second app.
 */
package com.obvizo.mygoodbarber.listapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.mygoodbarber.appdetails.root.AppDetailsActivity;
import com.obvizo.mygoodbarber.appdetails.root.views.AppDetailsTabLayout;
import com.obvizo.mygoodbarber.common.views.CustomViewPager;
import com.obvizo.mygoodbarber.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class WebzineGridTest {

    /**
     * Replaced by a second server in aFailedLogOutIsSentAgainAtTheNextLogIn, so stopServer stops
     * whichever server is current when the test ends.
     */
    private BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        server = BackOfficeServer.start(BackOfficeServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The cast assumes the log-in lands on the grid. A failed log-in returns the log-in screen, as
     * LoginTest shows, and would fail here with a ClassCastException rather than an assertion.
     */
    private static WebzineGridActivity grid(String email, String password) {
        return (WebzineGridActivity) AppDriver.logIn(email, password);
    }

    private static GridView gridView(Activity grid) {
        // Runs the tasks already posted to the main thread, so the grid reflects them before the
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewById(R.id.webzine_gridview);
    }

    private static List<String> shown(Activity grid, String tag) {
        GridView view = gridView(grid);
        // A GridView that is not attached to a window has no child views until it is measured and
        // laid out. The exact specs give it a fixed phone-sized area, so getChildCount counts the
        // cells that fit; both apps of the tested accounts fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Each cell is searched for the TextView carrying the tag, such as "title" or
            // "pubStatus". The list therefore follows the grid's position order.
            texts.add(((TextView) view.getChildAt(i).findViewWithTag(tag)).getText().toString());
        }
        return texts;
    }

    private static SharedPreferencesView prefs(Activity activity) {
        return new SharedPreferencesView(activity);
    }

    /** The preferences that the app keeps its log-in state in. */
    private static final class SharedPreferencesView {
        /**
         * Read with a null default, so this is null when no "userId" set was ever stored. After
         * the retried log-out the test expects an empty set, not null.
         */
        final Set<String> pendingLogouts;

        SharedPreferencesView(Activity activity) {
            pendingLogouts = activity.getSharedPreferences(activity.getString(R.string.preferences), Context.MODE_PRIVATE).getStringSet("userId", null);
        }
    }

    @Test
    public void theGridShowsEachAppWithItsIconNameAndState() {
        WebzineGridActivity grid = grid("ana.diaz@shop.example", "ana-pass-1");

        assertEquals(List.of("Bakery & Co", "Garden Corner"), shown(grid, "title"));
        List<String> states = shown(grid, "pubStatus");
        // A published app's state ends with its date, "1/31/24"; the waiting app's state is the
        // bare status string.
        assertEquals(grid.getString(R.string.app_status_published) + " 1/31/24", states.get(0));
        assertEquals(grid.getString(R.string.app_status_waiting), states.get(1));

        ImageView icon = gridView(grid).getChildAt(0).findViewWithTag("appIcon");
        // Reads the pixel at (48, 48) of the icon file the server serves. The wait passes only
        // once the first cell's ImageView holds a bitmap with that same pixel.
        int served = BitmapFactory.decodeFile("stubs/server/data/files/icon4201.png").getPixel(48, 48);
        AppDriver.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(48, 48) == served);
        Bitmap placeholder = BitmapFactory.decodeResource(grid.getResources(), R.drawable.mygb_default_icon_small);
        // Makes the wait meaningful: if the default icon had the same pixel, the wait above could
        // pass without any download.
        assertNotEquals(placeholder.getPixel(48, 48), served);
    }

    @Test
    public void searchFiltersByNameThenByIdentifier() {
        WebzineGridActivity grid = grid("ana.diaz@shop.example", "ana-pass-1");
        // The right navbar button opens the search bar, checked visible before typing.
        grid.findViewById(R.id.navbar_button_right).performClick();
        EditText search = grid.findViewById(R.id.searchbar_edit);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.searchbar).getVisibility());

        // Matching ignores case: "GARDEN" keeps "Garden Corner". "bakeryco" keeps "Bakery & Co"
        // though it is not its shown name, and "duoapps" matches nothing, leaving the grid empty.
        search.setText("GARDEN");
        assertEquals(List.of("Garden Corner"), shown(grid, "title"));
        search.setText("bakeryco");
        assertEquals(List.of("Bakery & Co"), shown(grid, "title"));
        search.setText("duoapps");
        assertEquals(List.of(), shown(grid, "title"));

        // Cancelling the search brings back every app in its first order.
        grid.findViewById(R.id.searchbar_cancel).performClick();
        assertEquals(List.of("Bakery & Co", "Garden Corner"), shown(grid, "title"));
    }

    @Test
    public void theAccountDialogShowsTheUserAndLogsOut() {
        WebzineGridActivity grid = grid("ana.diaz@shop.example", "ana-pass-1");
        // The left navbar button shows the account dialog as a DialogFragment tagged "logout".
        // Idling lets the fragment be added before findFragmentByTag looks for it.
        grid.findViewById(R.id.navbar_button_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("logout")).getDialog().getWindow().getDecorView();

        assertEquals("Ana Diaz", ((TextView) dialog.findViewById(R.id.logout_dialog_fullname)).getText().toString());
        assertEquals("ana.diaz@shop.example", ((TextView) dialog.findViewById(R.id.logout_dialog_username)).getText().toString());
        ImageView photo = dialog.findViewById(R.id.logout_user_icon);
        // Same pixel check as the app icon, here at (24, 24) of the served user photo.
        int served = BitmapFactory.decodeFile("stubs/server/data/files/user1201.png").getPixel(24, 24);
        AppDriver.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(24, 24) == served);

        dialog.findViewById(R.id.logout_button).performClick();
        // AppDriver.follow returns the activity that the grid started, expected to be the log-in
        // screen with both fields empty.
        Activity screen = AppDriver.follow(grid);

        assertTrue(screen instanceof LoginActivity);
        assertTrue(grid.isFinishing());
        assertEquals("", ((EditText) screen.findViewById(R.id.account_id)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.account_pwd)).getText().toString());
        // The server records exactly one log-out call, carrying "1201".
        assertEquals(List.of("1201"), server.logoutCalls());
    }

    @Test
    public void aFailedLogOutIsSentAgainAtTheNextLogIn() throws Exception {
        WebzineGridActivity grid = grid("ana.diaz@shop.example", "ana-pass-1");
        grid.findViewById(R.id.navbar_button_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the server stopped, the log-out request cannot reach it. The app still moves to the
        // log-in screen and keeps "1201" in the "userId" set.
        server.stop();
        ((DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("logout")).getDialog().findViewById(R.id.logout_button).performClick();
        Activity login = AppDriver.follow(grid);
        assertEquals(Set.of("1201"), prefs(login).pendingLogouts);

        // Restarted on the same port. Logging in with another account also sends the kept log-out,
        // after which the stored set is empty.
        server = BackOfficeServer.start(BackOfficeServer.PORT);
        Activity screen = AppDriver.logIn("bruno.martin@store.example", "bruno-pass-2");

        assertTrue(screen instanceof WebzineGridActivity);
        assertEquals(List.of("1201"), server.logoutCalls());
        assertEquals(Set.of(), prefs(screen).pendingLogouts);
    }

    @Test
    public void openingAnAppShowsItsTabsThatSwitchAndComesBack() {
        WebzineGridActivity grid = grid("ana.diaz@shop.example", "ana-pass-1");
        GridView apps = gridView(grid);
        // Clicking position 0 with id 0 opens the first app, "Bakery & Co", whose name the details
        // navbar shows in upper case.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        AppDetailsActivity details = (AppDetailsActivity) AppDriver.follow(grid);

        AppDetailsTabLayout tabs = details.findViewById(R.id.tabs);
        CustomViewPager pager = details.findViewById(R.id.pager);
        assertEquals("BAKERY & CO", ((TextView) details.findViewById(R.id.navbar_title_text)).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        // Selects tabs 1, 2, 3 and back to 0, idling after each so the pager has followed before
        // its current item is checked.
        for (int tab : new int[]{1, 2, 3, 0}) {
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
        }

        details.findViewById(R.id.navbar_button_left).performClick();
        // The details' left navbar button leads back to the grid.
        assertTrue(AppDriver.follow(details) instanceof WebzineGridActivity);
    }

    @Test
    public void aVersion3AppShowsTheDialogInsteadOfItsDetails() {
        WebzineGridActivity grid = grid("bruno.martin@store.example", "bruno-pass-2");
        GridView apps = gridView(grid);
        // The second cell of this account is expected to raise an alert with app_version_wrong. No
        // activity is started.
        apps.performItemClick(apps.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(grid.getString(R.string.app_version_wrong), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }
}
