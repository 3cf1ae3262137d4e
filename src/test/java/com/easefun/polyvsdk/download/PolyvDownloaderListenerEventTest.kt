/*
 * Drives the download listener event object and records each callback, noting whether it ran on
 * the main looper's thread. The SDK start listener fires at once, while the other listeners are
 * posted to the main looper and only run when it is idled. Stop, success and failure all clear the
 * downloading flag. A failure also writes a dated log file under the download dir and uploads it.
 */
package com.easefun.polyvsdk.download

import android.os.Looper
import com.easefun.polyvsdk.PolyvDownloaderErrorReason
import com.easefun.polyvsdk.await
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2
import com.easefun.polyvsdk.logged
import com.easefun.polyvsdk.setUpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PolyvDownloaderListenerEventTest {

    /**
     * The event class is used through an empty anonymous subclass.
     */
    private val event = object : PolyvDownloaderListenerEvent() {}
    private val calls = mutableListOf<String>()

    private fun listen() {
        event.setPolyvDownloadProressListener2(object : IPolyvDownloaderProgressListener2 {
            // Evaluated when each callback runs, so the recorded text shows the thread of
            // delivery, not the thread that raised the event.
            private val main get() = if (Looper.myLooper() == Looper.getMainLooper()) "main" else "other"
            override fun onDownload(current: Long, total: Long) { calls += "progress $current/$total on $main" }
            override fun onDownloadSuccess(bitrate: Int) { calls += "success $bitrate on $main" }
            override fun onDownloadFail(errorReason: PolyvDownloaderErrorReason) { calls += "fail ${errorReason.type.code} on $main" }
        })
        // Reads the flag at the moment the listener fires, which shows that the flag is already
        // set before start listeners run.
        event.setPolyvDownloadSDKStartListener { calls += "sdk start, downloading=${event.downloading}" }
        event.setPolyvDownloadStartListener2 { calls += "start" }
        event.setPolyvDownloadStopListener { calls += "stop" }
    }

    @Test
    fun listenersHearEachEventOnTheMainThread() {
        listen()
        event.callStartListener2()
        // Only the SDK start listener has run so far; the plain start listener waits for the main
        // looper.
        assertEquals(listOf("sdk start, downloading=true"), calls)
        // The listener gets progress scaled to the total: 50 of 200 against a total of 1000
        // arrives as 250/1000.
        event.callProgressListenerDownload(1000, 50, 200)
        event.callStopListener()
        assertFalse(event.downloading)
        event.callStartListener2()
        event.callProgressListenerSuccess(2)
        assertFalse(event.downloading)
        // Posted callbacks run in the order they were raised, after both synchronous SDK start
        // entries.
        ShadowLooper.idleMainLooper()
        assertEquals(
            listOf("sdk start, downloading=true", "sdk start, downloading=true", "start", "progress 250/1000 on main", "stop", "start", "success 2 on main"),
            calls,
        )
    }

    @Test
    fun failureWritesTheLogFileAndSendsIt() {
        val dir = setUpClient()
        listen()
        event.callStartListener2()
        event.callProgressListenerFail(PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED), "abc123_a", "s1", 2, listOf("cdn-a.example"))
        assertFalse(event.downloading)
        val now = Calendar.getInstance()
        // The log folder name uses the 1-based month and unpadded numbers, such as 2024-3-7.
        val today = "${now.get(Calendar.YEAR)}-${now.get(Calendar.MONTH) + 1}-${now.get(Calendar.DAY_OF_MONTH)}"
        // The log file is written off the test thread, so the test polls until a non-empty file
        // appears.
        val logFile = await("log file") { File(dir, "polyvlog/$today").listFiles()?.firstOrNull { it.length() > 0 } }
        val log = logFile.readText()
        // NETWORK_DENIED is recorded as error code 10001, and the server list is written as a
        // bracketed list.
        assertTrue(log, log.contains("\"vid\":\"abc123_a\"") && log.contains("\"errorCode\":\"10001\"") && log.contains("serverIp: [cdn-a.example]"))
        await("log upload") { logged("PolyvELogStore", "https://elog.polyv.net/v4/vod/save-elog") }
        assertTrue(calls.contains("fail 10001 on main"))
    }

    @Test
    fun clearListenerDropsProgressButKeepsStart() {
        listen()
        event.callProgressListenerDownload(100, 1, 1)
        event.clearListener()
        event.callProgressListenerDownload(100, 2, 1)
        event.callStartListener2()
        ShadowLooper.idleMainLooper()
        // The progress event raised before clearListener is never delivered, because the main
        // looper only runs after the clear. The start listeners still fire.
        assertEquals(listOf("sdk start, downloading=true", "start"), calls)
    }
}
