// Replacement for the video SDK's check for its optional modules.
package com.easefun.polyvsdk.util;

public class PLVReflectionUtil {

    public static boolean hasVideoCache() {
        try {
            Class.forName("com.plv.video.cache.PLVProxyCacheProvider");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
