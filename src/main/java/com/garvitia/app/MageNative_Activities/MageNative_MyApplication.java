package com.garvitia.app.MageNative_Activities;

import android.app.Application;

import com.garvitia.app.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps what the launch fetched and the analytics tracker.
 */
public class MageNative_MyApplication extends Application {
    /** The category menu answered by the app's backend, as JSON. */
    public static String categories = "";
    /** The logged-in customer's numeric ID. */
    public static String customer_id = "";
    /** A lower-cased colour name to its colour resource ID, as text. */
    public static HashMap<String, String> colorbank = new HashMap<>();
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        colorbank.put("white", String.valueOf(R.color.white));
        colorbank.put("black", String.valueOf(R.color.black));
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
