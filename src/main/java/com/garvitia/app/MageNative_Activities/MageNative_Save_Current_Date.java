package com.garvitia.app.MageNative_Activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's status from the launch check: "runApp" is "run" or "stop".
 */
public class MageNative_Save_Current_Date {
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    public MageNative_Save_Current_Date(Context context) {
        pref = context.getSharedPreferences("MageNative_AppStatus", Context.MODE_PRIVATE);
        editor = pref.edit();
    }
}
