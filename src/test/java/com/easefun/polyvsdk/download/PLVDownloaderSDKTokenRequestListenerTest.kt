package com.easefun.polyvsdk.download

import com.easefun.polyvsdk.download.listener.sdk.PLVDownloaderSDKTokenRequestListener
import com.easefun.polyvsdk.logged
import com.easefun.polyvsdk.setUpClient
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVDownloaderSDKTokenRequestListenerTest {

    @Test
    fun failedTokenRequestGivesNullAndLogsItsTrace() {
        setUpClient()
        assertNull(PLVDownloaderSDKTokenRequestListener.onRequestToken("abc123_a", 2))
        val tag = "PLVDownloaderSDKTokenRequestListener"
        assertNotNull(logged(tag, "request token failed, error type: 3"))
        assertNotNull(logged(tag, "https://hls.videocc.net/service/v1/token"))
    }
}
