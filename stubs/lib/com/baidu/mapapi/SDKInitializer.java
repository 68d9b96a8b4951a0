// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that is not rebuilt; written from the app's callers:
// the SDK start-up, which only keeps the application's context for the geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
