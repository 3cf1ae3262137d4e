// Stand-in for the video cache module's preloader: no cache server runs here, so a preload is
// only logged.
package com.plv.video.cache.preload

import android.util.Log
import com.plv.video.cache.preload.config.PLVProxyCachePreloadConfig

object PLVProxyCachePreloadManager {

    fun preload(url: String, proxyCachePreloadConfig: PLVProxyCachePreloadConfig = PLVProxyCachePreloadConfig.getGlobalConfig()) {
        Log.i("PLVProxyCachePreload", "preload $url")
    }
}
