/*
 * Shows the no-orders layout inside the frame set up by MageNative_NavigationActivity, and keeps
 * that class's action bar menu.
 */
package com.garvitia.app.MageNative_OrderActivities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.R;

/**
 * Says that the customer has no orders yet.
 */
public class MageNative_Emptyorder extends MageNative_NavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        // The layout is attached into the frame, which exists only after super.onCreate has set
        // the base layout.
        getLayoutInflater().inflate(R.layout.magenative_emptyorder, contentFrameLayout, true);
    }
}
