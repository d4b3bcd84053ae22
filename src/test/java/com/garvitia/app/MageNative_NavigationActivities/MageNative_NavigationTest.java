/*
 * Robolectric tests that drive the home page, a collection listing, the action bar menu, policy
 * pages, the web view and the cart against the local test shop. Every list fills from an
 * asynchronous fetch, so the list helper waits for rows before anything reads them. Each test
 * opens a screen through TestShop, then checks the started intent's extras, toasts or view state.
 */
package com.garvitia.app.MageNative_NavigationActivities;

import static com.garvitia.app.TestShop.waitForStart;
import static com.garvitia.app.TestShop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.garvitia.app.MageNative_Activities.MageNative_Expired_Page;
import com.garvitia.app.MageNative_Activities.MageNative_Home_Page;
import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_Activities.MageNative_MyApplication;
import com.garvitia.app.MageNative_Activities.MageNative_Web_View;
import com.garvitia.app.MageNative_CMSPageActivities.MageNative_Cmspages;
import com.garvitia.app.MageNative_CartActivities.MageNative_CartListing;
import com.garvitia.app.MageNative_OrderActivities.MageNative_OrderListing;
import com.garvitia.app.MageNative_ProductActivities.MageNative_ProductView;
import com.garvitia.app.MageNative_ProductActivities.MageNative_Product_Listing;
import com.garvitia.app.R;
import com.garvitia.app.TestShop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;

/** Home, a collection's products, the action bar's navigation and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MageNative_NavigationTest {
    /**
     * The collection ID used as the "ID" extra; the listing test and the home page's first
     * category both expect it.
     */
    static final String APPAREL = "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMwMQ==";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestShop.startServer();
        // Preset so prices read "Rs." without running the launch that would set it.
        MageNative_MainActivity.currencycode = "Rs.";
    }

    private static RecyclerView list(View screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Rows appear only after the asynchronous fetch, so this wait must come before any child
        // is read.
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void homeListsTheCategoriesTheLaunchFetched() {
        MageNative_MyApplication.categories = "";
        // The launch fetches the categories into MageNative_MyApplication before it is refused and
        // ends on the expired page; home then lists them.
        Robolectric.buildActivity(MageNative_MainActivity.class).setup();
        waitForStart(MageNative_Expired_Page.class);
        MageNative_Home_Page home = TestShop.open(MageNative_Home_Page.class, new Intent());
        RecyclerView categories = list(home.getWindow().getDecorView(), R.id.category_list);
        assertEquals("[Apparel, Home & Living]", TestShop.texts(categories).toString());
        // Tapping the first category opens the listing with that collection's ID.
        categories.getChildAt(0).performClick();
        assertEquals(APPAREL, waitForStart(MageNative_Product_Listing.class).getStringExtra("ID"));
    }

    @Test
    public void aCollectionListsItsProducts() {
        MageNative_Product_Listing listing = TestShop.open(MageNative_Product_Listing.class, new Intent().putExtra("ID", APPAREL));
        RecyclerView products = list(listing.getWindow().getDecorView(), R.id.product_list);
        // Each row contributes its title and then its price, so two products give four texts in
        // list order.
        assertEquals("[Classic Tee, Rs.499.00, Silk Dupatta, Rs.1299.00]", TestShop.texts(products).toString());
        products.getChildAt(0).performClick();
        assertEquals("Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMg==", waitForStart(MageNative_ProductView.class).getStringExtra("product_id"));
    }

    @Test
    public void backFromANotifiedCollectionOpensTheHomePage() {
        MageNative_Product_Listing listing = TestShop.open(MageNative_Product_Listing.class,
                new Intent().putExtra("ID", APPAREL).putExtra("fromnotification", APPAREL));
        // A non-null "fromnotification" value sends back to home and finishes the listing.
        listing.onBackPressed();
        waitForStart(MageNative_Home_Page.class);
        assertTrue(listing.isFinishing());
    }

    @Test
    public void theActionBarOpensCartOrdersAndPolicies() {
        MageNative_Home_Page home = TestShop.open(MageNative_Home_Page.class, new Intent());
        View badge = home.getWindow().getDecorView().findViewById(R.id.MageNative_hotlist_hot);
        ((View) badge.getParent()).performClick();
        waitForStart(MageNative_CartListing.class);

        // Orders need a login: before logIn only the pleaselogin toast shows and no order screen
        // starts.
        shadowOf(home).clickMenuItem(R.id.MageNative_action_orders);
        assertEquals(context.getString(R.string.pleaselogin), ShadowToast.getTextOfLatestToast());
        assertNull(TestShop.findStarted(MageNative_OrderListing.class));
        TestShop.logIn("asha@example.com", "secret123");
        shadowOf(home).clickMenuItem(R.id.MageNative_action_orders);
        waitForStart(MageNative_OrderListing.class);

        // Each policy item opens the same CMS page activity, told apart by page_title.
        shadowOf(home).clickMenuItem(R.id.MageNative_action_privacy);
        assertEquals("privacy", waitForStart(MageNative_Cmspages.class).getStringExtra("page_title"));
        shadowOf(home).clickMenuItem(R.id.MageNative_action_refund);
        assertEquals("refund", waitForStart(MageNative_Cmspages.class).getStringExtra("page_title"));
        shadowOf(home).clickMenuItem(R.id.MageNative_action_term);
        assertEquals("term", waitForStart(MageNative_Cmspages.class).getStringExtra("page_title"));
    }

    @Test
    public void aPolicyPageLoadsThePolicyTheShopAnswered() throws Exception {
        // the answer comes after the page's first 4 s
        Socket hold = TestShop.holdServer();
        MageNative_Cmspages page = TestShop.open(MageNative_Cmspages.class, new Intent().putExtra("page_title", "refund"));
        // Advancing the main looper by 4 s gets past the page's first wait while the server is
        // still held; closing the socket then lets the answer through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        hold.close();
        // The hidden progress bar marks the load, after which the WebView holds the URL the shop
        // answered for refund.
        waitUntil(() -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("http://localhost:8765/policies/refund-policy", shadowOf((WebView) page.findViewById(R.id.cmspages)).getLastLoadedUrl());
    }

    @Test
    public void anUnknownPolicyOnlyLogs() {
        MageNative_Cmspages page = TestShop.open(MageNative_Cmspages.class, new Intent().putExtra("page_title", "shipping"));
        // For the unknown title "shipping", 8 s of uptime pass with no URL loaded and the progress
        // bar still visible.
        long end = SystemClock.uptimeMillis() + 8000;
        waitUntil(() -> SystemClock.uptimeMillis() > end);
        assertNull(shadowOf((WebView) page.findViewById(R.id.cmspages)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void theWebViewLoadsItsLink() {
        MageNative_Web_View page = TestShop.open(MageNative_Web_View.class, new Intent().putExtra("link", "http://localhost:8765/orders/1001/status"));
        // The link extra is loaded as given.
        assertEquals("http://localhost:8765/orders/1001/status", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void backFromANotifiedWebPageOpensTheHomePage() {
        MageNative_Web_View page = TestShop.open(MageNative_Web_View.class,
                new Intent().putExtra("link", "http://localhost:8765/orders/1001/status").putExtra("fromnotification", "x"));
        page.onBackPressed();
        waitForStart(MageNative_Home_Page.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyCartSaysSo() {
        MageNative_CartListing cart = TestShop.open(MageNative_CartListing.class, new Intent());
        // With a fresh cart the empty view shows and no dialog opens.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
