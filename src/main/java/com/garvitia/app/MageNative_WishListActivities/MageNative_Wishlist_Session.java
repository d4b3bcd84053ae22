/*
 * Keeps each wishlisted product ID as a boolean key in private preferences, and only the key's
 * presence counts. Adding twice rewrites one key, removing an absent ID changes nothing, and each
 * change commits synchronously.
 */
package com.garvitia.app.MageNative_WishListActivities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wishlist: the IDs of the products the customer has added.
 */
public class MageNative_Wishlist_Session {
    SharedPreferences pref;

    public MageNative_Wishlist_Session(Context context) {
        pref = context.getSharedPreferences("MageNative_Wishlist", Context.MODE_PRIVATE);
    }

    public boolean isProductAlreadyPresent(String product_id) {
        return pref.contains(product_id);
    }

    public void addProduct(String product_id) {
        pref.edit().putBoolean(product_id, true).commit();
    }

    public void removeproduct(String product_id) {
        pref.edit().remove(product_id).commit();
    }
}
