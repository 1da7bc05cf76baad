/*
 * Drives the native preview of a shop under Robolectric against the stub server, and also provides
 * the helpers PaymentTest builds on: bakeryHome, openProduct, addToBag and waitForBag. Since
 * nothing draws frames, screens are laid out by hand at display size with layOut. State is read
 * either from the views or from the CommerceRepository singleton's bag live data. Tests move
 * between screens with AppDriver.follow, open the bag through BAG_SECTION, and poll with
 * AppDriver.waitFor until asynchronous answers arrive. The reminder test steers the reminder's
 * timing through its shared preferences and the main looper's clock.
 */
package com.obvizo.mygoodbarber.appdetails.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDetailsAddtocartButton;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment;
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment;
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyContainer;
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyPopupView;
import com.obvizo.v2.commerce.core.common.quickbuy.views.UIParams;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.ConsumableData;
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackOfficeServer;

/**
 * The shop of Bakery &amp; Co previewed natively: its widgets home, a product's detail, the bag,
 * the bag reminder and quick buy, against the stub server's products and bags.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopPreviewTest {

    /**
     * Section id opened as the bag here; PaymentTest also uses it as the key of the checkout's
     * view model.
     */
    static final String BAG_SECTION = "2004";

    /**
     * Replaced for every test; quickBuy reads products straight from it through collection.
     */
    private BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        server = BackOfficeServer.start(BackOfficeServer.PORT);
    }

    @After
    public void stopServer() {
        // Stopped after each test so that the next test's server can bind the same fixed port.
        server.stop();
    }

    /** The native preview of Bakery &amp; Co, on its first section. */
    public static Activity bakeryHome() {
        // Logs in, takes the first test tab and opens its native preview, returning the home
        // screen.
        return TestYourAppTest.previewNatively(TestYourAppTest.testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 0));
    }

    /** Lays the screen out at the display's size, as a frame would. */
    static void layOut(View root) {
        // Uses EXACTLY specs at the display's pixel size so that lists bind as many children as
        // fit on screen.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Runs the pre-draw listeners, which a real frame would call before drawing.
        root.getViewTreeObserver().dispatchOnPreDraw();
    }

    /** The slide at {@code index} of the home's slideshow, scrolled to, once loaded. */
    private static WCatalogSlideshowCell slide(Activity home, int index) {
        View root = home.getWindow().getDecorView();
        // The outer list has no children until the home's widgets arrive; laying out on each poll
        // lets it bind them.
        AppDriver.waitFor(() -> {
            layOut(root);
            return ((RecyclerView) home.findViewById(R.id.view_list)).getChildCount() > 0;
        });
        // The slideshow is a list nested inside the outer list's first child under the same id, so
        // the lookup starts from that child.
        RecyclerView slides = ((ViewGroup) ((RecyclerView) home.findViewById(R.id.view_list)).getChildAt(0)).findViewById(R.id.view_list);
        // Scrolling and then laying out binds the item at that index; findViewByPosition returns
        // null for a position not yet laid out.
        slides.scrollToPosition(index);
        layOut(root);
        return (WCatalogSlideshowCell) slides.getLayoutManager().findViewByPosition(index);
    }

    /** Taps the title of a slide of the home and returns the product's detail. */
    static Activity openProduct(Activity home, int index) {
        slide(home, index).getViewTextTitle().performClick();
        // The title's click opens the product detail; follow returns that new screen.
        return AppDriver.follow(home);
    }

    /** Taps "add to cart" on a product's detail and waits for the bag's answer. */
    static void addToBag(Activity detail) {
        TextView message = detail.findViewById(R.id.view_message);
        // Cleared first so the wait below sees only the answer to this click, not text left over
        // from an earlier add.
        message.setText("");
        ((CatalogProductDetailsAddtocartButton) detail.findViewById(R.id.view_add_to_card_button)).getButton().performClick();
        AppDriver.waitFor(() -> message.getText().length() > 0);
    }

    /** The bag's lines, handed on after the bag itself. */
    private static List<GBBagVariant> bag() {
        // The live data's current value, which is null before the bag first loads.
        return CommerceRepository.getInstance().getBagRepository().getListBagVariants().getValue();
    }

    /** Waits until the bag holds these quantities of these variants, in this order. */
    static void waitForBag(String... variantsAndQuantities) {
        AppDriver.waitFor(() -> {
            List<String> lines = new ArrayList<>();
            // Flattens the bag into id, quantity, id, quantity and so on. A null bag counts as
            // empty, so a call with no arguments waits for an empty or not-yet-loaded bag.
            for (GBBagVariant item : bag() != null ? bag() : new ArrayList<GBBagVariant>()) {
                lines.add(item.getVariant().getId());
                lines.add(String.valueOf(item.getQuantity()));
            }
            // Order matters: a loaf then a baguette must be given as "42010101", "1", "42010301",
            // "1", and the same lines in another order never match.
            return lines.equals(List.of(variantsAndQuantities));
        });
    }

    /** The rows of the bag screen, laid out. */
    static List<View> bagLines(Activity bag) {
        // Lays out first so the list has bound its rows; only the rows that fit on screen are
        // returned.
        layOut(bag.getWindow().getDecorView());
        RecyclerView list = bag.findViewById(R.id.view_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Brings a screen back to the front, as when the screen above it closes. */
    private static void backTo(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and then resuming runs the screen's resume logic without a real screen switch;
        // the idle then runs work it posted, such as adding the reminder.
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BagReminderFragment reminder(Activity screen) {
        return (BagReminderFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG());
    }

    /** The texts of the reminder over the screen, once it shows the bag's lines. */
    private static String waitForReminder(Activity screen) {
        // Waits for the fragment, its view and a non-empty list, since the fragment can be present
        // before the bag's lines reach its adapter.
        AppDriver.waitFor(() -> reminder(screen) != null && reminder(screen).getView() != null
                && ((RecyclerView) reminder(screen).requireView().findViewById(R.id.view_recycler_view)).getAdapter().getItemCount() > 0);
        View view = reminder(screen).requireView();
        // Laid out by itself so that describe sees the reminder's bound rows.
        layOut(view);
        return AppDriver.describe(view);
    }

    static List<GBVariant> collection(BackOfficeServer server, String collectionId) throws Exception {
        // Reads the collection's products straight from the stub server, bypassing the app, and
        // builds a variant from each entry of its items array.
        try (InputStream in = new URL(server.baseUrl() + "/apps/bakeryco/apiv3/commerce/products/?collection_id=" + collectionId).openStream()) {
            JSONArray items = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items");
            List<GBVariant> variants = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                variants.add(new GBVariant(items.getJSONObject(i)));
            }
            return variants;
        }
    }

    @Test
    public void theHomeSlideshowShowsTheShopSectionsProductsAndATapOpensOne() {
        Activity home = bakeryHome();
        assertTrue(home instanceof HomeRootActivity);

        // slide scrolls to the index first, so later slides such as index 2 can also be read.
        WCatalogSlideshowCell first = slide(home, 0);
        assertEquals("Sourdough loaf", first.getViewTextTitle().getText().toString());
        assertEquals("Slow-fermented country loaf with a crackling crust.", first.getViewTextSubtitle().getText().toString());
        assertEquals(View.VISIBLE, first.getViewButton().getVisibility());
        assertEquals("Buy now", first.getViewButton().getText());
        TestYourAppTest.waitForPicture(first.getViewImageThumbnail(), "product4201-1-600.png");
        assertEquals("Baguette tradition", slide(home, 2).getViewTextTitle().getText().toString());

        // Taps the button of slide 1 rather than its title; this also opens the product's detail.
        slide(home, 1).getViewButton().performClick();
        Activity detail = AppDriver.follow(home);
        assertTrue(detail instanceof CatalogProductDetailActivity);
        String shown = AppDriver.describe(detail);
        assertTrue(shown, shown.contains("Rye and walnut bread\n3.20 €\nDark rye studded with toasted walnuts.\nSize\nHalf\nAdd to cart\nOur breads\n"));
    }

    @Test
    public void addedTwiceAProductIsOneBagLineOfTwoWithItsSubtotalAndCheckoutOpens() {
        Activity detail = openProduct(bakeryHome(), 0);
        addToBag(detail);
        addToBag(detail);
        assertEquals("Added to your bag", ((TextView) detail.findViewById(R.id.view_message)).getText().toString());
        // Two adds of the same variant make one line with quantity 2, not two lines.
        waitForBag("42010101", "2");

        Activity bag = TestYourAppTest.openSection(detail, BAG_SECTION);
        AppDriver.waitFor(() -> bagLines(bag).size() == 1);
        // The line's total is 2 × 6.50 = 13.00 €, and the subtotal below matches it.
        assertEquals("Sourdough loaf\nx2\n13.00 €\n-\n+\nRemove\n", AppDriver.describe(bagLines(bag).get(0)));
        assertEquals("13.00 €", ((TextView) bag.findViewById(R.id.view_tv_subtotal_value)).getText().toString());
        View checkout = bag.findViewById(R.id.view_checkout_button);
        assertTrue(checkout.isEnabled());

        checkout.performClick();
        Activity checkoutScreen = AppDriver.follow(bag);
        assertTrue(checkoutScreen instanceof CommerceCheckoutActivity);
        assertTrue(AppDriver.describe(checkoutScreen).contains("Checkout\n"));
    }

    @Test
    public void backOnTheHomeTheReminderShowsTheBagThenWaitsTheSettingsDelay() {
        Activity home = bakeryHome();
        // No reminder exists before anything is in the bag.
        assertNull(reminder(home));
        addToBag(openProduct(home, 0));

        backTo(home);
        String shown = waitForReminder(home);
        assertTrue(shown, shown.contains("Still in your bag\nSourdough loaf\nx1\n6.50 €\nSubtotal\n6.50 €\nSee bag\nCheckout\n"));
        reminder(home).requireView().findViewById(R.id.view_see_button).performClick();
        Activity bag = AppDriver.follow(home);
        // The bag screen opens on its list fragment, and no reminder is added over the bag itself.
        assertTrue(((FragmentActivity) bag).getSupportFragmentManager().getFragments().get(0) instanceof CommerceBagListFragment);
        assertNull(reminder(bag));

        // Within the settings' hour, coming back to the home shows no reminder; past it, it shows
        backTo(home);
        // Right after the first showing, returning to the home adds no reminder.
        assertNull(reminder(home));
        // Backdates the last showing by two hours in the reminder's sandbox-prefixed preferences.
        // commit writes synchronously, so the delayed check below reads the new date.
        GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Context.MODE_PRIVATE)
                .edit().putLong("lastReminderDisplayDate", System.currentTimeMillis() - Duration.ofHours(2).toMillis()).commit();
        // Advances the main looper's clock by an hour and two seconds so the delayed reminder
        // check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1).plusSeconds(2));
        assertTrue(waitForReminder(home).contains("Sourdough loaf\nx1\n"));
    }

    @Test
    public void anOutOfStockProductShowsItsStockMessagesAndKeepsCheckoutOffUntilRemoved() {
        Activity home = bakeryHome();
        addToBag(openProduct(home, 0));
        Activity baguette = openProduct(home, 2);
        // The baguette is shown as out of stock before any add.
        assertTrue(AppDriver.describe(baguette).contains("Baguette tradition\n1.20 €\nOut of stock\n"));

        addToBag(baguette);
        assertEquals("This product is out of stock.", ((TextView) baguette.findViewById(R.id.view_message)).getText().toString());
        // The out-of-stock add still lands a line in the bag, after the loaf's line, while the
        // message reports the lack of stock.
        waitForBag("42010101", "1", "42010301", "1");
        AppDriver.waitFor(() -> !baguette.findViewById(R.id.view_add_to_card_button).isEnabled());

        Activity bag = TestYourAppTest.openSection(baguette, BAG_SECTION);
        TextView banner = bag.findViewById(R.id.view_banner);
        AppDriver.waitFor(() -> banner.getVisibility() == View.VISIBLE && bagLines(bag).size() == 2);
        assertEquals("Some items of your bag are out of stock: remove them to check out.", banner.getText().toString());
        assertTrue(AppDriver.describe(bagLines(bag).get(1)).contains("Baguette tradition\nOut of stock\n"));
        // The subtotal counts only the loaf's 6.50 €; the out-of-stock line adds nothing.
        assertEquals("6.50 €", ((TextView) bag.findViewById(R.id.view_tv_subtotal_value)).getText().toString());
        assertFalse(bag.findViewById(R.id.view_checkout_button).isEnabled());

        bagLines(bag).get(1).findViewById(R.id.view_remove_button).performClick();
        // Removing the out-of-stock line both drops it from the list and hides the banner before
        // checkout turns back on.
        AppDriver.waitFor(() -> bagLines(bag).size() == 1 && banner.getVisibility() == View.GONE);
        assertTrue(bag.findViewById(R.id.view_checkout_button).isEnabled());
    }

    @Test
    public void aStockErrorCodeKeepsCheckoutOffUntilTheBagIsEditedAndMoreUnitsThanTheStockTurnItOffUntilPutRight() throws Exception {
        Activity rye = openProduct(bakeryHome(), 1);
        // Waits until the options list has bound its single option row.
        AppDriver.waitFor(() -> {
            layOut(rye.getWindow().getDecorView());
            return ((RecyclerView) rye.findViewById(R.id.view_options_list)).getChildCount() == 1;
        });
        GBMatDropdown size = ((RecyclerView) rye.findViewById(R.id.view_options_list)).getChildAt(0).findViewById(R.id.view_dropdown);
        // The first size is added as variant 42010501; the second, chosen next, is 42010502 and
        // shows 6.40 € struck over 5.80 €.
        size.chooseItem(0);
        addToBag(rye);
        waitForBag("42010501", "1");
        size.chooseItem(1);
        assertTrue(AppDriver.describe(rye).contains("Rye and walnut bread\n6.40 €\n5.80 €\n"));
        addToBag(rye);
        waitForBag("42010501", "1", "42010502", "1");
        // Injects a 409 answer with that error code as a pending checkout error that lasts 10 000
        // ms, so the bag opens with checkout off before any edit.
        CommerceRepository.getInstance().getBagRepository().setCheckoutError(
                new ConsumableData<>(new ErrorAPIResponse(409, new JSONObject("{\"error_code\": 2022}")), 10_000L));

        Activity bag = TestYourAppTest.openSection(rye, BAG_SECTION);
        AppDriver.waitFor(() -> bagLines(bag).size() == 2);
        assertFalse(bag.findViewById(R.id.view_checkout_button).isEnabled());
        bagLines(bag).get(1).findViewById(R.id.view_plus_button).performClick();
        waitForBag("42010501", "1", "42010502", "2");
        AppDriver.waitFor(() -> bag.findViewById(R.id.view_checkout_button).isEnabled());

        // The whole rye has 3 left: the bag keeps a fourth but checkout is off
        bagLines(bag).get(1).findViewById(R.id.view_plus_button).performClick();
        waitForBag("42010501", "1", "42010502", "3");
        // The bag's updates: the one it holds, then each answer and the bag read again after an error
        int[] updates = {0};
        // observeForever calls back at once with the current value, then once per change; this
        // observer stays registered for the rest of the test.
        CommerceRepository.getInstance().getBagRepository().getListBagVariants().observeForever(lines -> updates[0]++);
        bagLines(bag).get(1).findViewById(R.id.view_plus_button).performClick();
        waitForBag("42010501", "1", "42010502", "4");
        TextView banner = bag.findViewById(R.id.view_banner);
        // 3 counts the value held when observing began, the server's answer for x4, and the bag
        // read again after the stock error.
        AppDriver.waitFor(() -> updates[0] == 3 && banner.getVisibility() == View.VISIBLE);
        assertEquals("Some items are not in stock in the quantity asked.", banner.getText().toString());
        // The line keeps the quantity of 4 even though it is over the stock.
        assertTrue(AppDriver.describe(bagLines(bag).get(1)).contains("x4\n"));
        assertFalse(bag.findViewById(R.id.view_checkout_button).isEnabled());

        // Back within the stock, the banner goes and checkout comes back; so again once the line
        // over the stock is taken out
        bagLines(bag).get(1).findViewById(R.id.view_minus_button).performClick();
        waitForBag("42010501", "1", "42010502", "3");
        AppDriver.waitFor(() -> banner.getVisibility() == View.GONE && bag.findViewById(R.id.view_checkout_button).isEnabled());
        bagLines(bag).get(1).findViewById(R.id.view_plus_button).performClick();
        // 6 adds three more updates: the minus's answer, then the plus's answer and the bag read
        // again after its stock error.
        AppDriver.waitFor(() -> updates[0] == 6 && banner.getVisibility() == View.VISIBLE);
        assertFalse(bag.findViewById(R.id.view_checkout_button).isEnabled());
        bagLines(bag).get(1).findViewById(R.id.view_remove_button).performClick();
        // Removing the line that was over the stock leaves only the first size.
        waitForBag("42010501", "1");
        AppDriver.waitFor(() -> banner.getVisibility() == View.GONE && bag.findViewById(R.id.view_checkout_button).isEnabled());
    }

    @Test
    public void quickBuyAddsAVariantWithoutOptionsAndAsksTheOptionsOfAnother() throws Exception {
        Activity home = bakeryHome();
        // The first item of collection 12 is the loaf, which has no options, and the second is the
        // rye, which has sizes.
        List<GBVariant> breads = collection(server, "12");
        ViewGroup content = home.findViewById(android.R.id.content);

        // Built by hand and added to the home's content, so quick buy runs on its own, outside any
        // widget.
        QuickBuyContainer sourdough = new QuickBuyContainer(home);
        content.addView(sourdough);
        sourdough.initUI(new UIParams("1001", new GBSettingsButton()), breads.get(0));
        assertEquals("Add to cart", sourdough.getBuyButton().getText());
        // Notes how many Firebase events were logged so far, so the lookup below finds only the
        // add_to_cart event this click logs.
        int firebaseFrom = ShopStatsTest.firebaseCount();
        sourdough.getBuyButton().performClick();
        waitForBag("42010101", "1");
        Bundle add = ShopStatsTest.firebase(FirebaseAnalytics.Event.ADD_TO_CART, firebaseFrom);
        // The event's item id is the product id, 420101, not the variant id 42010101.
        assertEquals("420101", add.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals(1L, add.getLong(FirebaseAnalytics.Param.QUANTITY));

        QuickBuyContainer rye = new QuickBuyContainer(home);
        content.addView(rye);
        rye.initUI(new UIParams("1001", new GBSettingsButton()), breads.get(1));
        // The rye has options, so its button opens the quick-buy popup instead of adding; the wait
        // holds until its option rows are bound and its add button is enabled.
        rye.getBuyButton().performClick();
        AppDriver.waitFor(() -> {
            DialogFragment popup = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(QuickBuyPopupFragment.Companion.getTAG());
            return popup != null && popup.getView() != null && ((QuickBuyPopupView) popup.requireView()).getOptionsList().getChildCount() > 0
                    && ((QuickBuyPopupView) popup.requireView()).getAddtocartButton().isEnabled();
        });
        QuickBuyPopupView popup = (QuickBuyPopupView) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(QuickBuyPopupFragment.Companion.getTAG()).requireView();
        assertEquals("Rye and walnut bread", popup.getProductNameTextView().getText().toString());
        assertEquals("3.20 €", popup.getPriceTextView().getText().toString());

        ((GBMatDropdown) popup.getOptionsList().getChildAt(0).findViewById(R.id.view_dropdown)).chooseItem(1);
        assertEquals("5.80 €", popup.getPriceTextView().getText().toString());
        assertEquals("6.40 €", popup.getStrikePriceTextView().getText().toString());
        popup.getAddtocartButton().getButton().performClick();
        waitForBag("42010101", "1", "42010502", "1");
        // The popup closes once the chosen variant is in the bag.
        AppDriver.waitFor(() -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(QuickBuyPopupFragment.Companion.getTAG()) == null);
    }
}
