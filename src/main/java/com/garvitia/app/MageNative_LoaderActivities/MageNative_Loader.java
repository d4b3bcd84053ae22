/*
 * A dialog with no title whose only content is a spinning ProgressBar on a transparent window;
 * screens show it before a shop query and dismiss it when the answer arrives.
 */
package com.garvitia.app.MageNative_LoaderActivities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The progress dialog shown while the app waits for the shop.
 */
public class MageNative_Loader extends Dialog {
    public MageNative_Loader(Context context) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
