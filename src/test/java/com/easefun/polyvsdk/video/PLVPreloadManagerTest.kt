/*
 * Checks that preloading is refused until the proxy cache server is set up. It then checks,
 * against a local server answering video JSON, which HLS URL each preload asks for, and what is
 * logged for a private video and a missing one.
 */
package com.easefun.polyvsdk.video

import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.logged
import com.easefun.polyvsdk.servedAt
import com.easefun.polyvsdk.setUpClient
import com.plv.video.cache.PLVProxyCacheProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVPreloadManagerTest {

    /**
     * Blocks until the preload job finishes; the !! asserts that a job was returned at all.
     */
    private fun preload(vid: String, bitrate: PolyvBitRate? = null) = runBlocking { PLVPreloadManager.preloadToCache(vid, bitrate)!!.join() }

    @Test
    fun preloadNeedsTheCacheSetUp() {
        setUpClient()
        // Without the proxy cache server no job is returned, and a hint naming the setup call is
        // logged.
        assertNull(PLVPreloadManager.preloadToCache("abc123_a"))
        assertNotNull(logged("PLVPreloadManager", "call PLVProxyCacheProvider.setupProxyCacheServer()"))

        PLVProxyCacheProvider.setupProxyCacheServer()
        val hls = """["http://cdn/abc_1.m3u8","http://cdn/abc_2.m3u8","http://cdn/abc_3.m3u8"]"""
        servedAt(
            "/videojson/abc123_a.json" to """{"vid":"abc123_a","dfNum":2,"hls":$hls}""",
            "/videojson/def456_d.json" to """{"vid":"def456_d","dfNum":2,"hlsPrivate":1,"hls":$hls}""",
        ) {
            // Ultra is capped at dfNum 2, so the second HLS URL is preloaded.
            preload("abc123_a", PolyvBitRate.ultra)
            preload("def456_d")
            // This vid has no JSON on the server, so the 404 shows up as a video JSON load error.
            preload("ghi789_g")
        }
        assertNotNull(logged("PLVProxyCachePreload", "preload http://cdn/abc_2.m3u8?pid="))
        assertNotNull(logged("PLVPreloadManager", "hlsPrivate 1 > 0"))
        // Neither ultra (capped at dfNum 2) nor the private video's auto (the highest) was asked for.
        assertNull(logged("PLVProxyCachePreload", "abc_3"))
        assertNotNull(logged("PLVPreloadManager", "preloadToCache load video json error"))
    }
}
