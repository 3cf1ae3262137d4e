/*
 * Checks which resume position getPlayProgress returns for a 60-second video. It draws on progress
 * saved by vid, progress saved by path, and a server's cts answer. A saved position is only used
 * when it is at least ten seconds from either end, and -1 means none is used. The server is asked
 * only when the fifth argument is true, the video is keep-play, and the viewer id is not blank; a
 * failed or empty answer leaves the saved value.
 */
package com.easefun.polyvsdk.video.progress

import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.Video
import com.easefun.polyvsdk.po.PolyvViewerInfo
import com.easefun.polyvsdk.servedAt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PLVVideoPlayProgressManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A 60-second video, so saved positions must lie between 10 000 and 50 000 ms.
     */
    private val video = Video().apply { vid = "abc123_a"; duration = "00:01:00" }

    @Test
    fun readmeExampleResumesTheSavedPosition() {
        val video = Video().apply { vid = "abc123_a"; duration = "00:01:00" }
        val client = PolyvSDKClient.getInstance()
        client.setContext(context)
        client.setDownloadDir(File(context.filesDir, "polyvdownload"))
        client.setViewerInfo(PolyvViewerInfo("viewer-1", "Viewer", "", "", "", ""))
        client.videoProgressService.saveProgress("abc123_a", 42_000)
        // 42 000 ms lies inside the bounds, so it is returned as saved.
        val resumeAtMs = PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", client.viewerId, null, false, true)
        assertEquals(42_000L, resumeAtMs)
    }

    @Test
    fun localProgressResumesOnlyInsideTheTenSecondBounds() {
        PolyvSDKClient.getInstance().setContext(context)
        val client = PolyvSDKClient.getInstance()
        client.pathProgressService.saveProgress("/sdcard/a.mp4", 30_000)
        // This vid has no saved progress, so the progress saved for the path is used.
        assertEquals(30_000L, PLVVideoPlayProgressManager.getPlayProgress(video, "other_a", "v", "/sdcard/a.mp4", false, true))
        client.videoProgressService.saveProgress("abc123_a", 5_000)
        // The vid's 5 000 ms is under 10 000 and is rejected; the path's 30 000 is not used
        // instead.
        assertEquals(-1L, PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", "v", "/sdcard/a.mp4", false, true))
        client.videoProgressService.saveProgress("abc123_a", 55_000)
        // 55 000 is past 60 000 − 10 000, so it is rejected with either value of the last
        // argument.
        assertEquals(-1L, PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", "v", null, false, true))
        assertEquals(-1L, PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", "v", null, false, false))
    }

    @Test
    fun networkProgressOnlyWhenTheVideoKeepsPlayAndAnswers() {
        PolyvSDKClient.getInstance().setContext(context)
        PolyvSDKClient.getInstance().videoProgressService.saveProgress("abc123_a", 42_000)
        servedAt("/uc/video/progress" to """{"cts":20}""") {
            // The video is not keep-play, so the server is not asked and the saved 42 000 is
            // returned.
            assertEquals(42_000L, PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", "viewer-1", null, true, true))
            video.isKeepPlay = true
            // The server's cts of 20 seconds becomes 20 000 ms.
            assertEquals(20_000L, PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", "viewer-1", null, true, true))
            // A blank viewer id skips the request, and the saved value is returned.
            assertEquals(42_000L, PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", " ", null, true, true))
        }
        // A failed progress request (404 here) leaves the saved position in force.
        PolyvSDKClient.getInstance().videoProgressService.saveProgress("abc123_a", 65_000)
        // At 120 seconds the upper bound is 110 000, so 65 000 becomes valid.
        video.duration = "00:02:00"
        servedAt { assertEquals(65_000L, PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", "viewer-1", null, true, true)) }
        // So does an answer without cts.
        servedAt("/uc/video/progress" to "{}") {
            assertEquals(65_000L, PLVVideoPlayProgressManager.getPlayProgress(video, "abc123_a", "viewer-1", null, true, true))
        }
    }
}
