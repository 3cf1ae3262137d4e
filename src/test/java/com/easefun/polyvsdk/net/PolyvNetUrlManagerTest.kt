/*
 * Checks which URLs the URL table gives for a video JSON and for a PPT zip under the default SDK
 * strategy and under strategies 2 and 3. An unknown key gives an empty list.
 */
package com.easefun.polyvsdk.net

import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.net.PolyvNetUrlManager.PPT_ZIP_DOWNLOAD
import com.easefun.polyvsdk.net.PolyvNetUrlManager.VIDEOJSON
import com.easefun.polyvsdk.net.PolyvNetUrlManager.getRequestUrl
import com.easefun.polyvsdk.net.PolyvNetUrlManager.getRequestUrls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class PolyvNetUrlManagerTest {

    /**
     * The client is a shared instance, so the strategy is reset to 0 after each test.
     */
    @After
    fun defaultStrategy() = PolyvSDKClient.getInstance().setSDKStrategy(0)

    @Test
    fun defaultTableThenStrategyTwoAndThreeTable() {
        assertEquals("https://player.polyv.net/videojson/v1.json", getRequestUrl(VIDEOJSON, "v1").url)
        // By default the PPT zip gets three URLs, the last of type 1; under strategies 2 and 3 all
        // three are type 0.
        assertEquals(listOf(0, 0, 1), getRequestUrls(PPT_ZIP_DOWNLOAD, "z").map { it.type })
        for (strategy in listOf(2, 3)) {
            PolyvSDKClient.getInstance().setSDKStrategy(strategy)
            assertEquals("https://player.polyv.net/secure/v1.json", getRequestUrl(VIDEOJSON, "v1").url)
            assertEquals(listOf(0, 0, 0), getRequestUrls(PPT_ZIP_DOWNLOAD, "z").map { it.type })
        }
        assertEquals(emptyList<PolyvNetUrlVO>(), getRequestUrls(99, "x"))
    }
}
