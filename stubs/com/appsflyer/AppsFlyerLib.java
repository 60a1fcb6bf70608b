/*
 * Stand-in for the attribution service's client (not served): keeps and logs what it is given.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    public String devKey = "";
    public final List<String> events = new CopyOnWriteArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        Log.i(TAG, "startTracking " + key);
    }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        // Only the event name is kept and the values reach the log alone. Nothing is sent to the
        // attribution service, unlike the real client.
        events.add(name);
        Log.i(TAG, "trackEvent " + name + " " + values);
    }
}
