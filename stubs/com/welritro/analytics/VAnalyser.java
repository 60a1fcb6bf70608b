/*
 * Stand-in for the analytics library (not served): keeps and logs the events it is given; the
 * permission check asks the context.
 */
package com.welritro.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VAnalyser {
    private static final String TAG = "VAnalyser";
    private static final VAnalyser sInstance = new VAnalyser();
    public final List<String> events = new CopyOnWriteArrayList<String>();

    public static VAnalyser getInstance() {
        return sInstance;
    }

    public void recordEvent(String name, HashMap<String, String> params, int count) {
        events.add(name);
        Log.i(TAG, "recordEvent " + name + " " + params + " x" + count);
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public static boolean checkPermissionGranted(String permission, Context context) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
