/*
 * Opens a connection to the given URL, reads the whole body into memory and decodes it as UTF-8;
 * any IOException ends in a logged message and null, and the connection is released on both paths.
 */
package com.example.dell2520.eblu_leave_mgm;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET request and hands back the response body, or null when the request fails.
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;

    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // For a status of 400 or more this throws IOException, so callers get null rather than
            // the error page's body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream, and each pass copies exactly the n bytes it
            // read.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
