/*
 * Builds the collection product screen on the navigation activity's layout. After super.onCreate
 * it inflates the listing layout into the shared frame container and reports a screen view to the
 * analytics tracker. On first creation only, it adds the product list fragment with the collection
 * ID copied from the intent.
 */
package com.garvitia.app.MageNative_ProductActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.garvitia.app.MageNative_Activities.MageNative_Home_Page;
import com.garvitia.app.MageNative_Activities.MageNative_MyApplication;
import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows the products of the collection whose Storefront ID is in the "ID" extra, in a
 * MageNative_Product_List_Fragment.
 */
public class MageNative_Product_Listing extends MageNative_NavigationActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_product_listing, contentFrameLayout, true);
        MageNative_MyApplication application = (MageNative_MyApplication) getApplication();
        // The screen view is sent on every onCreate, including a recreation.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Product Listing Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The fragment reads the collection ID from these arguments, not from the intent.
            args.putString("ID", getIntent().getStringExtra("ID"));
            Log.i("ProductListing", "collection " + getIntent().getStringExtra("ID"));
            MageNative_Product_List_Fragment fragment = new MageNative_Product_List_Fragment();
            fragment.setArguments(args);
            // The container comes from the listing layout, so the inflate above must run first.
            getSupportFragmentManager().beginTransaction().add(R.id.product_list_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        // A launch from a notification goes to the home page on back instead of the previous
        // screen.
        if (getIntent().getStringExtra("fromnotification") != null) {
            Log.i("fromnotification", "fromnotification");
            // Any non-null "fromnotification" extra takes this path. finish() removes this screen,
            // so back from home does not return here.
            Intent intent = new Intent(this, MageNative_Home_Page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
