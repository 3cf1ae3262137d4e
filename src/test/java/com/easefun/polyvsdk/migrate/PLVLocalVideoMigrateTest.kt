/*
 * Runs the key-file migration over the download dir and checks which videos it reports, and which
 * checksums files it writes. Files that already have a checksums file are left alone, and files
 * not ending in .key are ignored. A second call made while the first run's callback is still
 * blocked adds no report. A run over an already migrated dir reports an empty list.
 */
package com.easefun.polyvsdk.migrate

import com.easefun.polyvsdk.await
import com.easefun.polyvsdk.setUpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PLVLocalVideoMigrateTest {

    @Test
    fun keyFilesMigrateOnceAndASecondRunWaits() {
        val dir = setUpClient()
        File(dir, "abc_1.key").writeText("key-abc")
        File(dir, "def_2.key").writeText("key-def")
        File(dir, "def_2.checksums").writeText("migrated before")
        File(dir, "readme.txt").writeText("not a key")
        val finished = mutableListOf<List<String>>()
        val release = CountDownLatch(1)
        val callback = object : PLVLocalVideoMigrate.MigrateCallback {
            override fun onFinish(migratedVideoIds: List<String>) {
                synchronized(finished) { finished += migratedVideoIds }
                // Blocks the migrating thread inside the callback, so the second call below
                // overlaps the first run.
                release.await(5, TimeUnit.SECONDS)
            }
        }
        PLVLocalVideoMigrate.migrateLocalVideoToVersion2_19("secret", callback)
        await("first run") { synchronized(finished) { finished.firstOrNull() } }
        PLVLocalVideoMigrate.migrateLocalVideoToVersion2_19("secret", callback)
        release.countDown()
        Thread.sleep(200)
        // Only abc was reported, since def had a checksums file and readme.txt is not a key; the
        // overlapping call added no entry.
        assertEquals(listOf(listOf("abc")), synchronized(finished) { finished.toList() })
        // The checksums file starts with the video id and a space.
        assertTrue(File(dir, "abc_1.checksums").readText().startsWith("abc "))
        assertEquals("migrated before", File(dir, "def_2.checksums").readText())

        PLVLocalVideoMigrate.migrateLocalVideoToVersion2_19("secret", callback)
        // Nothing is left to migrate, so the third run reports an empty list.
        assertEquals(emptyList<String>(), await("second run") { synchronized(finished) { finished.getOrNull(1) } })

        // A ".key" in a folder's name leaves the folder as it is.
        val keyboard = File(dir, "com.acme.keyboard").apply { mkdirs() }
        assertTrue(PLVLocalVideoMigrate.migrateLocalVideo("secret", File(keyboard, "kb1_1.key").apply { writeText("key-kb1") }))
        assertTrue(File(keyboard, "kb1_1.checksums").readText().startsWith("kb1 "))
        // The checksums file is closed once written.
        val open = File("/proc/self/fd").listFiles()!!.map { runCatching { it.canonicalPath }.getOrDefault("") }
        assertFalse(File(keyboard, "kb1_1.checksums").canonicalPath in open)
    }
}
