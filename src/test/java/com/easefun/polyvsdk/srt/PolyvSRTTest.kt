/*
 * Loads two subtitle tracks from local files or a local HTTP server into a subtitle timer tied to
 * a player. Each tick reports the cue at the player's position, either as one item for the current
 * track or as a map keyed by track position in two-language mode. A wrapped video counts each
 * lookup of its track settings, so the test can switch tracks or reload in the middle of a tick.
 * It then confirms that more ticks follow.
 */
package com.easefun.polyvsdk.srt

import com.easefun.polyvsdk.Video
import com.easefun.polyvsdk.await
import com.easefun.polyvsdk.base
import com.easefun.polyvsdk.serve
import com.easefun.polyvsdk.setUpClient
import com.easefun.polyvsdk.video.PolyvVideoView
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTPreparedListener
import com.easefun.polyvsdk.vo.PolyvMatchSRTVO
import com.easefun.polyvsdk.vo.PolyvVideoVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import com.easefun.polyvsdk.vo.PolyvSRTItemVO as Track

@RunWith(RobolectricTestRunner::class)
class PolyvSRTTest {

    /**
     * Records the text of each single-track tick (null when no cue matches), each two-language map
     * by position, and how many times preparation finished.
     */
    private class Lines : IPolyvOnVideoSRTListener, IPolyvOnVideoSRTPreparedListener {
        val shown = mutableListOf<String?>()
        val double = mutableListOf<Map<String, List<String>>>()
        var prepared = 0
        override fun onVideoSRT(subTitleItem: PolyvSRTItemVO?) { shown += subTitleItem?.text }
        override fun onVideoSRT(subTitleItemList: List<PolyvSRTItemVO>?) {}
        override fun onVideoSRTWithDouble(subTitleItemMap: Map<String, List<PolyvSRTItemVO>>) {
            double += subTitleItemMap.mapValues { (_, items) -> items.map { it.text } }
        }
        override fun onVideoSRTPrepared() { prepared++ }
        override fun onVideoSRTPrepared(videoVO: PolyvVideoVO?) {}

        fun next(): String? {
            shown.clear()
            // Wrapping the first entry in a list lets a tick that shows null still end the wait.
            return await("a subtitle tick") { shown.firstOrNull().let { if (shown.isEmpty()) null else listOf(it) } }[0]
        }
    }

    private val english = "1\n00:00:01,000 --> 00:00:02,000\nHello\n\n2\n00:00:02,500 --> 00:00:04,000\nWorld\n"

    /**
     * Written by the timer's lookups and read by the test thread, hence volatile. pendingChange
     * pairs a lookup count with the change to run at it.
     */
    @Volatile private var lookups = 0
    @Volatile private var pendingChange: Pair<Int, () -> Unit>? = null

    /** Lands [change] on the [nth] track lookup from now, in the middle of a tick, and waits for a tick to post after it. */
    private fun Lines.midTick(nth: Int, change: () -> Unit) {
        // The first wait ends once the change has run, which clears pendingChange. The second wait
        // needs a further post, which shows the timer is still ticking.
        val at = lookups + nth
        pendingChange = at to change
        val posts = await("lookup $at") { (shown.size + double.size).takeIf { pendingChange == null } }
        await("a tick after the change at lookup $at") { (shown.size + double.size).takeIf { it > posts } }
    }

    private fun video(vid: String, enUrl: String, zhUrl: String) = object : Video() {
        override fun getMatchSRTS(): List<PolyvMatchSRTVO> {
            val pending = pendingChange
            lookups++
            if (pending != null && pending.first == lookups) { pendingChange = null; pending.second() }
            return super.getMatchSRTS()
        }
    }.apply {
        this.vid = vid
        // Titles match the matchSRTS entries, and their positions, bottom and top, become the keys
        // of two-language maps.
        videoSRTList = listOf(Track().apply { title = "English"; url = enUrl }, Track().apply { title = "中文"; url = zhUrl })
        matchSRTS = listOf(
            PolyvMatchSRTVO().apply { title = "English"; position = "bottom" },
            PolyvMatchSRTVO().apply { title = "中文"; position = "top" },
        )
    }

    /** A player at [position] with subtitles of [video] loaded by [load]. */
    private fun subtitles(video: Video, position: Int, load: PolyvSRT.(Video) -> Unit): Triple<PolyvVideoView, PolyvSRT, Lines> {
        // The player seeks and starts before loading, so the first tick already has a position.
        val player = PolyvVideoView(RuntimeEnvironment.getApplication()).apply { setVideo(video, ""); seekTo(position); start() }
        val lines = Lines()
        val srt = PolyvSRT(player)
        srt.setOnVideoSRTListener(lines)
        srt.setOnVideoSRTPreparedListener(lines)
        srt.load(video)
        await("subtitles loaded") { lines.prepared.takeIf { it > 0 } }
        // After loading, the first track, English, is current.
        assertEquals("English", srt.currSRTKey)
        return Triple(player, srt, lines)
    }

    @Test
    fun downloadedSubtitlesFollowThePlayer() {
        val dir = File(setUpClient(), "extra_resource/abc123_a").apply { mkdirs() }
        // A byte-order mark and CRLF line endings still parse, and 1500 ms falls in the 1000–2000
        // cue.
        File(dir, "en.srt").writeText("\uFEFF" + english.replace("\n", "\r\n"))
        File(dir, "zh.srt").writeText("1\n00:00:01,200 --> 00:00:03,000\n你好\n")
        val video = video("abc123_a", "https://cdn.example/sub/en.srt", "https://cdn.example/sub/zh.srt")
        val (player, srt, lines) = subtitles(video, 1500) { loadLocalSRT(it) }
        srt.setOpenSRT(true)
        srt.start()
        assertEquals("Hello", lines.next())

        assertTrue(srt.changeSRT("中文"))
        // The Chinese cue runs from 1200 to 3000 ms, so it covers 1500.
        assertEquals("你好", lines.next())
        // An unknown title returns false and clears the current key, after which ticks show no
        // cue.
        assertFalse(srt.changeSRT("Deutsch"))
        assertEquals("", srt.currSRTKey)
        assertEquals(null, lines.next())
        assertTrue(srt.changeSRT("English"))
        // At 3000 ms the English track is in its 2500–4000 cue.
        player.seekTo(3000)
        assertEquals("World", lines.next())
        assertTrue(srt.changeSRT(""))
        assertEquals("", srt.currSRTKey)

        srt.changeSRT("English")
        // A track change or a new load on the main thread during a tick leaves the timer running.
        lines.midTick(1) { srt.changeSRT("") }
        srt.changeSRT("English")
        player.seekTo(1500)
        // Turns on two-language ticks, where both tracks are matched at 1500 ms.
        srt.changeSRTMode(false)
        lines.double.clear()
        assertEquals(
            mapOf("bottom" to listOf("Hello"), "top" to listOf("你好")),
            await("two-language tick") { lines.double.firstOrNull() },
        )
        // Reloads on the second lookup, in the middle of a tick, and checks that ticks still
        // follow.
        lines.midTick(2) { srt.loadLocalSRT(video) }
        srt.destroy()
    }

    @Test
    fun subtitlesOverHttp() {
        setUpClient()
        val server = serve("/en.srt" to english)
        try {
            // The Chinese track points at a path the server answers with 404.
            val video = video("net1_a", "${server.base}/en.srt", "${server.base}/missing.srt")
            val (_, srt, lines) = subtitles(video, 3100) { loadNetSRT(it) }
            // The Chinese track never loaded, so switching to it fails.
            assertFalse(srt.changeSRT("中文"))
            srt.changeSRT("English")
            srt.setOpenSRT(true)
            srt.start()
            // At 3100 ms the English track is in its 2500–4000 cue.
            assertEquals("World", lines.next())
            srt.destroy()
        } finally {
            server.stop(0)
        }
    }
}
