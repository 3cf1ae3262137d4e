// Stand-in for the video cache module's local proxy server: no cache server runs here; it only
// records that the app set it up.
package com.plv.video.cache;

public class PLVProxyCacheProvider {
    private static volatile boolean proxyCacheEnable;

    public static void setupProxyCacheServer() {
        proxyCacheEnable = true;
    }

    public static boolean isProxyCacheEnable() {
        return proxyCacheEnable;
    }
}
