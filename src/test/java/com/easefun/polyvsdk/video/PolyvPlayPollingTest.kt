/*
 * Starts play polling against a playing video view and watches the counters and the view-log
 * requests it logs. Net polling counts watch time only while the player plays and is not
 * buffering, while stay time keeps growing. It also sends a signed view log. Local polling can
 * count without reporting, and playback polling starts only for an address carrying auth_key.
 */
package com.easefun.polyvsdk.video

import com.easefun.polyvsdk.PolyvSDKUtil
import com.easefun.polyvsdk.Video
import com.easefun.polyvsdk.await
import com.easefun.polyvsdk.live.video.PolyvPlaybackParam
import com.easefun.polyvsdk.logged
import com.easefun.polyvsdk.setUpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PolyvPlayPollingTest {

    /**
     * The vid-changed flag is set once, before any polling starts.
     */
    private val polling = PolyvPlayPolling().apply { setVidChanged(true) }

    private fun player(reportFreq: Int) = PolyvVideoView(RuntimeEnvironment.getApplication()).apply {
        setVideo(Video().apply { vid = "abc123_a"; this.reportFreq = reportFreq; duration = "00:10:00" }, "https://cdn.example/abc123_2.m3u8")
        start()
    }

    /**
     * Stops the polling after each test so that its timer does not run into the next test.
     */
    @After
    fun stop() = polling.destroy()

    @Test
    fun netPlayCountsWhilePlayingAndSendsSignedViewLog() {
        setUpClient()
        val player = player(reportFreq = 2).apply { setSpeed(1.5f) }
        polling.startNetPlayPolling(player, "flow-1") { "pid-1" }
        val report = await("view log request") { logged("PolyvPlayPolling", "https://prtas.videocc.net/v2/view?pid=pid-1&uid=user-1&vid=abc123_a") }
        // The sign is the MD5 of a fixed prefix, the pid and the vid, followed by 0, 2 and 0.
        val sign = PolyvSDKUtil.MD5("SIGN_SECRET_PLACEHOLDER" + "pid-1" + "abc123_a" + 0 + 2 + 0)
        assertTrue(report, report.contains("&pd=2&") && report.contains("&sign=$sign&") && report.contains("&ute=bop"))
        // At speed 1.5 the played content time is the watch time scaled and rounded: 2 seconds
        // watched gives 3.
        assertEquals(Math.round(polling.watchTimeDuration * 1.5f), polling.videoContentPlayedTime)

        player.pause()
        val watched = polling.watchTimeDuration
        val stayed = polling.stayTimeDuration
        // While paused, stay time still grows by at least two ticks.
        await("paused ticks") { polling.stayTimeDuration.takeIf { it >= stayed + 2 } }
        player.start()
        // Buffering also counts toward stay time but not toward watch time, so watch time is the
        // same as when the player paused.
        player.setBufferState(true)
        await("buffering ticks") { polling.stayTimeDuration.takeIf { it >= stayed + 4 } }
        assertEquals(watched, polling.watchTimeDuration)
    }

    @Test
    fun localPlayCountsWithoutReportsWhenLocalViewLogIsOff() {
        setUpClient()
        // The last argument, false, keeps local polling from sending any view log.
        polling.startLocalPlayPolling(player(reportFreq = 1), "flow-2", { "pid-2" }, false)
        await("counted ticks") { polling.watchTimeDuration.takeIf { it >= 2 } }
        assertNull(logged("PolyvPlayPolling", "pid=pid-2"))
    }

    @Test
    fun playbackPollsOnlyForTemporaryAddresses() {
        setUpClient()
        val param = PolyvPlaybackParam().apply { reportFreq = 1; uid = "u1"; channelId = "ch1" }
        polling.startPlaybackPolling("https://cdn.example/rec.m3u8", param, player(1), "p1")
        // Without auth_key in the address, polling does not start and the pid stays empty.
        assertEquals("", param.pid)
        polling.startPlaybackPolling("https://cdn.example/rec.m3u8?auth_key=1-0-0-abc", param, player(1), "p1")
        // The address with auth_key starts polling, which fills in the pid used in the live
        // view-log request.
        await("live view log request") { logged("PolyvPlayPolling", "https://rtas.videocc.net/v2/view?pid=${param.pid}&uid=u1&cid=ch1") }
    }
}
