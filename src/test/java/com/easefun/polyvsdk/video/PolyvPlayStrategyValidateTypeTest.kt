/*
 * Checks how playStrategyValidate picks between a local copy and the network. The choice depends
 * on the strategy number, the requested bit rate, network state, the write permission and the
 * files in the download dir. The result carries the chosen type, bit rate and path. Diagnostic
 * notes accumulate in a list shared across calls.
 */
package com.easefun.polyvsdk.video

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import com.easefun.polyvsdk.PolyvBitRate
import com.easefun.polyvsdk.setUpClient
import com.easefun.polyvsdk.video.PolyvPlayStrategyValidateType.LOCAL_VIDEO_ERROR
import com.easefun.polyvsdk.video.PolyvPlayStrategyValidateType.NETWORK_DENIED
import com.easefun.polyvsdk.video.PolyvPlayStrategyValidateType.NOT_LOCAL_AUDIO
import com.easefun.polyvsdk.video.PolyvPlayStrategyValidateType.NOT_LOCAL_VIDEO
import com.easefun.polyvsdk.video.PolyvPlayStrategyValidateType.PLAY_LOCAL_VIDEO
import com.easefun.polyvsdk.video.PolyvPlayStrategyValidateType.PLAY_NET_VIDEO
import com.easefun.polyvsdk.video.PolyvPlayStrategyValidateType.WRITE_EXTERNAL_STORAGE_DENIED
import com.easefun.polyvsdk.video.PolyvPlayStrategyValidateType.playStrategyValidate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PolyvPlayStrategyValidateTypeTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Notes pile up across every validate call in a test, so the checks only test that a note is
     * contained in them.
     */
    private val notes = ArrayList<String>()

    private fun validate(vid: String, bitRate: PolyvBitRate, strategy: Int) =
        playStrategyValidate(context, vid, bitRate, strategy, notes)

    /** A playlist with its segment at bit rate 2, and an empty mp4 at 3 that fails its check. */
    private fun downloads(): File {
        // Grants write access first, so the storage check passes for every strategy.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dir = setUpClient()
        File(dir, "abc123_2.m3u8").writeText("#EXTM3U\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n")
        File(dir, "seg0.ts").writeText("ts")
        File(dir, "abc123_3.mp4").createNewFile()
        return dir
    }

    @Test
    fun localCopyIsChosenByStrategyAndBitRate() {
        val dir = downloads()
        // Under strategy 1, auto picks the playable playlist at bit rate 2, which is reported as
        // high.
        val auto = validate("abc123_a", PolyvBitRate.ziDong, 1)
        assertEquals(PLAY_LOCAL_VIDEO, auto.validateType)
        assertEquals(PolyvBitRate.high, auto.bitRateEnum)
        assertEquals(File(dir, "abc123_2.m3u8").absolutePath, auto.path)

        // Under strategy 3, auto runs into the empty mp4, which fails its check, and the download
        // dir is added to the notes.
        assertEquals(LOCAL_VIDEO_ERROR, validate("abc123_a", PolyvBitRate.ziDong, 3).validateType)
        assertTrue(notes.contains(dir.absolutePath))
        // Ultra has no playable local copy, so strategy 1 falls back to the network.
        assertEquals(PLAY_NET_VIDEO, validate("abc123_a", PolyvBitRate.ultra, 1).validateType)
        // Strategy 3 has no network fallback, so smooth, with no file, gives NOT_LOCAL_VIDEO.
        assertEquals(NOT_LOCAL_VIDEO, validate("abc123_a", PolyvBitRate.smooth, 3).validateType)
        // Strategy 2 plays from the network even though a local copy at high exists.
        assertEquals(PLAY_NET_VIDEO, validate("abc123_a", PolyvBitRate.high, 2).validateType)

        File(dir, "seg0.ts").delete()
        // With its segment gone the playlist fails, and the missing-segment code is noted.
        assertEquals(LOCAL_VIDEO_ERROR, validate("abc123_a", PolyvBitRate.high, 3).validateType)
        assertTrue(notes.contains("PolyvValidateM3U8VideoReturnType is ${PolyvVideoUtil.M3U8_SEGMENT_MISSING}"))
    }

    @Test
    fun withoutNetworkOnlyLocalCopiesPlay() {
        downloads()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Offline, only auto under strategy 1 with a usable local copy plays. A missing video,
        // strategy 2, a bit rate with no good copy all give NETWORK_DENIED, and strategy 7 gives
        // PLAY_NET_VIDEO.
        assertEquals(NETWORK_DENIED, validate("zzz_a", PolyvBitRate.ziDong, 1).validateType)
        assertEquals(NETWORK_DENIED, validate("abc123_a", PolyvBitRate.ziDong, 2).validateType)
        assertEquals(NETWORK_DENIED, validate("zzz_a", PolyvBitRate.smooth, 1).validateType)
        assertEquals(NETWORK_DENIED, validate("abc123_a", PolyvBitRate.ultra, 1).validateType)
        assertEquals(PLAY_LOCAL_VIDEO, validate("abc123_a", PolyvBitRate.ziDong, 1).validateType)
        assertEquals(PLAY_NET_VIDEO, validate("zzz_a", PolyvBitRate.ziDong, 7).validateType)
    }

    @Test
    fun audioModeTakesDownloadedAudio() {
        val dir = downloads()
        File(dir, "abc123_1.mp3").writeText("ID3")
        val audio = validate("abc123_a", PolyvBitRate.ziDong, 3)
        // In audio mode the downloaded mp3 at bit rate 1 is chosen, which is reported as smooth.
        assertEquals(PLAY_LOCAL_VIDEO, audio.getValidateTypeWithMode("abc123_a", PolyvBitRate.ziDong, 3, "audio"))
        assertEquals(PolyvBitRate.smooth, audio.bitRateEnum)
        assertEquals(File(dir, "abc123_1.mp3").absolutePath, audio.path)

        val missing = validate("zzz_a", PolyvBitRate.smooth, 3)
        // When nothing is downloaded, the mode decides whether the missing copy is reported as
        // video or as audio.
        assertEquals(NOT_LOCAL_VIDEO, missing.getValidateTypeWithMode("zzz_a", PolyvBitRate.smooth, 3, "video"))
        assertEquals(NOT_LOCAL_AUDIO, missing.getValidateTypeWithMode("zzz_a", PolyvBitRate.smooth, 3, "audio"))
    }

    @Test
    fun localOnlyStrategyNeedsWriteAccessOutsideTheAppDir() {
        // Write access is never granted here. Strategy 3 reports the denial, while strategy 1 goes
        // to the network.
        setUpClient()
        assertEquals(WRITE_EXTERNAL_STORAGE_DENIED, validate("abc123_a", PolyvBitRate.ziDong, 3).validateType)
        assertEquals(PLAY_NET_VIDEO, validate("abc123_a", PolyvBitRate.ziDong, 1).validateType)
    }
}
