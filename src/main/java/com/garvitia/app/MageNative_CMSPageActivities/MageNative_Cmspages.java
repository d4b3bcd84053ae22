/*
 * Shows one of three store policy pages (privacy, refund or terms of service) in a WebView placed
 * inside the navigation activity's frame. onCreate inflates the page layout, reads which policy to
 * show from the intent, sets up the WebView and records an analytics screen view. It then starts
 * three Storefront GraphQL queries at once. Each response stores its policy's URL and title in
 * fields of the activity. Only the response for the requested policy calls repeatloading on the UI
 * thread, which loads that URL and later hides the progress bar.
 */
package com.garvitia.app.MageNative_CMSPageActivities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitia.app.MageNative_Activities.MageNative_Create_Graphclient;
import com.garvitia.app.MageNative_Activities.MageNative_MyApplication;
import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;

import java.util.List;

public class MageNative_Cmspages extends MageNative_NavigationActivity {

    /**
     * Each pair starts out null and is set only by its own query callback. The fields are written
     * on the thread that delivers the callback and read in repeatloading, which runs on the UI
     * thread.
     */
    String privacy_url, privacy_title;
    String refund_title, refund_url;
    String term_title, term_url;
    WebView cmspage_container;
    ProgressBar progressBar;
    /**
     * Expected values are "privacy", "refund" or "term". With any other value, no callback calls
     * repeatloading, so the WebView stays empty and the progress bar stays visible.
     */
    String page_title;
    TextView title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This must run before the lookups below, because the parent activity supplies the layout
        // that holds MageNative_frame_container; looked up before that, the container would be
        // null.
        super.onCreate(savedInstanceState);

        ViewGroup childView = findViewById(R.id.MageNative_frame_container);
        // attachToRoot is true, so the CMS layout is added to the parent's frame and the later
        // findViewById calls on the activity find its views.
        getLayoutInflater().inflate(R.layout.magenative_cms_pages, childView, true);
        title = findViewById(R.id.title);
        progressBar = this.findViewById(R.id.progressbar);
        // The intent must carry extras with "page_title". A null value here fails later in the
        // query callbacks, where equals is called on it.
        page_title = getIntent().getExtras().getString("page_title");
        cmspage_container = findViewById(R.id.cmspages);
        // JavaScript, zoom, DOM storage and automatic window opening are switched on, so the
        // policy page loaded by URL can run its scripts and be pinch-zoomed.
        cmspage_container.getSettings().setJavaScriptEnabled(true);
        cmspage_container.getSettings().setSupportZoom(true);
        cmspage_container.getSettings().setBuiltInZoomControls(true);
        cmspage_container.getSettings().setDomStorageEnabled(true);
        cmspage_container.getSettings().setPluginState(WebSettings.PluginState.ON);
        cmspage_container.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // clearCache(true) also deletes the WebView's disk cache. Together with clearHistory, each
        // opening of this screen starts without cached content or back history from an earlier
        // load.
        cmspage_container.clearCache(true);
        cmspage_container.clearHistory();
        // The URL fields are filled only by the query callbacks below; the callback of the shown
        // page then runs repeatloading on the UI thread, however long the query took.
        MageNative_MyApplication application = (MageNative_MyApplication) getApplication();
        // The tracker comes from the application object, so every screen view from this activity
        // is reported under the fixed name "CMS Page".
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("CMS Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Create GraphClient Object
        GraphClient graphClient = new MageNative_Create_Graphclient(MageNative_Cmspages.this).getGraphClient();

        //Create GraphCall Queries to Fetch CMS Page Information
        Storefront.QueryRootQuery query_privacy = Storefront.query(root -> root
                .shop(shop -> shop
                        .name()
                        .privacyPolicy(policy -> policy.title().body().url())
                ));
        // Each query fetches the shop name and the title, body and url of one policy. Only url and
        // title are kept; body is only logged.
        Storefront.QueryRootQuery query_refund = Storefront.query(root -> root
                .shop(shop -> shop
                        .name()
                        .refundPolicy(policy -> policy.title().body().url())
                ));
        Storefront.QueryRootQuery query_terms = Storefront.query(root -> root
                .shop(shop -> shop
                        .name()
                        .termsOfService(policy -> policy.title().body().url())
                ));
        // Three separate calls can finish in any order and succeed or fail on their own. Only the
        // callback for the requested page affects what the user sees.
        QueryGraphCall call_privacy = graphClient.queryGraph(query_privacy);
        QueryGraphCall call_refund = graphClient.queryGraph(query_refund);
        QueryGraphCall call_terms = graphClient.queryGraph(query_terms);

        //Fetch Privacy Policy
        call_privacy.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                // GraphQL errors arrive as a normal response, not through onFailure. Their
                // messages are collected and shown as one toast.
                if (response.hasErrors()) {
                    List<com.shopify.graphql.support.Error> error = response.errors();
                    String hasErr = "";
                    for (com.shopify.graphql.support.Error err : error) {
                        // Messages are joined with no separator, so "A" and "B" become "AB" in the
                        // toast.
                        hasErr += err.message();
                        Log.e("ERROR", "hasErrors" + err.message());
                    }
                    // After trimming, a list of empty or blank messages gives length 0, so no
                    // toast is shown and the error is only logged.
                    final String finalhasErr = hasErr.trim();
                    if (finalhasErr.length() != 0) {
                        // Toasts must be shown on the UI thread. runOnUiThread posts the Runnable
                        // there, or runs it at once if already on that thread.
                        MageNative_Cmspages.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MageNative_Cmspages.this, finalhasErr, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // A null policy means the shop returned none. In that case the URL field stays
                    // null, repeatloading is never called and the progress bar stays up.
                    if (response.data().getShop().getPrivacyPolicy() != null) {
                        Log.i("ResponseCMS", "privacy" + response.data().getShop().getPrivacyPolicy().getTitle());
                        Log.i("ResponseCMS", "privacy" + response.data().getShop().getPrivacyPolicy().getBody());
                        Log.i("ResponseCMS", "privacy" + response.data().getShop().getPrivacyPolicy().getUrl());
                        // The URL is stored before the check on the next lines, so repeatloading
                        // reads a value that is already set when it loads the page.
                        privacy_url = response.data().getShop().getPrivacyPolicy().getUrl();
                        privacy_title = response.data().getShop().getPrivacyPolicy().getTitle();
                        // Loading is started only for the page that was asked for; the other
                        // callbacks just fill their fields.
                        if (page_title.equals("privacy")) runOnUiThread(MageNative_Cmspages.this::repeatloading);
                    } else {
                        Log.i("ResponseCMS", "privacy Null " + response.data());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                // A network failure is only logged. The screen gets no toast and the progress bar
                // is not hidden.
                Log.e("ERROR", "Network Failure", error);
            }
        });
        //Fetch Refund Policy
        call_refund.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                // Same error handling as the privacy callback: the joined, non-blank messages
                // become one toast.
                if (response.hasErrors()) {
                    List<com.shopify.graphql.support.Error> error = response.errors();
                    String hasErr = "";
                    for (com.shopify.graphql.support.Error err : error) {
                        hasErr += err.message();
                        Log.e("ERROR", "hasErrors" + err.message());
                    }
                    final String finalhasErr = hasErr.trim();
                    if (finalhasErr.length() != 0) {
                        MageNative_Cmspages.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MageNative_Cmspages.this, finalhasErr, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // A missing refund policy leaves refund_url null and, when "refund" was
                    // requested, the screen keeps loading.
                    if (response.data().getShop().getRefundPolicy() != null) {
                        Log.i("ResponseCMS", "refund" + response.data().getShop().getRefundPolicy().getTitle());
                        Log.i("ResponseCMS", "refund" + response.data().getShop().getRefundPolicy().getBody());
                        Log.i("ResponseCMS", "refund" + response.data().getShop().getRefundPolicy().getUrl());
                        refund_url = response.data().getShop().getRefundPolicy().getUrl();
                        refund_title = response.data().getShop().getRefundPolicy().getTitle();
                        // The key checked here is "refund", and it must match the branch in
                        // repeatloading.
                        if (page_title.equals("refund")) runOnUiThread(MageNative_Cmspages.this::repeatloading);
                    } else {
                        Log.i("ResponseCMS", "refund Null " + response.data());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                // As with privacy, a failure leaves the requested page unloaded with no message to
                // the user.
                Log.e("ERROR", "Network Failure", error);
            }
        });
        //Fetch Terms of Service
        call_terms.enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(@NonNull GraphResponse<Storefront.QueryRoot> response) {
                if (response.hasErrors()) {
                    List<com.shopify.graphql.support.Error> error = response.errors();
                    String hasErr = "";
                    for (com.shopify.graphql.support.Error err : error) {
                        hasErr += err.message();
                        Log.e("ERROR", "hasErrors" + err.message());
                    }
                    final String finalhasErr = hasErr.trim();
                    if (finalhasErr.length() != 0) {
                        MageNative_Cmspages.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MageNative_Cmspages.this, finalhasErr, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // A missing terms of service leaves term_url null and the page unloaded.
                    if (response.data().getShop().getTermsOfService() != null) {
                        Log.i("ResponseCMS", "term" + response.data().getShop().getTermsOfService().getTitle());
                        Log.i("ResponseCMS", "term" + response.data().getShop().getTermsOfService().getBody());
                        Log.i("ResponseCMS", "term" + response.data().getShop().getTermsOfService().getUrl());
                        term_url = response.data().getShop().getTermsOfService().getUrl();
                        term_title = response.data().getShop().getTermsOfService().getTitle();
                        // The key is "term", singular. A caller passing "terms" would never get a
                        // page.
                        if (page_title.equals("term")) runOnUiThread(MageNative_Cmspages.this::repeatloading);
                    } else {
                        Log.i("ResponseCMS", "term Null " + response.data());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull GraphError error) {
                // Failure is only logged; nothing is retried.
                Log.e("ERROR", "Network Failure", error);
            }
        });
    }

    /**
     * Picks the URL by the same keys the callbacks check. The final branch is reached only if this
     * method is called with some other page_title.
     */
    public void repeatloading() {
        if (page_title.equals("privacy")) {
            cmspage_container.loadUrl(privacy_url);
            // The progress bar is hidden 3000 ms after loadUrl is called, whether or not the page
            // has finished.
            Handler handler = new Handler();
            // new Handler() binds to the looper of the calling thread. Callers reach here through
            // runOnUiThread, so the delayed hide runs on the UI thread where views may be changed.
            handler.postDelayed(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 3000);
        } else if (page_title.equals("refund")) {
            // The refund branch does the same as the privacy branch: it loads the page and hides
            // the bar after 3000 ms.
            cmspage_container.loadUrl(refund_url);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 3000);
        } else if (page_title.equals("term")) {
            // term_url is loaded in the same way, with the same fixed 3000 ms hide.
            cmspage_container.loadUrl(term_url);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            Log.i("ResponseCMS", "no CMS");
        }
    }
}
