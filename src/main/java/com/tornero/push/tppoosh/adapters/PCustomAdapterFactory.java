/*
 * Creates adapter instances by class name through reflection, from one shared factory object. Only
 * names containing "PCustomAdapter" are resolved, and only inside this package. The class must
 * implement PCustomAdapter and declare a constructor taking a Context. A null or non-matching
 * name, or any failure, gives null.
 */
package com.tornero.push.tppoosh.adapters;

import android.content.Context;

import java.lang.reflect.Constructor;

public class PCustomAdapterFactory {
    private static PCustomAdapterFactory mFactory = new PCustomAdapterFactory();

    public static PCustomAdapter create(Context context, String className){
        return mFactory.intCreate(context, className);
    }

    protected PCustomAdapter intCreate(Context context, String className) {
        try {
            if ((className != null) && (className.contains("PCustomAdapter"))) {
                Class<? extends PCustomAdapter> clazz = Class.forName("com.tornero.push.tppoosh.adapters."+className).asSubclass(PCustomAdapter.class);
                Constructor<? extends PCustomAdapter> ctor = clazz.getDeclaredConstructor(Context.class);
                // Lets a constructor that is not public still be invoked.
                ctor.setAccessible(true);
                return ctor.newInstance(context);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
