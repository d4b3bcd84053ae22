package com.garvitia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvitia.app.MageNative_Activities.MageNative_Home_Page;
import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_Activities.MageNative_MyApplication;
import com.garvitia.app.MageNative_SessionActivities.MageNative_Storetype_Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server started before the app, and waiting for the app's
 * background work while the main looper runs.
 */
public final class TestShop {
    /** Every activity start seen so far, in order. */
    private static final List<Intent> started = new ArrayList<>();

    private TestShop() {
    }

    /** Starts the stand-in server on the port of the app's shop setting (once per JVM). */
    public static void startServer() {
        started.clear();
        String shop = RuntimeEnvironment.getApplication().getString(R.string.shopify_url);
        StandInServer.start(port(shop));
    }

    /** The port of a host:port setting. */
    private static int port(String shop) {
        return Integer.parseInt(shop.substring(shop.indexOf(':') + 1));
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start the given screen and gives the intent it used. */
    public static Intent waitForStart(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = findStarted(screen)) != null);
        return found[0];
    }

    /** The intent of the latest start of the given screen, or null. */
    public static Intent findStarted(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            Intent intent = started.get(i);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The texts of the shown text views under the given view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Stores a customer's login whose token has expired, as an earlier run of the app leaves it. */
    public static void storeExpiredLogin(String email, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MageNative_Login", Context.MODE_PRIVATE).edit()
                .putString("email", email).putString("password", password).putString("accesstoken", "stale-token")
                .putString("accesstokenexpire", "2020-01-01T00:00:00.000Z").commit();
    }

    /**
     * Logs the customer in as the launch does for a stored login whose token has expired:
     * MageNative_MainActivity (started behind its status check) gets a token and customer_id.
     */
    public static void logIn(String email, String password) {
        storeExpiredLogin(email, password);
        MageNative_MyApplication.customer_id = "";
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        Robolectric.buildActivity(MageNative_MainActivity.class).setup().get().customerlogin();
        waitUntil(() -> !MageNative_MyApplication.customer_id.isEmpty());
        waitForStart(MageNative_Home_Page.class);
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Keeps the stand-in server busy, as a slow network would, until the socket is closed: it
     * serves one request at a time, and this one's body never comes.
     */
    public static Socket holdServer() throws IOException, InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        String shop = app.getString(R.string.shopify_url);
        Socket hold = new Socket("localhost", port(shop));
        hold.getOutputStream().write(("POST /api/graphql HTTP/1.1\r\nHost: " + shop + "\r\nContent-Length: 2\r\n"
                + "X-Shopify-Storefront-Access-Token: " + app.getString(R.string.storefront_access_token) + "\r\n\r\n").getBytes());
        Thread.sleep(200); // for the server to take it up
        return hold;
    }

    /** Points the app's Storefront calls at a closed port, as a lost connection leaves them. */
    public static void unreachableShop() {
        new MageNative_Storetype_Session(RuntimeEnvironment.getApplication()).editor
                .putString("storetype", "instantdemo").putString("edt_shop_url", "localhost:1").commit();
    }

    /** Starts the screen of the given intent, as the system would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
