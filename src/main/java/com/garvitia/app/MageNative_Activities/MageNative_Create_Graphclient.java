/*
 * Builds a new Storefront GraphClient on each call and picks the shop domain from the store-type
 * preferences: the domain typed in instant-demo mode, otherwise the shopify_url resource. The
 * access token always comes from resources.
 */
package com.garvitia.app.MageNative_Activities;

import android.content.Context;

import com.garvitia.app.MageNative_SessionActivities.MageNative_Storetype_Session;
import com.garvitia.app.R;
import com.shopify.buy3.GraphClient;

/**
 * Makes the Storefront client for the shop: this app's shop, or the typed one in instant-demo mode.
 */
public class MageNative_Create_Graphclient {
    private final Context context;

    public MageNative_Create_Graphclient(Context context) {
        this.context = context;
    }

    public GraphClient getGraphClient() {
        MageNative_Storetype_Session storetype = new MageNative_Storetype_Session(context);
        String shop_addr;
        // The preferences are read again on each call, so a store chosen in
        // MageNative_StoreSelection applies to the next client built.
        if (storetype.pref.getString("storetype", "").equals("instantdemo")) {
            shop_addr = storetype.pref.getString("edt_shop_url", "");
        } else {
            shop_addr = context.getResources().getString(R.string.shopify_url);
        }
        return new GraphClient(shop_addr, context.getResources().getString(R.string.storefront_access_token));
    }
}
