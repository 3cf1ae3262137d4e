package com.easefun.polyvsdk.video

import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.PolyvSDKUtil
import com.easefun.polyvsdk.Video
import com.easefun.polyvsdk.log.PolyvCommonLog
import com.easefun.polyvsdk.util.PLVReflectionUtil
import com.plv.video.cache.PLVProxyCacheProvider
import com.plv.video.cache.preload.PLVProxyCachePreloadManager
import com.plv.video.cache.preload.config.PLVProxyCachePreloadConfig
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

@Suppress("unused")
object PLVPreloadManager {

    private const val TAG = "PLVPreloadManager"

    /**
     * SupervisorJob keeps one failed preload from cancelling the others; the handler only logs
     * uncaught errors.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, e ->
        PolyvCommonLog.e(TAG, "preload error, exception = $e")
        e.printStackTrace()
    })

    /**
     * 获取播放地址后缓存到本地
     *
     * - 注意：preloadToCache不支持私有加密，视频vo.getHlsPrivate()>0不会缓存
     *
     * @param bitrate 为null时默认使用自动码率
     * @param proxyCachePreloadConfig 默认使用[PLVProxyCachePreloadConfig.getGlobalConfig]
     */
    @JvmStatic
    fun preloadToCache(vid: String, bitrate: PolyvBitRate? = null, proxyCachePreloadConfig: PLVProxyCachePreloadConfig = PLVProxyCachePreloadConfig.getGlobalConfig()): Job? {
        // Failed checks are logged and turned into a null return, so callers get no Job instead of
        // an exception.
        val require = runCatching {
            require(PLVReflectionUtil.hasVideoCache()) { "preloadToCache require video cache module" }
            require(PLVProxyCacheProvider.isProxyCacheEnable()) { "preloadToCache require setup proxy cache, call PLVProxyCacheProvider.setupProxyCacheServer() to setup proxy cache" }
        }.onFailure { e ->
            PolyvCommonLog.e(TAG, "preloadToCache error, msg = ${e.message}")
        }.isSuccess
        if (!require) {
            return null
        }
        return ioScope.launch {
            // A load failure or a null result is logged and ends the job without preloading.
            val video = runCatching {
                requireNotNull(PolyvSDKUtil.loadVideoJSON2Video(vid))
            }.onFailure { e ->
                PolyvCommonLog.e(TAG, "preloadToCache load video json error, exception = $e")
            }.getOrNull() ?: return@launch
            if (video.hlsPrivate > 0) {
                PolyvCommonLog.w(TAG, "preloadToCache failed because video hlsPrivate ${video.hlsPrivate} > 0")
                return@launch
            }
            val bitRateToUse = bitrate?.let {
                // The requested bitrate is capped at video.dfNum; for example, a request with num
                // 3 on a video with dfNum 2 uses bitrate 2.
                PolyvBitRate.getBitRate(it.num.coerceAtMost(video.dfNum))
            } ?: PolyvBitRate.ziDong
            val playPath = PolyvVideoInnerUtil.getPlayPathByBitrate(PolyvSDKUtil.getPid(), bitRateToUse, 1, false, false, video)
            // Stops here if the job was cancelled while the video JSON was loading, so a cancelled
            // job never starts a preload.
            ensureActive()
            PLVProxyCachePreloadManager.preload(playPath, proxyCachePreloadConfig = proxyCachePreloadConfig)
        }
    }

}
