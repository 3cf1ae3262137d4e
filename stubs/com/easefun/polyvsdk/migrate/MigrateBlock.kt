// Replacement for the video SDK's local video migration run: migrates each .key file of the
// download dir (only the given video's, when one is given), then reports the migrated ids.
package com.easefun.polyvsdk.migrate

import com.easefun.polyvsdk.PolyvSDKClient
import kotlinx.coroutines.CoroutineScope

internal class MigrateBlock(
    private val videoId: String?,
    private val secretKey: String,
    private val callback: PLVLocalVideoMigrate.MigrateCallback?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val keyFiles = PolyvSDKClient.getInstance().downloadDir?.listFiles { file ->
            file.isFile && file.name.endsWith(".key") &&
                (videoId == null || file.name.substringBefore("_") == videoId.substringBefore("_"))
        }.orEmpty()
        val migrated = keyFiles.filter { PLVLocalVideoMigrate.migrateLocalVideo(secretKey, it) }
            .map { it.name.substringBefore("_") }
        callback?.onFinish(migrated)
    }
}
