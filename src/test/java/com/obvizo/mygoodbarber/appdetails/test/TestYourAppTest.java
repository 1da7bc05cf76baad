/*
 * Drives the app-details screen against a stub back office. A test logs in, opens an app from the
 * grid, selects its test tab and starts either the web or the native preview, then navigates the
 * previewed app's sections, collection lists, articles and comments. The static helpers testTab,
 * previewNatively, openSection and waitForPicture are package-visible and are reused by
 * ShopStatsTest. They are called in that order: logIn yields the grid, testTab the details screen,
 * previewNatively the previewed app's first screen, and openSection any screen after it.
 * AppDriver.follow moves from one screen to the activity it started, and AppDriver.waitFor polls
 * asynchronous loading until a condition holds.
 */
package com.obvizo.mygoodbarber.appdetails.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.mygoodbarber.appdetails.root.AppDetailsActivity;
import com.obvizo.mygoodbarber.appdetails.root.views.AppDetailsTabLayout;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView;
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView;
import com.obvizo.v2.core.articles.list.views.ArticleListImmersiveCell;
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity;
import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.views.toolbars.CommonToolbar;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.data.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestYourAppTest {

    /**
     * Each test gets its own stub back office. The server is stopped after the test so the fixed
     * port is free for the next test, and for the restart in the no-settings test.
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

    /** Opens the app at {@code position} of the grid and selects its test tab. */
    static AppDetailsActivity testTab(Activity grid, int position) {
        // Runs the queued main-thread tasks so the grid has its item views before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        GridView apps = grid.findViewById(R.id.webzine_gridview);
        // The child index is used as the adapter position. The two match only while the grid shows
        // its first items, which holds for a freshly opened grid.
        apps.performItemClick(apps.getChildAt(position), position, position);
        AppDetailsActivity details = (AppDetailsActivity) AppDriver.follow(grid);
        ((AppDetailsTabLayout) details.findViewById(R.id.tabs)).getTabAt(2).select();
        // This second follow settles what selecting the tab starts, and its result is not used.
        // The details screen is returned so callers can tap its preview containers.
        AppDriver.follow(details);
        return details;
    }

    /** Taps the native preview and returns the screen the previewed app settles on. */
    static Activity previewNatively(AppDetailsActivity details) {
        details.findViewById(R.id.native_container).performClick();
        return AppDriver.follow(details);
    }

    /** Opens a section of the previewed app from its screen, as its links do. */
    static Activity openSection(Activity screen, String sectionId) {
        GBLinkNavigationController.openSectionNavigation(screen, sectionId);
        return AppDriver.follow(screen);
    }

    /** The rows of the section's list, once laid out. */
    private static List<View> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.view_list);
        // There is no real window here, so the list is measured and laid out at exactly 1080 by
        // 1920 to make it create its row views. Only the rows that fit in that area are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.view_title)).getText().toString();
    }

    private static List<String> titles(Activity screen) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(screen)) {
            titles.add(title(row));
        }
        return titles;
    }

    /** Waits until the image view shows the picture served as {@code file}. */
    static void waitForPicture(ImageView view, String file) {
        // One pixel of the served file is read from the stub server's data directory and compared
        // with the centre pixel of the bitmap shown. A placeholder, or a picture that is not yet a
        // BitmapDrawable, keeps the wait going until the colours agree.
        int served = BitmapFactory.decodeFile("stubs/server/data/files/" + file).getPixel(120, 80);
        AppDriver.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(
                ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() / 2,
                ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() / 2) == served);
    }

    @Test
    public void webPreviewOpensTheManageAddressWithTheHashAndTheInstallLink() {
        // Registers an activity that handles http VIEW intents, so the package manager has an
        // activity to resolve the preview and install links to.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, filter);

        AppDetailsActivity details = testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 0);
        // The hash is stored in the app's preferences during login; it must be present because the
        // manage URL below embeds it.
        String hash = details.getSharedPreferences(details.getString(R.string.preferences), Context.MODE_PRIVATE).getString("hash", null);
        assertNotNull(hash);

        details.findViewById(R.id.html5_container).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call after the
        // download tap returns the install intent rather than this one.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.baseUrl() + "/apps/bakeryco/manage/?ident=" + hash + "&redirect=preview", web.getDataString());

        details.findViewById(R.id.download_text).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/apps/bakeryco/apiv3/build/android/install", install.getDataString());
    }

    @Test
    public void nativePreviewShowsTheSplashThenTheClassicCollectionsWithTheirPictures() {
        AppDetailsActivity details = testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 0);
        details.findViewById(R.id.native_container).performClick();
        // peekNextStartedActivity leaves the intent queued, so AppDriver.follow below can still
        // start the splash screen.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), start.getComponent().getClassName());

        Activity shop = openSection(AppDriver.follow(details), "2001");
        assertTrue(shop instanceof HomeRootActivity);
        assertTrue(AppDriver.describe(shop), AppDriver.describe(shop).contains("Bakery & Co\n"));
        List<View> rows = rows(shop);
        assertEquals(List.of("Our breads", "Cakes & pastries", "Seasonal treats", "Call the bakery"), titles(shop));
        assertTrue(rows.get(0) instanceof CollectionListClassicView);
        // The title colour is compared as an ARGB int; it comes from the previewed shop's design
        // settings.
        assertEquals(0xFF4E342E, ((TextView) rows.get(0).findViewById(R.id.view_title)).getCurrentTextColor());
        waitForPicture(rows.get(0).findViewById(R.id.view_image), "collection4201-breads.png");
        waitForPicture(rows.get(2).findViewById(R.id.view_image), "collection4201-seasonal.png");
    }

    @Test
    public void aPictureWhoseCachedCopyIsCutShortIsDownloadedAgain() throws IOException {
        AppDetailsActivity details = testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 0);
        Activity shop = openSection(previewNatively(details), "2001");
        waitForPicture(rows(shop).get(0).findViewById(R.id.view_image), "collection4201-breads.png");
        // Truncates every file in the image cache to zero bytes. The second preview must then
        // detect the cut copies and download them again, or the pixel check below would keep
        // waiting.
        for (File cached : DataManager.instance().getImagesCacheDir().listFiles()) {
            Files.write(cached.toPath(), new byte[0]);
        }

        shop = openSection(previewNatively(details), "2001");
        waitForPicture(rows(shop).get(0).findViewById(R.id.view_image), "collection4201-breads.png");
    }

    @Test
    public void aCollectionOfAnotherCollectionsSectionOpensItInTheVisualDesign() {
        Activity shop = openSection(previewNatively(testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 0)), "2001");
        // Row index 2 is a collection that points to another collections section; tapping it
        // should open that section with the visual design.
        rows(shop).get(2).performClick();
        Activity seasonal = AppDriver.follow(shop);

        assertTrue(seasonal instanceof HomeRootActivity);
        assertTrue(AppDriver.describe(seasonal), AppDriver.describe(seasonal).contains("Seasonal\n"));
        List<View> rows = rows(seasonal);
        assertEquals(List.of("Our breads", "Cakes & pastries"), titles(seasonal));
        assertTrue(rows.get(0) instanceof CollectionListVisualView);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.view_overlay_effect).getVisibility());
        // The overlay effect must be visible, at an alpha of 0.6 within 0.001.
        assertEquals(0.6f, rows.get(0).findViewById(R.id.view_overlay_effect).getAlpha(), 0.001f);
        waitForPicture(rows.get(1).findViewById(R.id.view_picture), "collection4201-cakes.png");
    }

    @Test
    public void previewingASecondAppDropsTheFirstAppsSettingsAndTexts() {
        Activity grid = AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1");
        Activity bakery = previewNatively(testTab(grid, 0));
        // The no-connection text is read from the previewed app's own texts, so it reflects which
        // app was loaded last.
        assertEquals("Bakery & Co can't be reached right now.", Languages.getNoConnectionError());
        // The first preview is finished before the second app is opened from the same grid.
        bakery.finish();

        Activity garden = previewNatively(testTab(grid, 1));
        assertTrue(garden instanceof HomeRootActivity);
        assertEquals(List.of("Plants and seeds", "Garden tools", "Garden tips"), titles(garden));
        assertTrue(rows(garden).get(0) instanceof CollectionListVisualView);
        // A null title for section 2001 shows that the first app's section settings were dropped
        // rather than merged with the second app's.
        assertNull(Settings.getGbsettingsSectionsTitle("2001"));
        assertEquals("Garden Corner est injoignable pour le moment.", Languages.getNoConnectionError());
    }

    @Test
    public void aSectionWithoutAScreenShowsItsTitleAgainOnceRecreated() {
        previewNatively(testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 0));
        // Starts the section screen directly with SECTION_ID 1003 instead of through navigation,
        // so Robolectric controls its lifecycle and can recreate it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class).putExtra(HomeRootActivity.SECTION_ID, "1003");
        ActivityController<HomeRootActivity> story = Robolectric.buildActivity(HomeRootActivity.class, open).setup();
        assertTrue(AppDriver.describe(story.get()), AppDriver.describe(story.get()).contains("Our story"));

        // recreate destroys the activity and builds a new one, as a configuration change does; the
        // title must be shown again afterwards.
        story.recreate();
        assertTrue(AppDriver.describe(story.get()), AppDriver.describe(story.get()).contains("Our story"));
    }

    @Test
    public void anAppWithoutSettingsStaysOnItsSplashWithTheErrorText() throws Exception {
        // The server's data, less Martin Outdoor's settings
        server.stop();
        // Builds a data directory from copies of all the default data files except
        // app_content.json, which is written below without one app. The files folder is linked
        // rather than copied, so the pictures are served unchanged.
        Path data = Files.createTempDirectory("data");
        for (String file : new String[]{"data.json", "commerce.json", "push.json", "push_send.json", "stats.json", "support.json"}) {
            Files.copy(BackOfficeServer.DEFAULT_DATA_DIR.resolve(file), data.resolve(file));
        }
        Files.createSymbolicLink(data.resolve("files"), BackOfficeServer.DEFAULT_DATA_DIR.resolve("files").toAbsolutePath());
        ObjectNode content = (ObjectNode) new ObjectMapper().readTree(BackOfficeServer.DEFAULT_DATA_DIR.resolve("app_content.json").toFile());
        ((ObjectNode) content.path("apps")).remove("4301");
        new ObjectMapper().writeValue(data.resolve("app_content.json").toFile(), content);
        // Restarts the server on the same port with the altered data; the server was stopped first
        // so the port is free.
        server = BackOfficeServer.start(BackOfficeServer.PORT, data);
        Activity screen = previewNatively(testTab(AppDriver.logIn("bruno.martin@store.example", "bruno-pass-2"), 0));

        assertTrue(screen instanceof SplashscreenActivity);
        AppDriver.waitFor(() -> AppDriver.describe(screen).contains("The content could not be loaded. Check your connection and try again."));
        // The splash stays open and starts nothing, because a failed settings load must not move
        // on to the app's screens.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /* ---- Articles ---- */

    /** The immersive list of Garden Corner's tips, opened from its collections, with its first page. */
    private static Activity gardenTips() {
        Activity garden = previewNatively(testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 1));
        rows(garden).get(2).performClick();
        Activity tips = AppDriver.follow(garden);
        // The first page of the list is ten articles; the list is returned only once all ten are
        // in the adapter.
        AppDriver.waitFor(() -> articles(tips).getAdapter().getItemCount() == 10);
        return tips;
    }

    private static RecyclerView articles(Activity screen) {
        // The article list is found by its type, searching the whole window from the decor view.
        return find(screen.getWindow().getDecorView(), GBRecyclerView.class);
    }

    /**
     * Depth-first, in pre-order: the view itself is tested before its children, and the first
     * match in child order is returned. Null means no view of that type exists in the tree.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ArticleListImmersiveCell visibleArticle(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child 0 is the first cell laid out. Because each immersive cell fills the whole
        // 1920-pixel height, it is the only visible one.
        return (ArticleListImmersiveCell) list.getChildAt(0);
    }

    @Test
    public void anImmersiveArticleSectionShowsEachArticleWithItsTitleAndPictureAndLoadsMoreOnScrolling() {
        Activity tips = gardenTips();
        assertTrue(tips instanceof HomeRootActivity);
        RecyclerView list = articles(tips);
        ArticleListImmersiveCell first = visibleArticle(list);
        // The cell's height equals the list height set in visibleArticle, so one article fills the
        // screen.
        assertEquals(1920, first.getHeight());
        assertEquals("Sow tomatoes indoors", first.getMItemTitleView().getTitleView().getText().toString());
        assertEquals("Vegetables", first.getMTopInfoTextView().getText().toString());
        assertEquals("2024-01-04 · Sow tomatoes indoors, step by step, with the tools you already have.", first.getMSubtitleView().getText().toString());
        assertEquals("Lucie Martin", first.getMAuthorNameView().getText().toString());
        waitForPicture(first.getMBackgroundImage(), "article4202-1.png");

        // Scrolling to position 9, the last item of the first page, and laying the list out is
        // what triggers loading the next page. That page brings the count from 10 to 12.
        list.scrollToPosition(9);
        visibleArticle(list);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        assertEquals("Welcome bees to the garden", visibleArticle(list).getMItemTitleView().getTitleView().getText().toString());
    }

    @Test
    public void anArticleOpensItsDetailWhichGivesBackThePositionTheListThenShows() {
        Activity tips = gardenTips();
        RecyclerView list = articles(tips);
        visibleArticle(list).performClick();
        Activity detail = AppDriver.follow(tips);
        assertTrue(detail instanceof DetailSwipeActivity);
        assertTrue(AppDriver.describe(detail), AppDriver.describe(detail).contains("Sow tomatoes indoors\n"));

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(3);
        detail.finish();
        assertEquals(3, shadowOf(detail).getResultCode());
        // The result is delivered to the list screen by hand, as onActivityResult would deliver
        // it; the list must then scroll to the position it received.
        shadowOf(tips).receiveResult(new Intent(tips, DetailSwipeActivity.class), shadowOf(detail).getResultCode(), null);
        visibleArticle(list);
        assertEquals(3, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** Taps the comment button of the tips' first article; returns its comments once shown. */
    private static Activity comments(Activity tips) {
        // The icon container's label shows the comment count; its child at index 1 is the comment
        // button tapped below.
        CommonToolbar toolbar = visibleArticle(articles(tips)).getMIconContainer();
        assertTrue(AppDriver.describe(toolbar), AppDriver.describe(toolbar).contains("Comments (3)\n"));
        toolbar.getChildAt(1).performClick();
        Activity comments = AppDriver.follow(tips);
        // The wait ends only once a comment known to be in the stub data is shown, meaning the
        // comment list has loaded.
        AppDriver.waitFor(() -> AppDriver.describe(comments).contains("Marc · 2024-01-06\nMine came up in a week on the windowsill.\n"));
        return comments;
    }

    @Test
    public void anArticlesCommentsShowAndACommentWrittenWithANameAndATextIsPostedAndListed() {
        Activity tips = gardenTips();
        Activity comments = comments(tips);
        assertTrue(comments instanceof CommentListActivity);
        assertTrue(AppDriver.describe(comments).contains("Irène · 2024-01-09\nWhich soil do you use for the seedlings?\n"));
        // The first Button in the comments window opens the form for writing a comment.
        find(comments.getWindow().getDecorView(), Button.class).performClick();
        Activity post = AppDriver.follow(comments);
        // The form's children are used by index: 0 is the name field, 1 the text field and 2 the
        // send button.
        ViewGroup form = (ViewGroup) ((ViewGroup) post.findViewById(android.R.id.content)).getChildAt(0);

        ((EditText) form.getChildAt(0)).setText("Nora");
        // Sending with a name but no text shows a toast and keeps the form open.
        form.getChildAt(2).performClick();
        assertEquals("Enter your comment", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        ((EditText) form.getChildAt(1)).setText("Mine too, in ten days.");
        form.getChildAt(2).performClick();
        // Once both fields are filled, sending finishes the form after the post succeeds, so the
        // test waits for finishing before reading the toast.
        AppDriver.waitFor(post::isFinishing);
        assertEquals("Your comment is posted.", ShadowToast.getTextOfLatestToast());
        String listed = AppDriver.describe(comments(tips));
        // A new comment is listed with the current date, which LocalDate.now() prints in
        // year-month-day form.
        assertTrue(listed, listed.contains("Nora · " + LocalDate.now() + "\nMine too, in ten days.\n"));
    }
}
