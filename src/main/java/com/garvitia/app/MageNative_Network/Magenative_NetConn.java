/*
 * Builds a throwaway detector on each call and returns its answer, for callers that have no
 * instance.
 */
package com.garvitia.app.MageNative_Network;

import android.content.Context;

/**
 * Static form of MageNative_ConnectionDetector.
 */
public class Magenative_NetConn {
    public static boolean isInternetAvailable(Context context) {
        return new MageNative_ConnectionDetector(context).isConnectingToInternet();
    }
}
