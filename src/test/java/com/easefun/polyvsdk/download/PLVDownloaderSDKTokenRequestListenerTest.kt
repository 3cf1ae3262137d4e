/*
 * Checks that the SDK token request returns the token from a local server's JSON answer. It also
 * checks that the request returns null when the server has no such path, and that it logs both the
 * failure type and the response code.
 */
package com.easefun.polyvsdk.download

import com.easefun.polyvsdk.download.listener.sdk.PLVDownloaderSDKTokenRequestListener
import com.easefun.polyvsdk.logged
import com.easefun.polyvsdk.servedAt
import com.easefun.polyvsdk.setUpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVDownloaderSDKTokenRequestListenerTest {

    @Test
    fun tokenRequestGivesTheTokenOrNullAndLogsItsTrace() {
        setUpClient()
        val answer = """{"code":200,"message":"ok","data":{"token":"tok-1"}}"""
        assertEquals("tok-1", servedAt("/service/v1/token" to answer) { PLVDownloaderSDKTokenRequestListener.onRequestToken("abc123_a", 2) })

        // With no answers, every path on the local server gives 404, so this call fails, and the
        // two log lines checked below come from it.
        assertNull(servedAt { PLVDownloaderSDKTokenRequestListener.onRequestToken("abc123_a", 2) })
        val tag = "PLVDownloaderSDKTokenRequestListener"
        assertNotNull(logged(tag, "request token failed, error type: 2"))
        assertNotNull(logged(tag, "/service/v1/token response code 404"))
    }
}
