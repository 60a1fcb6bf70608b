package com.tornero.push.tppoosh.adapters;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConn {
    private static final String TAG = "HttpConn";

    /**
     * Requests the tracking URL (GET) on a new thread, since the main thread may not touch the
     * network. The answer is only logged.
     */
    public static void campaignTracking(Context context, final String trackUrl, String param1, String param2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(trackUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("GET");
                    Log.d(TAG, "tracking " + trackUrl + " -> " + conn.getResponseCode());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
