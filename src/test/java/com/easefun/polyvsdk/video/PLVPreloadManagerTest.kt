package com.easefun.polyvsdk.video

import com.easefun.polyvsdk.logged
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

    @Test
    fun preloadNeedsTheCacheSetUp() {
        setUpClient()
        assertNull(PLVPreloadManager.preloadToCache("abc123_a"))
        assertNotNull(logged("PLVPreloadManager", "call PLVProxyCacheProvider.setupProxyCacheServer()"))

        PLVProxyCacheProvider.setupProxyCacheServer()
        val job = PLVPreloadManager.preloadToCache("abc123_a")!!
        runBlocking { job.join() }
        assertNotNull(logged("PLVPreloadManager", "preloadToCache load video json error"))
    }
}
