/*
 * Shows the subscription-expired layout inside the frame that MageNative_NavigationActivity
 * provides, and keeps the base class's action bar menu.
 */
package com.garvitia.app.MageNative_Activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.R;

/**
 * Says that the app's subscription has expired.
 */
public class MageNative_Expired_Page extends MageNative_NavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        // The layout is attached into the frame, which exists only after super.onCreate has set
        // the base layout.
        getLayoutInflater().inflate(R.layout.magenative_expired_page, contentFrameLayout, true);
    }
}
