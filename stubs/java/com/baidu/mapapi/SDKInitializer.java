// Stand-in for the Baidu map SDK (a map renderer and search service, not rebuilt here).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    /** Keeps the application context; calling it again changes nothing. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The context given to initialize, used by the search stand-ins. */
    public static Context getContext() {
        return appContext;
    }
}
