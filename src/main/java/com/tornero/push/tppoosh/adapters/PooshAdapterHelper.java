package com.tornero.push.tppoosh.adapters;

import android.content.Context;

import com.sa.store.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the push adapters named in the string-array poosh_adapters. A class name
 * "PCustomAdapterMTNSA" is registered under the key "MTNSA", the key a push's "adapkey" list names.
 */
public class PooshAdapterHelper {
    private static final String ADAPTER_PREFIX = "PCustomAdapter";

    public static Map<String, String> mAdapterClassnames = new HashMap<String, String>();
    private static Map<String, PCustomAdapter> mAdapters = new HashMap<String, PCustomAdapter>();

    public static synchronized void init(Context context) {
        for (String className : context.getResources().getStringArray(R.array.poosh_adapters)) {
            String key = className.substring(className.indexOf(ADAPTER_PREFIX) + ADAPTER_PREFIX.length());
            mAdapterClassnames.put(key, className);
        }
    }

    /**
     * One instance is kept per class name. A class that cannot be built gives null, and is tried
     * again on the next call.
     */
    public static synchronized PCustomAdapter getAdapterInstance(Context context, String className) {
        PCustomAdapter adapter = mAdapters.get(className);
        if (adapter == null) {
            adapter = PCustomAdapterFactory.create(context, className);
            if (adapter != null) {
                mAdapters.put(className, adapter);
            }
        }
        return adapter;
    }
}
