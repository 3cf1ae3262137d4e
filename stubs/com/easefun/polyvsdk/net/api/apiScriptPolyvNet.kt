// Replacement for the video SDK's play progress request: where a viewer left a video, from the
// progress address.
package com.easefun.polyvsdk.net.api

import android.net.Uri
import com.alibaba.fastjson.JSON
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.net.PolyvNetUrlVO
import com.easefun.polyvsdk.net.PolyvNetWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object apiScriptPolyvNet {

    var playProgressUrl = "https://v.polyv.net/uc/video/progress"

    suspend fun getPlayProgress(vid: String, viewerId: String): PlayProgress? = withContext(Dispatchers.IO) {
        val url = Uri.parse(playProgressUrl).buildUpon()
            .appendQueryParameter("vid", vid)
            .appendQueryParameter("viewerId", viewerId)
            .build().toString()
        val result = PolyvNetWorker.getUrl2String(null, PolyvNetUrlVO(0, url), PolyvSDKClient.getSdkNameVersion(), ArrayList(), ArrayList())
        if (result.resultType == 1) JSON.parseObject(result.body, PlayProgress::class.java) else null
    }

    /** [cts] is in seconds. */
    class PlayProgress {
        var cts: Long? = null
    }
}
