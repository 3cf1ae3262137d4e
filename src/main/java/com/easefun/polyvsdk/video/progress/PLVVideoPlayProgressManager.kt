/*
 * Works out where playback should resume, in milliseconds, by looking up a server-side progress
 * record and two local progress stores in parallel on the IO dispatcher. getPlayProgress blocks
 * the caller while the enabled lookups run. It keeps the first non-negative result in a fixed
 * order: network, then vid, then path. It then checks that this result lies more than ten seconds
 * past the start and, when a video is given, more than ten seconds before its end. Any failure,
 * including a failed check, gives -1, meaning start from zero.
 */
package com.easefun.polyvsdk.video.progress

import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.log.PolyvCommonLog
import com.easefun.polyvsdk.net.api.apiScriptPolyvNet
import com.easefun.polyvsdk.vo.PolyvVideoVO
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

object PLVVideoPlayProgressManager {

    /**
     * 获取当前视频的播放进度
     *
     * @param video vid方式请传入
     * @param playPath path方式请传入
     * @param searchNetworkProgress 是否查询网络历史播放进度
     * @param searchLocalProgress 是否查询本地历史播放进度
     *
     * @return Long 继续播放的毫秒
     *         -1L 从0开始播放
     *         10*1000L < long < duration2Millisecond - 10*1000L 从long时刻开始继续播放
     */
    fun getPlayProgress(
        video: PolyvVideoVO?,
        videoId: String?,
        viewerId: String?,
        playPath: String?,
        searchNetworkProgress: Boolean,
        searchLocalProgress: Boolean
    ): Long = kotlin.runCatching {
        runBlocking {
            val searchList = mutableListOf<Deferred<Long?>>()
            if (searchNetworkProgress) {
                val getNetworkProgressTask = async(Dispatchers.IO) {
                    getNetworkProgress(video, videoId, viewerId)
                }
                searchList.add(getNetworkProgressTask)
            }
            if (searchLocalProgress) {
                val getLocalProgressByVideoIdTask = async(Dispatchers.IO) {
                    getLocalProgressByVideoId(videoId)
                }
                val getLocalProgressByPlayPathTask = async(Dispatchers.IO) {
                    getLocalProgressByPlayPath(playPath)
                }
                searchList.add(getLocalProgressByVideoIdTask)
                searchList.add(getLocalProgressByPlayPathTask)
            }
            // Results are awaited in list order, so the network value wins over local ones even if
            // a local lookup finishes first; null and negative values are skipped.
            val searchResult = searchList.map { it.await() }.firstOrNull { (it ?: -1L) >= 0L }
            searchResult?.also {
                // A failed require throws, and the outer runCatching turns that into -1; for
                // example 8000 gives -1, as does 595000 when duration2Millisecond is 600000, since
                // the upper limit is 590000.
                require(it > 10 * 1000)
                video?.run {
                    require(it < duration2Millisecond - 10 * 1000L)
                }
            }
            searchResult ?: -1L
        }
    }.getOrElse {
        it.printStackTrace()
        -1L
    }

    private suspend fun getNetworkProgress(
        video: PolyvVideoVO?,
        videoId: String?,
        viewerId: String?
    ): Long? {

        // Server progress is only requested when the video has keep-play enabled and a non-blank
        // viewer is given.
        if (video?.isKeepPlay != true) {
            return null
        }
        if (viewerId.isNullOrBlank()) {
            return null
        }
        // Only the part before the last underscore is sent, so "abc_1" becomes "abc"; an id with
        // no underscore is sent whole.
        val vid = videoId?.substringBeforeLast("_") ?: return null
        return try {
            // A response slower than three seconds yields null, so it cannot hold up the blocking
            // caller.
            withTimeoutOrNull(3 * 1000L) {
                val cts = apiScriptPolyvNet.getPlayProgress(
                    vid,
                    viewerId
                )?.cts
                PolyvCommonLog.d(
                    PLVVideoPlayProgressManager::class.java.simpleName,
                    "=== time is $cts"
                )
                // A null cts stays null, so the local results are used.
                cts?.secondsToMilliseconds()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    private suspend fun getLocalProgressByVideoId(
        videoId: String?
    ): Long? = videoId?.let {
        // The stored progress is used as is, with no unit conversion, and a missing record gives
        // null.
        PolyvSDKClient.getInstance()
            .videoProgressService
            .getVideoProgress(it)
            ?.progress?.toLong()
            .also {
                PolyvCommonLog.d(
                    PLVVideoPlayProgressManager::class.java.simpleName,
                    "=== 通过vid查找进度，当前vid是：$videoId 进度是： $it"
                )
            }
    }

    private suspend fun getLocalProgressByPlayPath(
        playPath: String?
    ): Long? = playPath?.let {
        PolyvSDKClient.getInstance()
            .pathProgressService
            .getPathProgress(it)
            ?.progress?.toLong()
            .also {
                PolyvCommonLog.d(
                    PLVVideoPlayProgressManager::class.java.simpleName,
                    "=== 通过路径查找进度，当前path是：$playPath 进度是： $it"
                )
            }
    }

    /**
     * Converts the server's cts from seconds, so 125 becomes 125000.
     */
    private fun Long?.secondsToMilliseconds(): Long = (this ?: 0L) * 1000L

}
