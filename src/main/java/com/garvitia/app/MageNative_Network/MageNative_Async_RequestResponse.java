/*
 * Fetches the body of the first URL given, off the main thread, and passes it as a string to the
 * interface on the main thread. doInBackground reads the whole response into memory in 4096-byte
 * chunks and decodes it as UTF-8. An IOException yields null, and onPostExecute then makes no call
 * at all.
 */
package com.garvitia.app.MageNative_Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * GETs one URL of the app's backend in the background and hands the body to the interface on the
 * main thread. A request that fails is only logged.
 */
public class MageNative_Async_RequestResponse extends AsyncTask<String, Void, String> {
    private final MageNative_Async_Interface asyncInterface;

    public MageNative_Async_RequestResponse(MageNative_Async_Interface asyncInterface, Context context) {
        this.asyncInterface = asyncInterface;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // getInputStream throws for an HTTP error status, which lands in the catch, so error
            // bodies are never handed on. The stream closes and the connection disconnects
            // whatever happens.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("REpo", "Request failed: " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String output) {
        if (output == null) {
            return;
        }
        try {
            asyncInterface.processFinish(output);
        } catch (JSONException e) {
            Log.e("REpo", "Unexpected answer: " + output, e);
        }
    }
}
