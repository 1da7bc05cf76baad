package com.obvizo.mygoodbarber.appdetails.test;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obvizo.mygoodbarber.AppDriver;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackOfficeServer;

/**
 * The checkout of Bakery &amp; Co's bag against the stub server's orders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutTest {

    private BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        server = BackOfficeServer.start(BackOfficeServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lays the screen out at the display's size, as a frame would. */
    static void layOut(View root) {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels * 8;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        root.getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void aGuestOrderShowsTheBagsLinesAndTotals() {
        Activity home = ShopPreviewTest.bakeryHome();
        Activity detail = ShopPreviewTest.openProduct(home, 0);
        ShopPreviewTest.addToBag(detail);
        ShopPreviewTest.addToBag(detail);
        ShopPreviewTest.addToBag(ShopPreviewTest.openProduct(home, 1));
        ShopPreviewTest.waitForBag("42010101", "2", "42010501", "1");
        CommerceCheckoutActivity.Companion.startActivity(home, "2004");
        Activity checkout = AppDriver.follow(home);
        for (int i = 0; i < 30; i++) { layOut(checkout.getWindow().getDecorView()); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); }
        String shown = AppDriver.describe(checkout);
        assertTrue(shown, shown.contains("Sourdough loaf\nx2\n13.00 €\nRye and walnut bread\nSize: Half\nx1\n3.20 €\nSubtotal\n16.20 €\n"));
        assertTrue(shown, shown.contains("Total\n21.10 €\n"));
        assertTrue(shown, shown.contains("Courier - 4.90 €\nDelivered in 1 to 2 days\nExpress courier - 9.90 €\n"));
    }
}
