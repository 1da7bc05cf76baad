/*
 * Drives a guest checkout from start to finish under Robolectric and checks what each payment
 * method leads to: the screen opened, the bag, and the stub server's stored orders. Each test gets
 * a fresh BackOfficeServer. readyCheckout builds on checkout, which reuses ShopPreviewTest's home,
 * product and bag helpers; it then fills the form key by key and polls the checkout view model's
 * live data between steps, because each step depends on the server's answer to the one before. pay
 * and next follow the request under way to whichever screen it opens, and results are read as text
 * through AppDriver.describe. Static approval switches on Stripe and Wallet are turned on inside
 * some tests and reset after each one.
 */
package com.obvizo.mygoodbarber.appdetails.test;

import static com.obvizo.mygoodbarber.appdetails.test.ShopPreviewTest.BAG_SECTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.wallet.Wallet;
import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment;
import com.obvizo.v2.commerce.core.common.views.GBCardNumberEditText;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity;
import com.stripe.android.Stripe;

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
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.BackOfficeServer;

/**
 * Paying a guest order of Bakery &amp; Co with each payment method its shop activates, against
 * the stub server's payment endpoints and the payment services' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {

    /**
     * Typed twice into the form and expected back in the success screen's confirmation line, so
     * both must use this one value.
     */
    private static final String EMAIL = "lea.roux@mail.example";

    /**
     * Replaced for every test; the MercadoPago test reads its checkout orders map directly to see
     * which orders the server kept.
     */
    private BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        // The port is fixed, so the previous test's server must already be stopped, as stopServer
        // does after each test.
        server = BackOfficeServer.start(BackOfficeServer.PORT);
    }

    @After
    public void stopServer() {
        // These switches are static, so a test that turns them on would otherwise leave card and
        // wallet payments approved for the tests that follow.
        Stripe.setApprovesPayments(false);
        Wallet.setApprovesPayments(false);
        server.stop();
    }

    /** Lays the screen out and runs what is due, a few times, as frames would; ends laid out. */
    private static void settle(Activity screen) {
        // Ten rounds let work posted during one layout pass be laid out in the next. The closing
        // layOut leaves the views measured for the caller's lookups.
        for (int i = 0; i < 10; i++) {
            CheckoutTest.layOut(screen.getWindow().getDecorView(), 8);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CheckoutTest.layOut(screen.getWindow().getDecorView(), 8);
    }

    /**
     * Depth-first walk that collects, in tree order, each visible view of that type that passes
     * the test. A view that is not VISIBLE (INVISIBLE or GONE) is skipped together with its whole
     * subtree, so hidden fields never match.
     */
    private static <V extends View> List<V> find(View view, Class<V> type, Predicate<V> test) {
        List<V> found = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (type.isInstance(view) && test.test(type.cast(view))) {
                found.add(type.cast(view));
            }
            // The ViewGroup check sits in the loop condition, so the loop runs zero times for leaf
            // views.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type, test));
            }
        }
        return found;
    }

    /** Types into the field of that hint (the index-th of them), key by key. */
    private static void type(Activity screen, String hint, int index, String text) {
        // getHint returns a possibly null CharSequence; String.valueOf turns it into a comparable
        // string. The index picks among fields that share a hint, in tree order, such as the two
        // E-mail fields filled by readyCheckout.
        EditText field = find(screen.getWindow().getDecorView(), EditText.class, f -> hint.equals(String.valueOf(f.getHint()))).get(index);
        field.requestFocus();
        // Cleared first so that typing again, as with the card number typed twice, replaces the
        // text instead of extending it.
        field.setText("");
        // Appending one character at a time fires the text watchers on every key, as a keyboard
        // would, so formatters such as the card number's grouping see each step.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
        settle(screen);
    }

    /** Taps the row that shows that text. */
    private static void tap(Activity screen, String text) {
        // contentEquals matches the whole text, not a substring, so a longer label that merely
        // contains the text is not tapped.
        List<TextView> shown = find(screen.getWindow().getDecorView(), TextView.class, t -> text.contentEquals(t.getText()));
        // When nothing matches, the failure message is the screen's described text, which shows
        // what was there instead.
        assertTrue(AppDriver.describe(screen), !shown.isEmpty());
        View view = shown.get(0);
        // Climbs from the label to its first clickable ancestor, which is the row that owns the
        // click listener.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(screen);
    }

    static CommerceCheckoutViewModel viewModel(Activity checkout) {
        // Gets the view model stored on the activity under the BAG_SECTION key, so the test reads
        // and drives the same instance whose live data the screen observes.
        return new ViewModelProvider((FragmentActivity) checkout).get(BAG_SECTION, CommerceCheckoutViewModel.class);
    }

    /** The checkout of a sourdough loaf by a guest, as it opens. */
    static Activity checkout() {
        Activity home = ShopPreviewTest.bakeryHome();
        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 0));
        // Waits until the bag holds one unit of variant 42010101 before checkout starts, so the
        // order is built from a filled bag.
        ShopPreviewTest.waitForBag("42010101", "1");
        CommerceCheckoutActivity.Companion.startActivity(home, BAG_SECTION);
        // Returns the screen that the start request above opened over the home.
        Activity checkout = AppDriver.follow(home);
        settle(checkout);
        return checkout;
    }

    /**
     * The checkout of a sourdough loaf by a guest, whose details and address are typed in, with
     * its shipping method chosen and the terms accepted: the order is ready to be paid.
     */
    static Activity readyCheckout() {
        Activity checkout = checkout();
        type(checkout, "E-mail", 0, EMAIL);
        type(checkout, "First name", 0, "Léa");
        type(checkout, "Last name", 0, "Roux");
        type(checkout, "E-mail", 1, EMAIL);
        type(checkout, "Phone", 0, "0601020304");
        type(checkout, "Address", 0, "3 place Bellecour");
        type(checkout, "Postal code", 0, "69002");
        type(checkout, "City", 0, "Lyon");
        // The form sends the address a second after the last key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        CommerceCheckoutViewModel viewModel = viewModel(checkout);
        // Done once the order carries a billing address and no request is loading. Tapping a
        // shipping method earlier would race the address answer.
        AppDriver.waitFor(() -> {
            settle(checkout);
            return viewModel.getMOrderLiveData().getValue().getBillingAddress() != null && !viewModel.getMIsLoading().getValue();
        });
        // The row's label joins the method name and its price, and it must match the shown text
        // exactly.
        tap(checkout, "Courier - 4.90 €");
        // The terms are accepted once the order has its method, lest the two answers cross
        AppDriver.waitFor(() -> {
            settle(checkout);
            return viewModel.getMOrderLiveData().getValue().hasShippingMethodSelected() && !viewModel.getMIsLoading().getValue();
        });
        ((CheckBox) checkout.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
        AppDriver.waitFor(() -> {
            settle(checkout);
            return viewModel.getMOrderLiveData().getValue().getReadyToPay();
        });
        return checkout;
    }

    /** Chooses the payment method of that label, taps "Proceed" and returns the screen opened. */
    static Activity pay(Activity checkout, String method) {
        tap(checkout, method);
        tap(checkout, "Proceed");
        return next(checkout);
    }

    /** Waits for the screen that the request under way opens. */
    static Activity next(Activity screen) {
        // A one-element array lets the lambda keep the screen it found, since a captured local
        // must be effectively final. The wait ends once follow returns a screen other than the one
        // passed in.
        Activity[] next = {screen};
        AppDriver.waitFor(() -> (next[0] = AppDriver.follow(screen)) != screen);
        return next[0];
    }

    static String orderNumber(Activity checkout) {
        return viewModel(checkout).getMOrderLiveData().getValue().getOrderNumber();
    }

    /** Asks to delete the checkout's order, as its closing does (Robolectric destroys no finished screen); returns its id. */
    private static String close(Activity checkout) {
        // The id is read before deleting, because the order live data becomes null once the delete
        // lands.
        String id = viewModel(checkout).getMOrderLiveData().getValue().getId();
        viewModel(checkout).deleteCurrentOrder();
        // Waiting for the null order ensures the deletion has been answered before the caller
        // checks the server's orders map.
        AppDriver.waitFor(() -> viewModel(checkout).getMOrderLiveData().getValue() == null);
        return id;
    }

    /** Waits until the checkout's banner shows that message. */
    private static void waitForBanner(Activity checkout, String message) {
        try {
            AppDriver.waitFor(() -> {
                settle(checkout);
                return AppDriver.describe(checkout).contains(message);
            });
        } catch (AssertionError e) {
            // Wraps the timeout with the screen's described text, so a failed wait shows which
            // banner, if any, was shown instead.
            throw new AssertionError(AppDriver.describe(checkout), e);
        }
    }

    @Test
    public void theSandboxPaymentShowsTheOrdersNumberAndEmptiesTheBag() {
        Activity checkout = readyCheckout();
        String number = orderNumber(checkout);
        Activity success = pay(checkout, "Test payment");
        assertTrue(success instanceof CommercePaymentSuccessActivity);
        settle(success);
        // The success text's lines are joined by newlines, as describe renders them. The number
        // was read before paying, so this also proves the screen refers to the same order.
        assertTrue(AppDriver.describe(success), AppDriver.describe(success).contains("Thank you!\nOrder " + number + "\nA confirmation was sent to " + EMAIL + ".\n"));
        // Called with no arguments, it waits for an empty bag, so the successful payment emptied
        // it.
        ShopPreviewTest.waitForBag();
    }

    @Test
    public void anOfflinePaymentShowsTheOfflineSuccessScreen() {
        Activity checkout = readyCheckout();
        String number = orderNumber(checkout);
        // Pay on delivery confirms with its own button instead of Proceed, so pay() is not used
        // here.
        tap(checkout, "Pay on delivery");
        tap(checkout, "Confirm my order");
        Activity success = next(checkout);
        assertTrue(success instanceof CommercePaymentSuccessActivity);
        settle(success);
        assertTrue(AppDriver.describe(success), AppDriver.describe(success).contains("Order " + number
                + "\nYour order is booked: you pay on delivery. A confirmation was sent to " + EMAIL + ".\n"));
        ShopPreviewTest.waitForBag();
    }

    @Test
    public void anInvalidCardNumberTurnsRedADeclinedCardLeavesTheOrderUnpaidAndAnApprovedOnePaysIt() {
        Activity checkout = readyCheckout();
        String orderNumber = orderNumber(checkout);
        tap(checkout, "Credit card");
        // Kept to read its formatted text and background color after each retype.
        GBCardNumberEditText number = find(checkout.getWindow().getDecorView(), GBCardNumberEditText.class, f -> true).get(0);
        // This 16-digit number is treated as invalid. It is shown grouped by fours, and its
        // background color is kept as the invalid color.
        type(checkout, "Card number", 0, "4242424242424241");
        assertEquals("4242 4242 4242 4241", number.getText());
        int red = ((ColorDrawable) number.getBackgroundView().getBackground()).getColor();
        type(checkout, "Card number", 0, "4242424242424242");
        assertNotEquals(red, ((ColorDrawable) number.getBackgroundView().getBackground()).getColor());
        type(checkout, "Name on the card", 0, "Lea Roux");
        // The expiry month is 12, followed by the year two years from now modulo 100, so the card
        // is never expired whenever the test runs.
        type(checkout, "MM/YY", 0, "12" + (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);
        type(checkout, "CVC", 0, "123");

        tap(checkout, "Proceed");
        // assertSame proves that the declined payment opened no screen and the checkout stays in
        // front.
        assertSame(checkout, AppDriver.follow(checkout));
        waitForBanner(checkout, "Your card was declined.");
        // A failed payment leaves the bag as it was.
        ShopPreviewTest.waitForBag("42010101", "1");

        // Stripe's other methods: its payment sheet declines too
        tap(checkout, "Other payment methods");
        tap(checkout, "Proceed");
        assertSame(checkout, AppDriver.follow(checkout));
        waitForBanner(checkout, "The payment failed.");
        ShopPreviewTest.waitForBag("42010101", "1");

        // From here Stripe approves, so the same card details now pay. pay() taps the Credit card
        // row again before Proceed.
        Stripe.setApprovesPayments(true);
        Activity success = pay(checkout, "Credit card");
        assertTrue(success instanceof CommercePaymentSuccessActivity);
        settle(success);
        assertTrue(AppDriver.describe(success), AppDriver.describe(success).contains("Thank you!\nOrder " + orderNumber + "\n"));
        ShopPreviewTest.waitForBag();
    }

    /** The payment dialogs that the checkout shows. */
    private static long paymentDialogs(Activity checkout) {
        // Counts the loading dialogs that are added among the checkout fragment's child fragments.
        // After recreation, a restored dialog appears here too, so a count of 2 would mean a
        // second dialog was stacked on top.
        return ((CommerceCheckoutActivity) checkout).getCheckoutFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommerceCheckoutLoadingDialogFragment && f.isAdded()).count();
    }

    @Test
    public void thePaymentDialogOfACheckoutRecreatedWhilePayingClosesWhenThePaymentEnds() {
        Activity checkout = checkout();
        // Sets the paying flag directly on the view model, with no payment under way; the flag
        // alone shows the dialog.
        viewModel(checkout).setIsPayingLoading(true);
        settle(checkout);
        assertEquals(1, paymentDialogs(checkout));

        // recreate rebuilds the activity; the view model and the restored dialog carry over, so
        // exactly one dialog must remain.
        Activity recreated = AppDriver.recreate(checkout);
        settle(recreated);
        assertEquals(1, paymentDialogs(recreated));
        // Clearing the flag on the recreated screen's view model must dismiss the dialog that
        // carried over.
        viewModel(recreated).setIsPayingLoading(false);
        settle(recreated);
        assertEquals(0, paymentDialogs(recreated));
    }

    /** The address of the link "Approve" of the authorization page that the screen's web view shows. */
    private String approveLink(Activity screen) throws Exception {
        // Takes the first visible WebView and fetches its last loaded URL again over HTTP to read
        // the page text.
        WebView web = find(screen.getWindow().getDecorView(), WebView.class, w -> true).get(0);
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page must show the payee and the total, 11.40 EUR, which is the 6.50 loaf plus the
        // 4.90 courier fee.
        assertTrue(page, page.contains("Bakery &amp; Co SARL: 11.40 EUR"));
        // Captures the href of the first anchor whose text is exactly Approve; [^"]* stops at the
        // closing quote.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">Approve</a>").matcher(page);
        assertTrue(page, link.find());
        // The href is HTML-escaped in the page, so each &amp; is turned back into & to rebuild the
        // URL's query.
        return link.group(1).replace("&amp;", "&");
    }

    /** Approves the payment on the screen's authorization page and returns the screen opened. */
    private Activity approve(Activity screen) throws Exception {
        WebView web = find(screen.getWindow().getDecorView(), WebView.class, w -> true).get(0);
        // Hands the link to the screen's WebViewClient as if the page's Approve link were
        // followed. The client's override is what ends the authorization and opens the next
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, approveLink(screen));
        return next(screen);
    }

    /** Pays with the method of that label, approves on its authorization screen, of that class: the success screen shows; returns the checkout. */
    private Activity payApprovedOnAuthorizationPage(String method, Class<? extends Activity> authorizationScreen) throws Exception {
        Activity checkout = readyCheckout();
        String number = orderNumber(checkout);
        // pay taps the method and Proceed; with these methods, the screen that opens is the
        // authorization screen, not the success screen.
        Activity authorization = pay(checkout, method);
        assertTrue(authorizationScreen.isInstance(authorization));
        Activity success = approve(authorization);
        assertTrue(success instanceof CommercePaymentSuccessActivity);
        settle(success);
        assertTrue(AppDriver.describe(success), AppDriver.describe(success).contains("Thank you!\nOrder " + number + "\n"));
        ShopPreviewTest.waitForBag();
        return checkout;
    }

    @Test
    public void aPayPalPaymentApprovedOnItsAuthorizationPageShowsTheSuccessScreen() throws Exception {
        payApprovedOnAuthorizationPage("Paypal", CommercePaymentExternalAuthorizationActivity.class);
    }

    @Test
    public void aMercadoPagoPaymentApprovedOnItsAuthorizationPageShowsTheSuccessScreenThenANewCheckoutPays() throws Exception {
        // Returns the paid checkout, still alive, so its order can be closed at the end.
        Activity paid = payApprovedOnAuthorizationPage("Mercado Pago", MercadoPagoPaymentExternalAuthorizationActivity.class);
        // The next checkout opens without that payment's outcome, and pays with the sandbox
        Activity checkout = readyCheckout();
        // Read before paying, so the paid order can be looked up on the server afterwards.
        String sandboxPaid = viewModel(checkout).getMOrderLiveData().getValue().getId();
        assertTrue(pay(checkout, "Test payment") instanceof CommercePaymentSuccessActivity);

        // Paid orders stay on the server, even when their checkout asks to delete them; an unpaid one goes
        assertTrue(server.checkout.orders.containsKey(close(paid)));
        assertTrue(server.checkout.orders.containsKey(sandboxPaid));
        assertFalse(server.checkout.orders.containsKey(close(readyCheckout())));
    }

    @Test
    public void googlePayPaysOnlyWithThePaymentItsSheetGives() {
        Activity checkout = readyCheckout();
        String number = orderNumber(checkout);
        // With approval off, the wallet's sheet gives no payment, so the checkout stays in front
        // with a failure banner.
        tap(checkout, "Google Pay");
        tap(checkout, "Proceed");
        assertSame(checkout, AppDriver.follow(checkout));
        waitForBanner(checkout, "The payment failed.");

        Wallet.setApprovesPayments(true);
        // Proceed again on the same checkout: the Google Pay row stays selected, so it is not
        // tapped again.
        tap(checkout, "Proceed");
        Activity success = next(checkout);
        assertTrue(success instanceof CommercePaymentSuccessActivity);
        settle(success);
        assertTrue(AppDriver.describe(success), AppDriver.describe(success).contains("Thank you!\nOrder " + number + "\n"));
        ShopPreviewTest.waitForBag();
    }
}
