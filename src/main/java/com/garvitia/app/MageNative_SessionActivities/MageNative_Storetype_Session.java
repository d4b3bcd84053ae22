package com.garvitia.app.MageNative_SessionActivities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps which store the app talks to: "storetype" (the shop of this app, or "instantdemo" for a
 * typed store), "option", the typed "edt_shop_url" and the "firstTime" flag.
 */
public class MageNative_Storetype_Session {
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    public MageNative_Storetype_Session(Context context) {
        pref = context.getSharedPreferences("MageNative_Storetype", Context.MODE_PRIVATE);
        editor = pref.edit();
    }
}
