// Replacement for the video SDK's play progress request: where a viewer left a video, from the
// progress address. A failed request throws, as its caller expects.
package com.easefun.polyvsdk.net.api

import android.net.Uri
import com.alibaba.fastjson.JSON
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.net.PolyvNetUrlVO
import com.easefun.polyvsdk.net.PolyvNetWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

object apiScriptPolyvNet {

    private const val PLAY_PROGRESS_URL = "https://v.polyv.net/uc/video/progress"

    suspend fun getPlayProgress(vid: String, viewerId: String): PlayProgress? = withContext(Dispatchers.IO) {
        val url = Uri.parse(PLAY_PROGRESS_URL).buildUpon()
            .appendQueryParameter("vid", vid)
            .appendQueryParameter("viewerId", viewerId)
            .build().toString()
        val reasons = ArrayList<String>()
        val result = PolyvNetWorker.getUrl2String(null, PolyvNetUrlVO(0, url), PolyvSDKClient.getSdkNameVersion(), reasons, ArrayList())
        if (result.resultType != 1) throw IOException(reasons.joinToString())
        JSON.parseObject(result.body, PlayProgress::class.java)
    }

    /** [cts] is in seconds. */
    class PlayProgress {
        var cts: Long? = null
    }
}
