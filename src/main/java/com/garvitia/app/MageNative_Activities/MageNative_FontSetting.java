package com.garvitia.app.MageNative_Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets a font from the app's assets on a text view.
 */
public class MageNative_FontSetting {
    public void setFontforTextviews(TextView textView, String font, Context context) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
    }
}
