/*
 * Checks what a previewed shop reports to its stats and error modules. Each test drives the shop
 * through the screen helpers of ShopPreviewTest, PaymentTest and TestYourAppTest, then polls the
 * in-process logs of Firebase, Facebook app events, NspCore trackings, Sentry reports or the
 * billing bridge until the expected entry appears. Before acting, a test reads the current size of
 * a log. Searches then start at that index, so events logged earlier in the same run cannot
 * satisfy an assertion. Every test starts its own stub back office and stops it afterwards.
 */
package com.obvizo.mygoodbarber.appdetails.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.v2.classicV3.core.subscriptions.interfaces.OnSubscriptionPurchaseResultListener;
import com.obvizo.v2.classicV3.core.subscriptions.models.GBPurchase;
import com.obvizo.v2.classicV3.module.googleplaybilling.GBGooglePlayBillingModuleManager;
import com.obvizo.v2.classicV3.module.googleplaybilling.interfaces.IGooglePlayBillingModuleInterface;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import fr.nsp.nsp_sdk.NspCore;
import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.android.core.SentryAndroid;
import stubserver.BackOfficeServer;

/**
 * The stats modules in a previewed shop (Bakery &amp; Co, whose settings turn Facebook's app events
 * and Smart Profile on): the shop's events recorded by Firebase and Facebook, the page views sent
 * to Smart Profile, the error reports and the subscriptions of the billing module.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopStatsTest {

    /**
     * Stub back office that the previewed apps load their settings and content from; a new one is
     * created for each test.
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

    /** The parameters of the first Firebase event of that name logged from index {@code from}, once logged. */
    static Bundle firebase(String name, int from) {
        List<FirebaseAnalytics.LoggedEvent> found = new ArrayList<>();
        AppDriver.waitFor(() -> {
            List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
            // subList requires from to be no greater than the current log size, so from must be a
            // size read earlier from the same log.
            events.subList(from, events.size()).stream().filter(e -> e.name.equals(name)).findFirst().ifPresent(found::add);
            return !found.isEmpty();
        });
        return found.get(0).params;
    }

    /**
     * Callers take this size just before an action and pass it as the from index of firebase(),
     * which skips everything logged before the action.
     */
    static int firebaseCount() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().size();
    }

    /** The first Facebook app event of that name logged from index {@code from}, once logged. */
    private static AppEventsLogger.LoggedEvent facebook(String name, int from) {
        // Uses the same polling and from-index scheme as firebase(), but returns the whole event
        // so callers can read valueToSum as well as the parameters.
        List<AppEventsLogger.LoggedEvent> found = new ArrayList<>();
        AppDriver.waitFor(() -> {
            List<AppEventsLogger.LoggedEvent> events = AppEventsLogger.getLoggedEvents();
            events.subList(from, events.size()).stream().filter(e -> e.name.equals(name)).findFirst().ifPresent(found::add);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The product sent in the "fb_content" of a Facebook event, as a line of its fields. */
    private static String facebookContent(AppEventsLogger.LoggedEvent event) throws Exception {
        // fb_content holds a JSON array as a string, and only its first element is read. The tests
        // compare the result's toString, either whole or in part, so they depend on the field
        // order that toString produces.
        return new JSONArray(event.parameters.getString("fb_content")).getJSONObject(0).toString();
    }

    private static List<String> pagesSentToSmartProfile() {
        // Each tracking is formatted as its action, a space, then its name, for example "VIEW
        // Home". That is the exact form the page-view test waits for.
        return NspCore.Instance.getTrackings().stream().map(t -> t.action + " " + t.name).collect(Collectors.toList());
    }

    @Test
    public void aProductViewedAddedAndRemovedIsRecordedWithItsIdNamePriceAndQuantity() throws Exception {
        // The shop home is opened before the sizes are read, so events from opening the shop
        // itself are not counted.
        Activity home = ShopPreviewTest.bakeryHome();
        int firebaseFrom = firebaseCount();
        int facebookFrom = AppEventsLogger.getLoggedEvents().size();

        // Opens the product at index 0 of the home, whose view events are checked below.
        Activity detail = ShopPreviewTest.openProduct(home, 0);
        Bundle view = firebase(FirebaseAnalytics.Event.VIEW_ITEM, firebaseFrom);
        assertEquals("420101", view.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("Sourdough loaf", view.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("Our breads", view.getString(FirebaseAnalytics.Param.ITEM_CATEGORY));
        AppEventsLogger.LoggedEvent facebookView = facebook("fb_mobile_content_view", facebookFrom);
        // For a view, the summed value is the unit price; a delta of 0 demands an exact match.
        assertEquals(6.5, facebookView.valueToSum, 0);
        assertEquals("EUR", facebookView.parameters.getString("fb_currency"));
        assertEquals("{\"id\":\"420101\",\"name\":\"Sourdough loaf\",\"category\":\"Our breads\",\"variant\":\"\",\"quantity\":1,\"price\":6.5}",
                facebookContent(facebookView));

        // The first add puts one unit in the bag, so the cart events carry quantity 1, and value
        // equals price: 1 × 6.5 = 6.5.
        ShopPreviewTest.addToBag(detail);
        Bundle add = firebase(FirebaseAnalytics.Event.ADD_TO_CART, firebaseFrom);
        assertEquals("420101", add.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("Sourdough loaf", add.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals(1L, add.getLong(FirebaseAnalytics.Param.QUANTITY));
        assertEquals(6.5, add.getDouble(FirebaseAnalytics.Param.PRICE), 0);
        assertEquals(6.5, add.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals("EUR", add.getString(FirebaseAnalytics.Param.CURRENCY));
        AppEventsLogger.LoggedEvent facebookAdd = facebook("fb_mobile_add_to_cart", facebookFrom);
        assertEquals("420101", facebookAdd.parameters.getString("fb_content_id"));
        assertTrue(facebookContent(facebookAdd).contains("\"quantity\":1,\"price\":6.5"));

        // Removing the line of two takes both units out
        ShopPreviewTest.addToBag(detail);
        // The second add raises the same line to quantity 2. The test waits for the bag to show 2
        // before opening it, so the removal covers both units.
        ShopPreviewTest.waitForBag("42010101", "2");
        Activity bag = TestYourAppTest.openSection(detail, ShopPreviewTest.BAG_SECTION);
        AppDriver.waitFor(() -> ShopPreviewTest.bagLines(bag).size() == 1);
        // The size is read again once the bag is shown, so only the removal's event can match the
        // search below.
        int removeFrom = firebaseCount();
        ShopPreviewTest.bagLines(bag).get(0).findViewById(R.id.view_remove_button).performClick();
        Bundle remove = firebase(FirebaseAnalytics.Event.REMOVE_FROM_CART, removeFrom);
        assertEquals("420101", remove.getString(FirebaseAnalytics.Param.ITEM_ID));
        // The remove button drops the whole line: quantity 2, and value 2 × 6.5 = 13.0.
        assertEquals(2L, remove.getLong(FirebaseAnalytics.Param.QUANTITY));
        assertEquals(13.0, remove.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertTrue(facebookContent(facebook("RemoveFromCart", facebookFrom)).contains("\"quantity\":2,\"price\":6.5"));
    }

    @Test
    public void aCheckoutAndItsPaymentAreRecordedWithTheOrdersTotalsAndProducts() throws Exception {
        // Both sizes are read before readyCheckout because the begin-checkout events are logged
        // while the checkout is being prepared.
        int firebaseFrom = firebaseCount();
        int facebookFrom = AppEventsLogger.getLoggedEvents().size();
        Activity checkout = PaymentTest.readyCheckout();
        String number = PaymentTest.orderNumber(checkout);
        Bundle begin = firebase(FirebaseAnalytics.Event.BEGIN_CHECKOUT, firebaseFrom);
        assertEquals(6.5, begin.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals("EUR", begin.getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals(number, begin.getString(FirebaseAnalytics.Param.TRANSACTION_ID));
        AppEventsLogger.LoggedEvent facebookBegin = facebook("fb_mobile_initiated_checkout", facebookFrom);
        assertEquals(6.5, facebookBegin.valueToSum, 0);
        // The content is also passed as the failure message so that a mismatch shows it. The
        // leading and trailing .* let other fields come before, between and after the checked
        // ones.
        assertTrue(facebookContent(facebookBegin), facebookContent(facebookBegin).matches(".*\"id\":\"420101\",\"name\":\"Sourdough loaf\".*\"quantity\":1,\"price\":6.5.*"));

        PaymentTest.pay(checkout, "Test payment");
        Bundle purchase = firebase("ecommerce_purchase", firebaseFrom);
        // 11.4 is the product's 6.5 plus the shipping of 4.9. The 0.001 tolerance covers
        // floating-point rounding in that sum.
        assertEquals(11.4, purchase.getDouble(FirebaseAnalytics.Param.VALUE), 0.001);
        assertEquals(4.9, purchase.getDouble(FirebaseAnalytics.Param.SHIPPING), 0);
        assertEquals(number, purchase.getString(FirebaseAnalytics.Param.TRANSACTION_ID));
        assertEquals("sandbox", purchase.getString("payment_method"));
        AppEventsLogger.LoggedEvent facebookPurchase = facebook("fb_mobile_purchase", facebookFrom);
        assertEquals(11.4, facebookPurchase.valueToSum, 0.001);
        assertTrue(facebookContent(facebookPurchase), facebookContent(facebookPurchase).matches(".*\"id\":\"420101\",\"name\":\"Sourdough loaf\".*\"quantity\":1,\"price\":6.5.*"));
    }

    @Test
    public void theCollectionsListIsRecordedUnderItsTitleAndTheBagsMinusAsOneUnit() throws Exception {
        Activity home = ShopPreviewTest.bakeryHome();
        int firebaseFrom = firebaseCount();
        int facebookFrom = AppEventsLogger.getLoggedEvents().size();

        // Opening section 2001 is expected to log a list-view event whose category is the section
        // title, "Shop".
        TestYourAppTest.openSection(home, "2001");
        assertEquals("Shop", firebase(FirebaseAnalytics.Event.VIEW_ITEM_LIST, firebaseFrom).getString(FirebaseAnalytics.Param.ITEM_CATEGORY));
        assertEquals("Shop", facebook("ViewItemList", facebookFrom).parameters.getString("itemCategory"));

        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 0));
        ShopPreviewTest.waitForBag("42010101", "1");
        Activity bag = TestYourAppTest.openSection(home, ShopPreviewTest.BAG_SECTION);
        AppDriver.waitFor(() -> ShopPreviewTest.bagLines(bag).size() == 1);
        int minusFrom = firebaseCount();
        // Unlike the remove button used in the first test, the minus button takes out a single
        // unit. The event therefore carries quantity 1 and value 1 × 6.5 = 6.5.
        ShopPreviewTest.bagLines(bag).get(0).findViewById(R.id.view_minus_button).performClick();
        Bundle remove = firebase(FirebaseAnalytics.Event.REMOVE_FROM_CART, minusFrom);
        assertEquals(1L, remove.getLong(FirebaseAnalytics.Param.QUANTITY));
        assertEquals(6.5, remove.getDouble(FirebaseAnalytics.Param.VALUE), 0);
    }

    @Test
    public void smartProfileGetsThePageViewsOfTheShopAndNoneOfAnAppWithoutItsId() {
        Activity home = ShopPreviewTest.bakeryHome();
        // The NspCore app id comes from the previewed shop, and page views are sent only once it
        // is set.
        assertEquals("sp-bakeryco", NspCore.Instance.getAppId());
        AppDriver.waitFor(() -> pagesSentToSmartProfile().contains("VIEW Home"));
        ShopPreviewTest.openProduct(home, 0);
        AppDriver.waitFor(() -> pagesSentToSmartProfile().contains("VIEW Sourdough loaf"));

        // The number of trackings is read before the app at grid position 1 is previewed. The
        // equality below then shows that its preview sent no page view.
        int sent = NspCore.Instance.getTrackings().size();
        TestYourAppTest.previewNatively(TestYourAppTest.testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 1));
        assertEquals(sent, NspCore.Instance.getTrackings().size());
    }

    @Test
    public void errorReportsStartWithTheAppAndCarryThePreviewedAppsState() {
        ShopPreviewTest.bakeryHome();
        assertTrue(Sentry.isEnabled());

        Sentry.captureException(new IllegalStateException("preview failed"));
        // The report checked is the last one recorded, the one captured on the line above.
        SentryEvent report = SentryAndroid.getReports().get(SentryAndroid.getReports().size() - 1);
        assertEquals("MyObvizo", report.getEnvironment());
        // The messages are collected into a list whose toString serves as the failure message,
        // showing every breadcrumb if one is missing.
        List<String> breadcrumbs = report.getBreadcrumbs().stream().map(Breadcrumb::getMessage).collect(Collectors.toList());
        assertTrue(breadcrumbs.toString(), breadcrumbs.contains("isSandBox: true"));
        assertTrue(breadcrumbs.toString(), breadcrumbs.contains("backoffice: " + server.baseUrl() + "/apps/bakeryco"));
    }

    @Test
    public void theBillingModuleFindsNoSubscriptionPaid() {
        IGooglePlayBillingModuleInterface billing = GBGooglePlayBillingModuleManager.getInstance().getBridgeImplementation();
        // Each callback appends one entry: the purchase list on success and null on failure. A
        // failure and an empty success can therefore be told apart.
        List<List<GBPurchase>> answers = new ArrayList<>();
        billing.initSubscriptionManager(RuntimeEnvironment.getApplication(), new OnSubscriptionPurchaseResultListener() {
            @Override
            public void onSubscriptionPurchaseSuccess(ArrayList<GBPurchase> purchases) {
                answers.add(purchases);
            }

            @Override
            public void onSubscriptionPurchaseFailure() {
                answers.add(null);
            }
        });
        // Initialising the subscription manager produces the first answer. The test waits for it
        // before querying, so the second answer can only come from queryPurchases.
        AppDriver.waitFor(() -> answers.size() == 1);
        billing.queryPurchases();
        AppDriver.waitFor(() -> answers.size() == 2);
        // Both answers must be empty lists. A failure would have added null, and any purchase
        // would make a list non-empty; either makes this equality fail.
        assertEquals(List.of(List.of(), List.of()), answers);
    }
}
