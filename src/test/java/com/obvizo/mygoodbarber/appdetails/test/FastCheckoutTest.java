/*
 * Runs a second shop's fast checkout against a stub back office that each test starts and stops.
 * checkout logs in as the shop's owner, previews the app, adds one product to the bag and opens
 * the checkout. The helpers find fields by their hint and rows by their text, and look only at
 * views that are shown. After each action, pause runs the forms' one-second send delay, then
 * settle lets requests answer and lays the list out. The tests cover pickup, local delivery by
 * postal code with time slots, carrier methods and per-part errors, and they read the order's
 * readiness from the shared bag repository.
 */
package com.obvizo.mygoodbarber.appdetails.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.views.GBDeliverySlotDropdown;
import com.obvizo.v2.commerce.core.data.CommerceRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.Predicate;

import stubserver.BackOfficeServer;

/**
 * The fast checkout of Martin Outdoor, whose shop offers pickup, delivery by zip code and carriers,
 * against the stub server's orders: a new user signs up and pays with the sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FastCheckoutTest {

    /**
     * Set before each test and stopped after it, so each test starts from the server's initial
     * orders.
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

    /** The checkout of Martin Outdoor's bag, holding its trail backpack. */
    private static Activity checkout() {
        // The owner's first test tab is previewed natively, and it opens the shop whose product
        // goes into the bag.
        Activity home = TestYourAppTest.previewNatively(TestYourAppTest.testTab(AppDriver.logIn("bruno.martin@store.example", "bruno-pass-2"), 0));
        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 0));
        ShopPreviewTest.waitForBag("43010101", "1");
        CommerceCheckoutActivity.Companion.startActivity(home, "5004");
        Activity checkout = AppDriver.follow(home);
        settle(checkout);
        return checkout;
    }

    /** Lets the requests answer and the list lay out. */
    private static void settle(Activity screen) {
        // idle runs only tasks already due and never advances the clock, so delayed sends wait for
        // pause. The 30 real sleeps of 30 ms give requests on other threads time to answer.
        for (int i = 0; i < 30; i++) {
            CheckoutTest.layOut(screen.getWindow().getDecorView(), 8);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        CheckoutTest.layOut(screen.getWindow().getDecorView(), 8);
    }

    /** Lets the forms send what was typed (they wait a second), then the requests answer. */
    private static void pause(Activity screen) {
        // 1200 ms covers the forms' 1 s wait with 200 ms to spare, before the requests they send
        // are settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        settle(screen);
    }

    private static boolean shown(View view) {
        // Walks up through the parents until it reaches one that is not a View. A single ancestor
        // that is not VISIBLE hides the view.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The last view shown that matches, in the order of the screen. */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View view, Predicate<View> match) {
        // A parent is tested before its children, and each later match replaces the earlier one.
        // The result is the last match in screen order, so a matching child wins over its parent.
        V found = shown(view) && match.test(view) ? (V) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V last = find(((ViewGroup) view).getChildAt(i), match);
            found = last != null ? last : found;
        }
        return found;
    }

    /** Types in the field of that name, the last one shown when several are. */
    private static void type(Activity screen, String field, String text) {
        // String.valueOf turns a missing hint into "null", so a field without a hint never matches
        // a real field name.
        EditText edit = find(screen.getWindow().getDecorView(), v -> v instanceof EditText && field.equals(String.valueOf(((EditText) v).getHint())));
        edit.setText(text);
        pause(screen);
    }

    /** Taps the row (radio, button) that shows this text. */
    private static void tap(Activity screen, String text) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters.
        View view = find(screen.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        // Labels are usually not clickable themselves, so the search climbs to the row or button
        // that handles the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        pause(screen);
    }

    /** Signs up, names the buyer and accepts the terms. */
    private static void fillDetails(Activity checkout) {
        type(checkout, "E-mail", "jo.walker@trail.example");
        type(checkout, "Password", "switchback");
        type(checkout, "First name", "Jo");
        type(checkout, "Last name", "Walker");
        ((CheckBox) find(checkout.getWindow().getDecorView(), v -> v instanceof CheckBox)).performClick();
        pause(checkout);
    }

    private static void fillAddress(Activity checkout) {
        type(checkout, "Address", "12 Lake Road");
        type(checkout, "Postal code", "98105");
        type(checkout, "City", "Seattle");
    }

    /** Chooses the time slot of that label in the list of the method's slots. */
    private static void chooseSlot(Activity checkout, String label) {
        // No label match leaves the slot unchosen.
        Spinner slots = ((GBDeliverySlotDropdown) find(checkout.getWindow().getDecorView(), v -> v instanceof GBDeliverySlotDropdown)).getSpinner();
        for (int i = 0; i < slots.getCount(); i++) {
            if (label.equals(slots.getItemAtPosition(i))) {
                slots.setSelection(i);
            }
        }
        pause(checkout);
    }

    /** Whether the stub server answered the checkout's order as ready to be paid. */
    private static boolean readyToPay() {
        // Reads the pending order from the shared repository rather than from the screen.
        return CommerceRepository.getInstance().getBagRepository().getPendingOrder().getValue().getReadyToPay();
    }

    /** Pays with the sandbox and returns the screen that follows. */
    private static String pay(Activity checkout) {
        tap(checkout, "Test payment");
        tap(checkout, "Proceed");
        // Returns the description of the screen that the payment opens.
        return AppDriver.describe(AppDriver.follow(checkout));
    }

    @Test
    public void pickupShowsThePlaceAndItsMapWithoutAddressFormAndIsPaid() {
        Activity checkout = checkout();
        String shown = AppDriver.describe(checkout);
        assertTrue(shown, shown.contains("Shipping\nPickup at the Seattle store\nMartin Outdoor LLC (Free)\n450 Pine Street\n98101 Seattle\n"
                + "Martin Outdoor LLC\n450 Pine Street, 98101 Seattle\nLocal delivery\nCarrier delivery\nTime slot\nChoose a time slot\nPayment\n"));
        // With pickup, no address form is shown.
        assertFalse(shown, shown.contains("[Address:"));
        fillDetails(checkout);
        chooseSlot(checkout, "Tuesday - 03/02/2027 - 2:00 PM - 6:00 PM");
        shown = AppDriver.describe(checkout);
        assertTrue(shown, shown.contains("Time slot\nChoose a time slot\nTuesday - 03/02/2027 - 2:00 PM - 6:00 PM\nPayment\n"));
        // The slot chosen, the terms unticked are what Proceed asks for
        CheckBox terms = find(checkout.getWindow().getDecorView(), v -> v instanceof CheckBox);
        terms.performClick();
        pause(checkout);
        tap(checkout, "Test payment");
        tap(checkout, "Proceed");
        assertTrue(AppDriver.describe(checkout).contains("Please accept the terms of sale."));
        // Ticking again lets the payment through.
        terms.performClick();
        pause(checkout);
        shown = pay(checkout);
        assertTrue(shown, shown.contains("== CommercePaymentSuccessActivity\nThank you!\nOrder 1001\nA confirmation was sent to jo.walker@trail.example.\n"));
    }

    @Test
    public void localDeliveryAsksTheAddressOffersItsOwnMethodAndItsSlot() {
        Activity checkout = checkout();
        fillDetails(checkout);
        tap(checkout, "Local delivery");
        fillAddress(checkout);
        String shown = AppDriver.describe(checkout);
        assertTrue(shown, shown.contains("Local delivery\nCarrier delivery\n[Address: 12 Lake Road]\n"));
        assertTrue(shown, shown.contains("Shipping method\nSeattle delivery - $5.00\nDelivered within 1 day\nTime slot\nChoose a time slot\nPayment\n"));
        // Seattle delivery adds $5.00, so the bag's product costs $94.00 − $5.00 = $89.00.
        assertTrue(shown, shown.contains("Total\n$94.00\n"));
        // The pickup place is no longer shown once local delivery is chosen.
        assertFalse(shown, shown.contains("Martin Outdoor LLC (Free)"));
        // Its slot taken, Tuesday's can't be chosen; the order needs one
        Spinner slots = ((GBDeliverySlotDropdown) find(checkout.getWindow().getDecorView(), v -> v instanceof GBDeliverySlotDropdown)).getSpinner();
        assertEquals("Tuesday - 03/02/2027 - 9:00 AM - 12:00 PM", slots.getItemAtPosition(1));
        // Entry 1 is disabled while entry 2 can still be chosen.
        assertFalse(((BaseAdapter) slots.getAdapter()).isEnabled(1));
        assertTrue(((BaseAdapter) slots.getAdapter()).isEnabled(2));
        tap(checkout, "Test payment");
        tap(checkout, "Proceed");
        assertTrue(AppDriver.describe(checkout).contains("Please choose a time slot."));
        // Without a slot, the server does not mark the order ready to pay.
        assertFalse(readyToPay());
        chooseSlot(checkout, "Wednesday - 03/03/2027 - 5:00 PM - 8:00 PM");
        assertTrue(readyToPay());
    }

    @Test
    public void carrierDeliveryAsksTheAddressAndTakesTheMethodPicked() {
        Activity checkout = checkout();
        fillDetails(checkout);
        tap(checkout, "Carrier delivery");
        fillAddress(checkout);
        tap(checkout, "Two-day air - $19.00");
        String shown = AppDriver.describe(checkout);
        assertTrue(shown, shown.contains("Shipping method\nGround - $7.50\nDelivered in 3 to 5 days\nTwo-day air - $19.00\nDelivered in 1 to 2 days\n"));
        // The method picked is the one billed: $89.00 + $19.00 two-day air = $108.00.
        assertTrue(shown, shown.contains("Total\n$108.00\n"));
        assertTrue(readyToPay());
    }

    @Test
    public void proceedingWithAPartMissingShowsTheErrorOfThatPart() {
        Activity checkout = checkout();
        tap(checkout, "Test payment");
        tap(checkout, "Proceed");
        String shown = AppDriver.describe(checkout);
        // With nothing filled in, the error shows on the details part.
        assertTrue(shown, shown.contains("Your details\n[First name: ]\nYour first name is required\n"));

        fillDetails(checkout);
        tap(checkout, "Carrier delivery");
        tap(checkout, "Proceed");
        shown = AppDriver.describe(checkout);
        assertTrue(shown, shown.contains("Carrier delivery\n[Address: ]\nThis field is required\n"));

        fillAddress(checkout);
        ((Switch) find(checkout.getWindow().getDecorView(), v -> v instanceof Switch)).performClick();
        pause(checkout);
        type(checkout, "First name", "Sam");
        tap(checkout, "Proceed");
        shown = AppDriver.describe(checkout);
        // The billing form reports its own missing last name, below the delivery address.
        assertTrue(shown, shown.contains("Bill to a different address\n[First name: Sam]\n[Last name: ]\nYour last name is required\n[Address: 12 Lake Road]\n"));
    }

    @Test
    public void localDeliveryIsOfferedOnlyToThePostalCodesItServes() {
        Activity checkout = checkout();
        // No details are filled in, since only the delivery methods offered for the address are
        // checked.
        tap(checkout, "Local delivery");
        type(checkout, "Address", "16 Main Street");
        type(checkout, "Postal code", "98052");
        type(checkout, "City", "Redmond");
        String shown = AppDriver.describe(checkout);
        // The local method serves 98105 but not 98052, so none is offered here.
        assertTrue(shown, shown.contains("Shipping method\nNo shipping method for this address\n"));
        // Retyping the postal code alone brings back the local method.
        type(checkout, "Postal code", "98105");
        shown = AppDriver.describe(checkout);
        assertTrue(shown, shown.contains("Shipping method\nSeattle delivery - $5.00\n"));
    }
}
