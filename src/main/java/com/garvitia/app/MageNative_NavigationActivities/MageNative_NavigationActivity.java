/*
 * Base activity for the app's screens. onCreate sets the navigation layout and opens the login and
 * cart sessions, so subclasses call super.onCreate first and then inflate into
 * MageNative_frame_container. The action bar has a cart badge whose tap opens the cart, an orders
 * entry that needs a login, and three policy entries. Each policy entry opens MageNative_Cmspages
 * with a page_title of "privacy", "refund" or "term".
 */
package com.garvitia.app.MageNative_NavigationActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitia.app.MageNative_CMSPageActivities.MageNative_Cmspages;
import com.garvitia.app.MageNative_CartActivities.MageNative_CartListing;
import com.garvitia.app.MageNative_OrderActivities.MageNative_OrderListing;
import com.garvitia.app.MageNative_SessionActivities.MageNative_CartSession;
import com.garvitia.app.MageNative_SessionActivities.MageNative_SessionManagement;
import com.garvitia.app.R;

/**
 * Base of every screen: a frame for the screen's layout and the action bar's navigation (the cart
 * badge, My Orders and the shop's policies).
 */
public class MageNative_NavigationActivity extends AppCompatActivity {
    protected MageNative_SessionManagement loginSession;
    /**
     * Subclasses read cart state through this session; MageNative_CartListing takes its variant
     * IDs from the session's preferences.
     */
    protected MageNative_CartSession shoppingCart;
    protected View notifCount;
    protected SpannableStringBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magenative_navigation);
        loginSession = new MageNative_SessionManagement(this);
        shoppingCart = new MageNative_CartSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.magenative_menu_main, menu);
        MenuItem item = menu.findItem(R.id.MageNative_action_cart);
        // An item with its own action view does not reach onOptionsItemSelected, so the badge gets
        // its own click listener below.
        MenuItemCompat.setActionView(item, R.layout.magenative_feed_update_count);
        notifCount = MenuItemCompat.getActionView(item);
        TextView cc = notifCount.findViewById(R.id.MageNative_hotlist_hot);
        // The badge is read again each time the menu is built, so invalidateOptionsMenu refreshes
        // it; with no cart set it shows "0".
        cc.setText(shoppingCart.isCartSet() ? shoppingCart.getpref().get("cartcount") : "0");
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MageNative_CartListing.class));
                overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.MageNative_action_orders) {
            if (loginSession.islogin()) {
                startActivity(new Intent(this, MageNative_OrderListing.class));
            } else {
                Toast.makeText(this, getResources().getString(R.string.pleaselogin), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.MageNative_action_privacy) {
            openPage("privacy");
        } else if (id == R.id.MageNative_action_refund) {
            openPage("refund");
        } else if (id == R.id.MageNative_action_term) {
            openPage("term");
        } else {
            // Items not handled here fall through to the superclass; handled ones return true to
            // consume the event.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Every policy page goes through MageNative_Cmspages, which is told which page to show by the
     * page_title extra.
     */
    private void openPage(String page_title) {
        Intent intent = new Intent(this, MageNative_Cmspages.class);
        intent.putExtra("page_title", page_title);
        startActivity(intent);
        overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
    }
}
