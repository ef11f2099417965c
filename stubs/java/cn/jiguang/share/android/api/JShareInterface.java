// Stand-in for the JiGuang share service (not reachable here): share() keeps what it was given and
// reports completion on the main thread; nothing leaves the device.
package cn.jiguang.share.android.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class JShareInterface {
    private static String lastSharePlatform;
    private static ShareParams lastShareParams;

    public static void share(final String platformName, ShareParams params, final PlatActionListener listener) {
        lastSharePlatform = platformName;
        lastShareParams = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new Platform(platformName), Platform.ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /** No share client is installed here. */
    public static boolean isClientValid(String platformName) {
        return false;
    }

    public static String getLastSharePlatform() {
        return lastSharePlatform;
    }

    public static ShareParams getLastShareParams() {
        return lastShareParams;
    }
}
