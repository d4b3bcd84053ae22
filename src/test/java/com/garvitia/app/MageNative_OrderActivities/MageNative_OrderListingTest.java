/*
 * Robolectric tests of the order listing screen. Each test logs a customer in through
 * TestShop.logIn against the local test server and opens the listing with an empty intent. It then
 * runs the main looper with waitUntil until the background order query has produced rows, started
 * another screen or shown a toast. The listing's orderUrls map, the main activity's currency code
 * and the application's customer_id are static and outlive each test, so setUp resets the first
 * two and one test overrides the third.
 */
package com.garvitia.app.MageNative_OrderActivities;

import static com.garvitia.app.TestShop.waitForStart;
import static com.garvitia.app.TestShop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_Activities.MageNative_MyApplication;
import com.garvitia.app.MageNative_Activities.MageNative_Web_View;
import com.garvitia.app.MageNative_SessionActivities.MageNative_SessionManagement;
import com.garvitia.app.R;
import com.garvitia.app.TestShop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MageNative_OrderListingTest {
    @Before
    public void setUp() {
        // startServer also clears TestShop's list of seen activity starts, so findStarted and
        // waitForStart only match screens started by this test.
        TestShop.startServer();
        // orderUrls is static, so without this, entries from an earlier test would reach the map
        // assertions, above all the isEmpty check in the last test.
        MageNative_OrderListing.orderUrls.clear();
        // Row totals carry this prefix, so the expected texts such as "Rs. 1797.00" depend on it.
        MageNative_MainActivity.currencycode = "Rs.";
    }

    private MageNative_OrderListing open() {
        // TestShop.open points the intent at the listing and runs it through create, start and
        // resume; the empty intent carries no extras.
        return TestShop.open(MageNative_OrderListing.class, new Intent());
    }

    @Test
    public void listsTheCustomersOrders() {
        TestShop.logIn("asha@example.com", "secret123");
        MageNative_OrderListing listing = open();
        // The rows come from a background callback, so the test waits for both of this customer's
        // orders rather than asserting at once.
        waitUntil(() -> listing.order_list_recycler.getChildCount() == 2);
        // The map key "5002" differs from the order number "#1002" shown in the row, so the key is
        // not the displayed order name.
        assertEquals("http://localhost:8765/orders/1002/status", MageNative_OrderListing.orderUrls.get("5002"));
        // texts walks the row depth-first and keeps only visible, non-empty TextViews: a two-digit
        // position, the order name, the date, the prefixed total and a last number.
        assertEquals("[01, #1001, 2026-11-03, Rs. 1797.00, 2]", TestShop.texts(listing.order_list_recycler.getChildAt(0)).toString());
        assertEquals("[02, #1002, 2026-12-14, Rs. 449.00, 1]", TestShop.texts(listing.order_list_recycler.getChildAt(1)).toString());
        // Robolectric's shadow font records the asset the typeface was created from, so this
        // checks that the heading was set to the bold Roboto font.
        assertEquals("Roboto-Bold.ttf", shadowOf(listing.orderheading.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void aCustomerWithoutOrdersGetsTheEmptyOrderScreen() {
        TestShop.logIn("ravi@example.com", "ravi-pass-456");
        MageNative_OrderListing listing = open();
        waitForStart(MageNative_Emptyorder.class);
        // Besides starting the empty-order screen, the listing must finish itself.
        assertTrue(listing.isFinishing());
    }

    @Test
    public void aTappedOrderOpensItsStatusPage() {
        TestShop.logIn("asha@example.com", "secret123");
        MageNative_OrderListing listing = open();
        waitUntil(() -> listing.order_list_recycler.getChildCount() == 2);
        listing.order_list_recycler.getChildAt(1).performClick();
        // The Web_View intent's "link" extra must be the same status URL that the listing stored
        // for that order.
        assertEquals("http://localhost:8765/orders/1002/status", waitForStart(MageNative_Web_View.class).getStringExtra("link"));
    }

    @Test
    public void anExpiredTokenAsksForALogin() {
        TestShop.logIn("asha@example.com", "secret123");
        // This overwrites the token that logIn just obtained, so the listing's query goes out with
        // a stale token and must end in the login toast.
        new MageNative_SessionManagement(RuntimeEnvironment.getApplication()).saveaccesstoken("stale-token");
        MageNative_OrderListing listing = open();
        // The loader check makes sure that this failure path also dismisses the progress dialog,
        // not only that it toasts.
        waitUntil(() -> "Please login first".equals(ShadowToast.getTextOfLatestToast()) && !listing.cedNewLoader.isShowing());
    }

    @Test
    public void aFailedOrderQueryDropsTheLoaderAndSaysSo() {
        TestShop.logIn("asha@example.com", "secret123");
        // This must come after logIn, which needs the server; it moves the stored shop address to
        // port 1 on localhost, so only the listing's query fails to connect.
        TestShop.unreachableShop();
        MageNative_OrderListing listing = open();
        waitUntil(() -> listing.getString(R.string.nointernet).equals(ShadowToast.getTextOfLatestToast()) && !listing.cedNewLoader.isShowing());
    }

    @Test
    public void aBackendAnswerWithoutDataListsNothing() {
        TestShop.logIn("asha@example.com", "secret123");
        // This replaces the customer id that logIn set, so the order query goes out for another
        // id.
        MageNative_MyApplication.customer_id = "9999";
        MageNative_OrderListing listing = open();
        // No positive signal marks the end here, so the test runs the looper for 3 seconds of
        // Robolectric uptime; each waitUntil pass idles 50 ms of it, about 60 passes, and then
        // checks that nothing was listed.
        long end = SystemClock.uptimeMillis() + 3000;
        waitUntil(() -> SystemClock.uptimeMillis() > end);
        assertTrue(MageNative_OrderListing.orderUrls.isEmpty());
        assertNull(listing.order_list_recycler.getAdapter());
        // findStarted gives null when no recorded start matches, so no start of the empty-order
        // screen may appear.
        assertNull(TestShop.findStarted(MageNative_Emptyorder.class));
    }
}
