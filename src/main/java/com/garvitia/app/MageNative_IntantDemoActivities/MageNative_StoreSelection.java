/*
 * Lets the user type a store domain for instant-demo mode. The submit button saves the trimmed
 * domain to the store-type preferences, together with the "instantdemo" store type and an "option"
 * value of "selected". It then restarts at MageNative_MainActivity and closes this screen.
 * MageNative_Create_Graphclient reads edt_shop_url whenever storetype is "instantdemo".
 */
package com.garvitia.app.MageNative_IntantDemoActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.MageNative_SessionActivities.MageNative_Storetype_Session;
import com.garvitia.app.R;

/**
 * Instant demo: the store's domain is typed here, then the app starts again on that store.
 */
public class MageNative_StoreSelection extends MageNative_NavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_store_selection, contentFrameLayout, true);
        final EditText edt_shop_url = findViewById(R.id.edt_shop_url);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shop_url = edt_shop_url.getText().toString().trim();
                MageNative_Storetype_Session storetype = new MageNative_Storetype_Session(MageNative_StoreSelection.this);
                storetype.editor.putString("edt_shop_url", shop_url);
                storetype.editor.putString("storetype", "instantdemo");
                storetype.editor.putString("option", "selected");
                // commit writes synchronously, so the values are saved before the main activity
                // starts and builds its client.
                storetype.editor.commit();
                startActivity(new Intent(MageNative_StoreSelection.this, MageNative_MainActivity.class));
                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
                // finish drops this screen so back from the main activity does not return to it.
                finish();
            }
        });
    }
}
