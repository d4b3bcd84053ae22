package com.garvitia.app.MageNative_SessionActivities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The customer's login: email, password and the Storefront access token with its expiry (ISO
 * date). A customer is logged in when all three of email, password and token are stored.
 */
public class MageNative_SessionManagement {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public MageNative_SessionManagement(Context context) {
        pref = context.getSharedPreferences("MageNative_Login", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public boolean islogin() {
        return !getemail().isEmpty() && !getpassword().isEmpty() && !getaccesstoken().isEmpty();
    }

    public String getemail() {
        return pref.getString("email", "");
    }

    public String getpassword() {
        return pref.getString("password", "");
    }

    public String getaccesstoken() {
        return pref.getString("accesstoken", "");
    }

    public String getaccesstokenexpire() {
        return pref.getString("accesstokenexpire", "");
    }

    public void saveaccesstoken(String accesstoken) {
        editor.putString("accesstoken", accesstoken);
        editor.commit();
    }

    public void saveexpireaccesstoken(String expire) {
        editor.putString("accesstokenexpire", expire);
        editor.commit();
    }
}
