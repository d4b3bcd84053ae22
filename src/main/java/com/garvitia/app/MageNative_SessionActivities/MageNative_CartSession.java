package com.garvitia.app.MageNative_SessionActivities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The cart: each variant ID is a key whose value is its quantity as text.
 */
public class MageNative_CartSession {
    public SharedPreferences pref;

    public MageNative_CartSession(Context context) {
        pref = context.getSharedPreferences("MageNative_Cart", Context.MODE_PRIVATE);
    }

    public void saveCart(String vid, int qty) {
        pref.edit().putString(vid, String.valueOf(qty)).commit();
    }

    public boolean isCartSet() {
        return !pref.getAll().isEmpty();
    }

    /**
     * Gives "cartcount", the number of items in the cart (all quantities added up).
     */
    public HashMap<String, String> getpref() {
        int count = 0;
        for (Object qty : pref.getAll().values()) {
            count += Integer.parseInt(qty.toString().trim());
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("cartcount", String.valueOf(count));
        return map;
    }
}
