/*
 * Fetches the playback token that the downloader needs by asking the video utility for one, using
 * the current viewer's id and name and the current time. If the request succeeds, it returns the
 * token string. If it fails, it logs the result type, the message and each collected trace line,
 * then returns null.
 */
package com.easefun.polyvsdk.download.listener.sdk

import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.download.listener.IPLVDownloaderTokenRequestListener
import com.easefun.polyvsdk.log.PolyvCommonLog
import com.easefun.polyvsdk.video.PolyvVideoUtil

/**
 * @hide
 * 下载sdk验证token请求提供类
 */
object PLVDownloaderSDKTokenRequestListener : IPLVDownloaderTokenRequestListener {

    private const val TAG = "PLVDownloaderSDKTokenRequestListener"

    override fun onRequestToken(videoId: String, bitRate: Int): String? {
        val clientInstance = PolyvSDKClient.getInstance()
        val viewerInfo = clientInstance.getViewerInfo()
        // This list is handed to requestToken, and its entries are read only when the request
        // fails.
        val errorTrace = ArrayList<String>()
        val tokenVO = PolyvVideoUtil.requestToken(
            PolyvSDKClient.getApplicationContext(),
            videoId,
            viewerInfo.viewerId,
            viewerInfo.viewerName,
            "",
            System.currentTimeMillis(),
            errorTrace,
            arrayListOf()
        )
        // result type 1 means success
        if (tokenVO.resultType != 1) {
            // Any exception thrown while logging is swallowed, so a failed request still ends by
            // returning null.
            runCatching {
                PolyvCommonLog.e(TAG, "request token failed, error type: ${tokenVO.resultType}, message: ${tokenVO.tokenVO.message}")
                errorTrace.forEach {
                    PolyvCommonLog.e(TAG, it)
                }
            }
            return null
        }
        // This line is reached only when resultType is 1.
        return tokenVO.tokenVO.tokenDataVO.token
    }
}
