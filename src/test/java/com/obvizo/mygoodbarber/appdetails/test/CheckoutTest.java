/*
 * Runs the shop's checkout against a stub back office that each test starts and stops. The tests
 * fill the bag through the shop preview, then open the checkout and drive its forms through their
 * views. They check the screen through its text description and the order held by the checkout's
 * view model. settle is called after each action: it advances the main looper, gives background
 * requests real time to answer, and lays the screen out so the list binds its rows. The scenarios
 * cover a guest order, a sign-up followed by a logged-in order, required-field errors and terms,
 * and errors from sign-up and from withdrawn products.
 */
package com.obvizo.mygoodbarber.appdetails.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutTermsOfServiceActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.BackOfficeServer;

/**
 * The checkout of Bakery &amp; Co's bag against the stub server's orders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutTest {

    /**
     * Set before each test and stopped after it, so no order or account carries over from one test
     * to the next.
     */
    private BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        // Every test starts its server on the same fixed port, so stopServer has to release the
        // port before the next test can start its own.
        server = BackOfficeServer.start(BackOfficeServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lays the screen out at the display's width and {@code screens} times its height, as a frame would. */
    static void layOut(View root, int screens) {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        // The height is multiplied so that the checkout's list, laid out 8 screens tall, binds its
        // lower rows too; with screens at 1, only the rows in one display height stay attached.
        int height = root.getResources().getDisplayMetrics().heightPixels * screens;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Runs the listeners that wait for a pre-draw pass, which a real frame would trigger after
        // layout.
        root.getViewTreeObserver().dispatchOnPreDraw();
    }

    /** Lets the requests and the forms' delays (1 s) run, the screen laid out. */
    private static String settle(Activity screen, int screens) {
        // Each of the 30 rounds advances the looper clock by 100 ms, 3 s in all, which is past the
        // forms' 1 s delays. The 30 ms real sleep, about 0.9 s in all, gives request threads
        // outside the looper time to answer.
        for (int i = 0; i < 30; i++) {
            layOut(screen.getWindow().getDecorView(), screens);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A frame due meanwhile lays the list out at the window's height only
        layOut(screen.getWindow().getDecorView(), screens);
        // Callers assert on the returned description, so it is taken only after the final layout.
        return AppDriver.describe(screen);
    }

    private static String settle(Activity screen) {
        // Eight screens tall by default, so all of the checkout's rows are bound and can be found
        // by id or text.
        return settle(screen, 8);
    }

    /** The checkout of the bag, from the bag's section. */
    private static Activity checkout(Activity home) {
        CommerceCheckoutActivity.Companion.startActivity(home, "2004");
        // The screen started from home is taken as the checkout. Its view model is polled until
        // the order has arrived and loading is over, or the activity is finishing.
        Activity checkout = AppDriver.follow(home);
        // Its order answered, unless an empty bag closes it
        AppDriver.waitFor(() -> checkout.isFinishing() || PaymentTest.viewModel(checkout).getMOrderLiveData().getValue() != null
                && !PaymentTest.viewModel(checkout).getMIsLoading().getValue());
        // The order's answer can trigger delayed form updates, so the screen is settled before it
        // is returned.
        settle(checkout);
        return checkout;
    }

    private static void type(View form, int field, String text) {
        ((GBProfileBasicField) form.findViewById(field)).getEditText().setText(text);
    }

    /** Fills the guest's details, a shipping address and, if {@code city}, its city. */
    private static void fillDetails(Activity checkout, String city) {
        // All fields are typed into the billing form. The shipping form is filled separately where
        // a test needs it.
        View form = checkout.findViewById(R.id.view_userform_billing);
        type(form, R.id.view_tv_firstname_field, "Lea");
        type(form, R.id.view_tv_lastname_field, "Martin");
        type(form, R.id.view_tv_email_field, "lea@example.org");
        type(form, R.id.view_tv_phonenumber_field, "0612345678");
        type(form, R.id.view_tv_address_field, "3 rue Neuve");
        type(form, R.id.view_tv_zipcode_field, "69001");
        // An empty city leaves a required field blank for the test of the scroll to a missing
        // field.
        type(form, R.id.view_tv_city_field, city);
        settle(checkout);
    }

    /**
     * Searches depth first in child order and returns the first view whose whole text equals the
     * given text. It returns null when none matches, and tap then fails with a
     * NullPointerException.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row or button that shows this text. */
    private static void tap(Activity screen, String text) {
        View view = findText(screen.getWindow().getDecorView(), text);
        // The matching text is often a label inside a row, so the search climbs to the nearest
        // ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(screen);
    }

    /** Picks this choice in the guest's details' dropdown. */
    private static void pick(Activity checkout, int dropdown, String choice) {
        // Only dropdowns inside the billing form are searched.
        Spinner spinner = ((GBProfileDropdown) checkout.findViewById(R.id.view_userform_billing).findViewById(dropdown)).getSpinner();
        // If no item equals the choice, the selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (choice.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        settle(checkout);
    }

    private static void toggle(Activity screen, int line) {
        ((CompoundButton) screen.findViewById(line).findViewById(R.id.view_toggle_switch)).setChecked(true);
        settle(screen);
    }

    private static void acceptTerms(Activity checkout) {
        ((CheckBox) checkout.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
        settle(checkout);
    }

    /** Taps "Proceed" and returns the new message that the checkout's banner shows. */
    private static String proceed(Activity checkout) {
        BannerMessageView banner = checkout.findViewById(R.id.view_top_banner);
        // The banner must show a non-empty message different from this one. The same message shown
        // twice in a row is therefore not seen as new.
        String before = banner.getMessage();
        checkout.findViewById(R.id.view_order_proceed_button).performClick();
        AppDriver.waitFor(() -> !banner.getMessage().isEmpty() && !banner.getMessage().equals(before));
        return banner.getMessage();
    }

    private static void applyPromoCode(Activity checkout, String code) {
        ((GBMatEditText) checkout.findViewById(R.id.view_edt_entercode_input)).getEditText().setText(code);
        // This does not settle, so each caller settles and reads the result itself.
        checkout.findViewById(R.id.view_btn_apply_coupon).performClick();
    }

    @Test
    public void aGuestOrderShowsTheBagsLinesAndItsTotalsFollowTheShippingMethodAndPromoCode() {
        Activity home = ShopPreviewTest.bakeryHome();
        Activity detail = ShopPreviewTest.openProduct(home, 0);
        ShopPreviewTest.addToBag(detail);
        ShopPreviewTest.addToBag(detail);
        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 1));
        // The bag holds two of the first product and one of the second.
        ShopPreviewTest.waitForBag("42010101", "2", "42010501", "1");
        Activity checkout = checkout(home);
        String shown = AppDriver.describe(checkout);
        // Line totals: two loaves make 13.00 €, plus 3.20 € for the half rye, which gives the
        // 16.20 € subtotal.
        assertTrue(shown, shown.contains("Sourdough loaf\nx2\n13.00 €\nRye and walnut bread\nSize: Half\nx1\n3.20 €\nSubtotal\n16.20 €\n"));
        // Courier is the method preselected: 16.20 + 4.90 = 21.10 €.
        assertTrue(shown, shown.contains("Shipping (taxes incl.)\n4.90 €\nTotal\n21.10 €\n"));
        assertTrue(shown, shown.contains("Courier - 4.90 €\nDelivered in 1 to 2 days\nExpress courier - 9.90 €\n"));

        fillDetails(checkout, "Lyon");
        tap(checkout, "Express courier - 9.90 €");
        shown = settle(checkout);
        assertTrue(shown, shown.contains("Sourdough loaf\nx2\n13.00 €\nRye and walnut bread\nSize: Half\nx1\n3.20 €\n"));
        // Express replaces the courier price: 16.20 + 9.90 = 26.10 €.
        assertTrue(shown, shown.contains("Shipping (taxes incl.)\n9.90 €\nTotal\n26.10 €\n"));

        toggle(checkout, R.id.view_toggle_container);
        applyPromoCode(checkout, "NOPE");
        assertTrue(settle(checkout).contains("[Promo code: NOPE]\nApply\nThis promo code is not valid.\n"));
        // A code typed in lower case is accepted as typed
        applyPromoCode(checkout, "bread10");
        shown = settle(checkout);
        assertFalse(shown, shown.contains("This promo code is not valid."));
        // The discount is 10% of the subtotal: 16.20 × 0.10 = 1.62 €.
        assertTrue(shown, shown.contains("Subtotal\n16.20 €\nDiscount\n-1.62 €\n"));
        // 16.20 − 1.62 + 9.90 express shipping = 24.48 €.
        assertTrue(shown, shown.contains("Total\n24.48 €\n"));

        // The state picked in a country that has states is the one the order gets
        pick(checkout, R.id.view_dropdown_country_field, "Canada");
        pick(checkout, R.id.view_dropdown_state_field, "Ontario");
        // The order stores the state's code, not the name shown in the dropdown.
        assertEquals("ON", PaymentTest.viewModel(checkout).getMOrderLiveData().getValue().getBillingAddress().getState());
    }

    @Test
    public void aGuestWhoSignsUpChecksOutAgainLoggedInToAnAddressSavedThenPaysAndOnlyInThatApp() {
        Activity home = ShopPreviewTest.bakeryHome();
        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 0));
        Activity checkout = checkout(home);
        fillDetails(checkout, "Lyon");
        // This opens a separate shipping form, and its address becomes the one saved for delivery.
        toggle(checkout, R.id.view_userform_shipping_toggle);
        View shipping = checkout.findViewById(R.id.view_userform_shipping);
        type(shipping, R.id.view_tv_address_field, "8 quai Saint-Vincent");
        // Switching on the password asks for an account to be created along with the order, which
        // is what logs the user in.
        toggle(checkout, R.id.view_password_toggle_container);
        type(checkout.findViewById(R.id.view_password_base_container), R.id.view_edt_password_input, "bread-pass-1");
        tap(checkout, "Test payment");
        acceptTerms(checkout);
        checkout.findViewById(R.id.view_order_proceed_button).performClick();
        AppDriver.follow(checkout);
        assertTrue(GBApiUserManager.instance().isLoggedIn());

        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 1));
        checkout = checkout(home);
        String shown = AppDriver.describe(checkout);
        // Logged in, the checkout shows the saved shipping address as a card rather than the guest
        // form.
        assertTrue(shown, shown.contains("Shipping address\nModify\nLea Martin\n8 quai Saint-Vincent\n69001 Lyon\nFR\n"));
        assertFalse(shown, shown.contains("[First name:"));
        checkout.findViewById(R.id.view_shipping_address_container).findViewById(R.id.view_btn_modify).performClick();
        // The request is read before follow consumes it, so that its result can be handed back to
        // the checkout below.
        Intent request = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        Activity addresses = AppDriver.follow(checkout);
        assertTrue(addresses instanceof CommerceCheckoutCustomerActivity);
        tap(addresses, "Lea Martin\n3 rue Neuve\n69001 Lyon\nFR");
        // Robolectric does not route an activity's result back to its caller, so the address
        // picked is delivered by hand.
        shadowOf(checkout).receiveResult(request, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        shown = settle(checkout);
        assertTrue(shown, shown.contains("Shipping address\nModify\nLea Martin\n3 rue Neuve\n69001 Lyon\nFR\n"));

        // Logged in, a company typed goes to the order, which is paid once its method and payment are chosen
        EditText company = ((GBProfileBasicField) checkout.findViewById(R.id.view_shipping_mandatory_form).findViewById(R.id.view_tv_company_mandatory_field)).getEditText();
        company.requestFocus();
        company.setText("Roux Events");
        settle(checkout);
        assertEquals("Roux Events", PaymentTest.viewModel(checkout).getMOrderLiveData().getValue().getCompany());
        // The number is read before payment so that it can be compared with the success screen.
        String number = PaymentTest.orderNumber(checkout);
        tap(checkout, "Courier - 4.90 €");
        tap(checkout, "Test payment");
        checkout.findViewById(R.id.view_order_proceed_button).performClick();
        Activity success = PaymentTest.next(checkout);
        assertTrue(success instanceof CommercePaymentSuccessActivity);
        shown = settle(success);
        assertTrue(shown, shown.contains("Thank you!\nOrder " + number + "\n"));

        // The shop user stays with Bakery & Co: Garden Corner's preview has none
        TestYourAppTest.previewNatively(TestYourAppTest.testTab(AppDriver.logIn("ana.diaz@shop.example", "ana-pass-1"), 1));
        assertFalse(GBApiUserManager.instance().isLoggedIn());
    }

    @Test
    public void proceedingScrollsToTheMissingFieldThenAsksForTheTermsWhichOpenFromTheirLine() {
        Activity home = ShopPreviewTest.bakeryHome();
        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 0));
        Activity checkout = checkout(home);
        fillDetails(checkout, "");
        tap(checkout, "Test payment");
        View form = checkout.findViewById(R.id.view_userform_billing);
        View city = form.findViewById(R.id.view_tv_city_field);
        // The checkout's list is scrolled to its end and laid out one screen tall, so the billing
        // rows above are detached.
        RecyclerView list = ((CommerceCheckoutFragment) ((CommerceCheckoutActivity) checkout).getCheckoutFragment()).viewContainer;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(checkout, 1);
        assertFalse(city.isAttachedToWindow());

        checkout.findViewById(R.id.view_order_proceed_button).performClick();
        String shown = settle(checkout, 1);
        int[] place = new int[2];
        city.getLocationInWindow(place);
        // After Proceed, the city field is attached again and sits in the top half of the window.
        assertTrue(city.isAttachedToWindow() && place[1] >= 0 && place[1] < checkout.getResources().getDisplayMetrics().heightPixels / 2);
        assertTrue(shown, shown.contains("[City: ]\nThis field is required\n"));

        type(form, R.id.view_tv_city_field, "Lyon");
        // Two digits fail the phone field's minimum of 4 characters.
        type(form, R.id.view_tv_phonenumber_field, "06");
        settle(checkout);
        checkout.findViewById(R.id.view_order_proceed_button).performClick();
        shown = settle(checkout);
        assertTrue(shown, shown.contains("[Phone: 06]\nAt least 4 characters\n"));
        type(form, R.id.view_tv_phonenumber_field, "0612345678");
        settle(checkout);
        // With every field valid, the terms are the only thing left to block the order.
        assertEquals("Please accept the terms of sale.", proceed(checkout));
        // The terms line is at the end of the list, so the list is scrolled there before it is
        // tapped.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(checkout);
        checkout.findViewById(R.id.view_accept_order_terms).performClick();
        // Tapping the line itself, rather than its checkbox, opens the terms screen.
        Activity terms = AppDriver.follow(checkout);
        assertTrue(terms instanceof CommerceCheckoutTermsOfServiceActivity);
        assertTrue(AppDriver.describe(terms).contains("Orders are baked to order and delivered within the Lyon area. Payment is due at ordering.\nBakery & Co SARL\n"));
    }

    @Test
    public void theOrderDropsAProductNoLongerSoldAndTheErrorsOfSignUpAndPaymentShow() throws Exception {
        Activity home = ShopPreviewTest.bakeryHome();
        // With an empty bag, the checkout closes itself instead of showing an order.
        Activity empty = checkout(home);
        assertTrue(empty.isFinishing());

        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 0));
        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 1));
        ShopPreviewTest.waitForBag("42010101", "1", "42010501", "1");
        // The second product is withdrawn on the server while it is still in the bag.
        server.commerce.withdraw("4201", "42010501");
        Activity checkout = checkout(home);
        String shown = AppDriver.describe(checkout);
        assertTrue(shown, shown.contains("Your order\nSourdough loaf\nx1\n6.50 €\nSubtotal\n6.50 €\n"));
        // The withdrawn product is also dropped from the bag the app holds.
        ShopPreviewTest.waitForBag("42010101", "1");

        // Registering this e-mail directly on the server beforehand makes the checkout's sign-up
        // fail.
        AuthJWTRequests.post(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/customer/4201/register/",
                new JSONObject().put("email", "lea@example.org").put("password", "another-pass"), null, 5000, 1);
        fillDetails(checkout, "Lyon");
        toggle(checkout, R.id.view_password_toggle_container);
        type(checkout.findViewById(R.id.view_password_base_container), R.id.view_edt_password_input, "bread-pass-1");
        tap(checkout, "Test payment");
        acceptTerms(checkout);
        assertEquals("An account already exists with this e-mail address.", proceed(checkout));
        // A failed sign-up leaves the user logged out.
        assertFalse(GBApiUserManager.instance().isLoggedIn());

        ((CompoundButton) checkout.findViewById(R.id.view_password_toggle_container).findViewById(R.id.view_toggle_switch)).setChecked(false);
        settle(checkout);
        // Withdrawing the last product in the bag makes the order incomplete.
        server.commerce.withdraw("4201", "42010101");
        assertEquals("The order is not complete.", proceed(checkout));
    }
}
