/*
 * Migrates locally stored videos. The native player rewrites each key file's playlist, and the
 * result is saved next to that file as a .checksums file. The public entry starts one background
 * coroutine, which runs a MigrateBlock inside coroutineScope. migrateLocalVideo handles a single
 * key file.
 */
package com.easefun.polyvsdk.migrate

import com.easefun.polyv.mediasdk.jni.PLVPlayerNative
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import okio.buffer
import okio.sink

object PLVLocalVideoMigrate {
    private val migratedFlag2_19 = MigratedFlag2_19("plv_local_video_migrate_flag_2_19")

    /**
     * Holds the last launched job, so a call made while it is still active can be ignored.
     */
    private var migrateJob: Job? = null

    @JvmStatic
    fun migrateLocalVideoToVersion2_19(secretKey: String) {
        migrateLocalVideoToVersion2_19(secretKey = secretKey, callback = null)
    }

    /**
     * 迁移本地视频到v2.19版本
     */
    @JvmStatic
    fun migrateLocalVideoToVersion2_19(secretKey: String, callback: MigrateCallback? = null) {
        // A call made while migration runs returns at once, and its callback is never invoked.
        if (migrateJob?.isActive == true) {
            return
        }

        val exceptionHandler = object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // Failures in the coroutine are printed here rather than reaching the thread's
                // default handler.
                exception.printStackTrace()
            }
        }

        val scope = CoroutineScope(Dispatchers.Default + SupervisorJob() + exceptionHandler)
        migrateJob = scope.launch {
            suspendMigrateLocalVideoToVersion2_19(secretKey = secretKey, callback = callback)
        }
    }

    internal suspend fun suspendMigrateLocalVideoToVersion2_19(
        secretKey: String,
        videoId: String? = null,
        callback: MigrateCallback? = null
    ) {
        // coroutineScope suspends until the block and every child it starts have finished.
        coroutineScope(MigrateBlock(videoId, secretKey, callback))
    }

    private const val TAG = "PLVLocalVideoMigrate"

    internal fun migrateLocalVideo(secretKey: String, keyFile: File): Boolean {
        // For example, "abc123_2.key" gives the id "abc123".
        val videoId = keyFile.name.substringBefore("_")
        // For example, ".../abc123_2.key" becomes ".../abc123_2.checksums".
        val checkFile = File(keyFile.absolutePath.removeSuffix(".key") + ".checksums")
        // A non-empty checksums file counts as already migrated, so it returns false. An empty
        // file is migrated again.
        if (checkFile.exists() && checkFile.length() > 0L) {
            return false
        }
        // A null result from the native call yields false, and no file is written.
        val result = PLVPlayerNative.migrateLocalVideoPlaylist(keyFile.absolutePath, secretKey, videoId) ?: return false
        // Returns true only when the result was written. An existing empty file is simply
        // overwritten by the sink.
        return runCatching {
            checkFile.createNewFile()
            checkFile.sink().buffer().use { it.writeString(result, Charsets.UTF_8) }
        }.isSuccess
    }

    interface MigrateCallback {

        /**
         * 迁移本地视频完成结果
         * @param migratedVideoIds 迁移成功的视频ID列表
         */
        fun onFinish(migratedVideoIds: List<String>)
    }
}
