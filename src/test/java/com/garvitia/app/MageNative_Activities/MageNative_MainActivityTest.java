/*
 * Robolectric tests of the launch activity against a local test shop. They cover the expiry
 * refusal, the offline error page, login token renewal, deep links, notification targets, the
 * currency code and store selection. Most tests hold the status request with a do-nothing
 * executor, then check which screen starts and which toast shows. Static fields such as
 * categories, customer_id and currencycode carry state between launches, so tests reset them
 * before asserting they were set.
 */
package com.garvitia.app.MageNative_Activities;

import static com.garvitia.app.TestShop.findStarted;
import static com.garvitia.app.TestShop.waitForStart;
import static com.garvitia.app.TestShop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.garvitia.app.MageNative_IntantDemoActivities.MageNative_StoreSelection;
import com.garvitia.app.MageNative_ProductActivities.MageNative_ProductView;
import com.garvitia.app.MageNative_ProductActivities.MageNative_Product_Listing;
import com.garvitia.app.MageNative_SessionActivities.MageNative_Storetype_Session;
import com.garvitia.app.R;
import com.garvitia.app.TestShop;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MageNative_MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The test shop server is started before every test, and the assertions below depend on
        // its answers.
        TestShop.startServer();
    }

    private MageNative_MainActivity launch(Intent intent) {
        // setup() runs create, start and resume, so the launch logic has begun before this
        // returns.
        return Robolectric.buildActivity(MageNative_MainActivity.class, intent).setup().get();
    }

    /** Launches with the status request held unanswered, so that the test begins behind the check. */
    private MageNative_MainActivity launchBehindTheCheck(Intent intent) {
        // The lambda ignores each submitted task, so no AsyncTask body runs for this launch.
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        return launch(intent);
    }

    @Test
    public void launchShowsTheSplash() {
        MageNative_MainActivity activity = launch(new Intent());
        assertTrue(TestShop.texts(activity.findViewById(android.R.id.content)).contains(context.getString(R.string.app_name)));
    }

    @Test
    public void launchAsShippedIsRefusedAndEndsOnTheExpiredPage() {
        // Cleared so the later contains check proves that this launch refilled it.
        MageNative_MyApplication.categories = "";
        launch(new Intent(Intent.ACTION_MAIN));
        // The shop as shipped refuses the app: the expired page opens with the appexpired toast,
        // the categories still arrive, and home never starts.
        waitForStart(MageNative_Expired_Page.class);
        assertEquals(context.getString(R.string.appexpired), ShadowToast.getTextOfLatestToast());
        assertTrue(MageNative_MyApplication.categories.contains("Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMwMQ=="));
        assertNull(findStarted(MageNative_Home_Page.class));
    }

    @Test
    public void launchWithoutNetworkOpensTheErrorPage() {
        // With no active network, the launch opens the error page.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(new Intent());
        assertNotNull(findStarted(MageNative_Error_Page.class));
    }

    @Test
    public void behindTheCheckAGuestGoesHome() {
        launchBehindTheCheck(new Intent()).show();
        waitForStart(MageNative_Home_Page.class);
    }

    @Test
    public void behindTheCheckAValidTokenSetsTheCustomerAndGoesHome() {
        TestShop.storeExpiredLogin("asha@example.com", "secret123");
        launchBehindTheCheck(new Intent()).show();
        waitForStart(MageNative_Home_Page.class);
        // now the session holds a token the server issued, valid for weeks
        MageNative_MyApplication.customer_id = "";
        // customer_id is cleared first, so the wait proves that the second launch, using the
        // issued token, sets it to 7001.
        launchBehindTheCheck(new Intent()).show();
        waitUntil(() -> MageNative_MyApplication.customer_id.equals("7001"));
        waitForStart(MageNative_Home_Page.class);
    }

    @Test
    public void behindTheCheckAnExpiredTokenIsRenewed() {
        TestShop.storeExpiredLogin("asha@example.com", "secret123");
        MageNative_MyApplication.customer_id = "";
        launchBehindTheCheck(new Intent()).show();
        waitForStart(MageNative_Home_Page.class);
        android.content.SharedPreferences login = context.getSharedPreferences("MageNative_Login", Context.MODE_PRIVATE);
        // The stored token must differ from "stale-token", and its expiry, parsed as an ISO date
        // with Joda, must lie in the future.
        assertNotEquals("stale-token", login.getString("accesstoken", ""));
        assertTrue(new DateTime(login.getString("accesstokenexpire", "")).isAfterNow());
        waitUntil(() -> MageNative_MyApplication.customer_id.equals("7001"));
    }

    @Test
    public void behindTheCheckAWrongPasswordShowsTheServersError() {
        TestShop.storeExpiredLogin("asha@example.com", "wrong");
        launchBehindTheCheck(new Intent()).show();
        // With a wrong password the server's own error text becomes the toast, and the launch
        // still goes home.
        waitUntil(() -> "Unidentified customer".equals(ShadowToast.getTextOfLatestToast()));
        waitForStart(MageNative_Home_Page.class);
    }

    @Test
    public void behindTheCheckARenewalThatFailsOnlineStillGoesHome() {
        TestShop.storeExpiredLogin("asha@example.com", "secret123");
        // Even with the shop unreachable during renewal, the launch ends on the home page.
        TestShop.unreachableShop();
        launchBehindTheCheck(new Intent()).show();
        waitForStart(MageNative_Home_Page.class);
    }

    @Test
    public void deepLinkOpensTheProduct() {
        String shop = context.getString(R.string.shopify_url);
        launchBehindTheCheck(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + shop + "/products/classic-tee"))).runApp();
        // A link to the configured shop's /products/ path opens the product page with
        // "classic-tee" as its handle.
        assertEquals("classic-tee", waitForStart(MageNative_ProductView.class).getStringExtra("product_handle"));
    }

    @Test
    public void deepLinkToAnotherSiteIsRefused() {
        launchBehindTheCheck(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/products/classic-tee"))).runApp();
        // A product link on another host gets the productnotfound toast and falls back to home.
        assertEquals(context.getString(R.string.productnotfound), ShadowToast.getTextOfLatestToast());
        waitForStart(MageNative_Home_Page.class);
    }

    @Test
    public void notificationsOpenTheirTarget() {
        // A web_address link is passed on unchanged as "link". Collection and product targets
        // receive the Storefront ID strings shown here rather than the raw numbers.
        assertEquals("http://localhost:8765/orders/1001/status",
                notified("web_address", "http://localhost:8765/orders/1001/status", MageNative_Web_View.class).getStringExtra("link"));
        assertEquals("Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMwMQ==",
                notified("collection", "301", MageNative_Product_Listing.class).getStringExtra("ID"));
        assertEquals("Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMg==",
                notified("product", "102", MageNative_ProductView.class).getStringExtra("product_id"));
    }

    private Intent notified(String type, String id, Class<? extends android.app.Activity> screen) {
        // The payload is JSON under data.payload with link_type and link_id, passed as the
        // "fromnotification" string extra.
        String json = "{\"data\":{\"payload\":{\"link_type\":\"" + type + "\",\"link_id\":\"" + id + "\"}}}";
        launchBehindTheCheck(new Intent().putExtra("fromnotification", json)).show();
        return waitForStart(screen);
    }

    @Test
    public void currencyCodeComesFromTheShopsMoneyFormat() {
        MageNative_MainActivity.currencycode = "";
        // setCurrencycode is called directly, and the wait expects "Rs." from the test shop's
        // money format.
        launch(new Intent()).setCurrencycode();
        waitUntil(() -> MageNative_MainActivity.currencycode.equals("Rs."));
    }

    @Test
    public void storeSelectionStoresTheTypedStoreAndStartsAgain() {
        MageNative_StoreSelection selection = TestShop.open(MageNative_StoreSelection.class, new Intent());
        ((EditText) selection.findViewById(R.id.edt_shop_url)).setText("demo-store.example");
        // Submitting stores the typed URL, "instantdemo" as storetype and "selected" as option,
        // then restarts the launch activity.
        selection.findViewById(R.id.submit).performClick();
        waitForStart(MageNative_MainActivity.class);
        MageNative_Storetype_Session storetype = new MageNative_Storetype_Session(context);
        assertEquals("demo-store.example", storetype.pref.getString("edt_shop_url", ""));
        assertEquals("instantdemo", storetype.pref.getString("storetype", ""));
        assertEquals("selected", storetype.pref.getString("option", ""));
    }
}
