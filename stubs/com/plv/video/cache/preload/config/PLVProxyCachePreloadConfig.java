// Stand-in for the video cache module's preload settings.
package com.plv.video.cache.preload.config;

public class PLVProxyCachePreloadConfig {
    private static final PLVProxyCachePreloadConfig GLOBAL = new PLVProxyCachePreloadConfig();

    public static PLVProxyCachePreloadConfig getGlobalConfig() {
        return GLOBAL;
    }
}
