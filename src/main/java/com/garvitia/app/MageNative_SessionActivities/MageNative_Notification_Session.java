/*
 * Opens the private "MageNative_Notification" preferences with one shared editor. Callers read
 * through pref and write through editor, whose changes need commit or apply to persist.
 */
package com.garvitia.app.MageNative_SessionActivities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the notification settings of the device.
 */
public class MageNative_Notification_Session {
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    public MageNative_Notification_Session(Context context) {
        pref = context.getSharedPreferences("MageNative_Notification", Context.MODE_PRIVATE);
        editor = pref.edit();
    }
}
