package com.easefun.polyvsdk

import com.easefun.polyvsdk.net.PolyvNetWorker
import com.easefun.polyvsdk.po.PolyvViewerInfo
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress

/** What the SDK's caller hands it first; returns the download dir. */
fun setUpClient(): File {
    val context = RuntimeEnvironment.getApplication()
    val client = PolyvSDKClient.getInstance()
    client.setContext(context)
    client.setDownloadDir(File(context.filesDir, "polyvdownload").apply { mkdirs() })
    client.setUserId("user-1")
    client.setViewerInfo(PolyvViewerInfo("viewer-1", "Viewer", "", "", "", ""))
    client.setSDKStrategy(0)
    return client.downloadDir
}

/** Runs the main looper, and waits for the SDK's threads, until [check] gives a value. */
fun <T> await(what: String, check: () -> T?): T {
    repeat(600) {
        ShadowLooper.idleMainLooper()
        check()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

fun logged(tag: String, needle: String): String? =
    ShadowLog.getLogsForTag(tag).firstOrNull { needle in it.msg }?.msg

/** A local HTTP server on 127.0.0.1 that answers each path with its body. */
fun serve(vararg answers: Pair<String, String>): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        for ((path, body) in answers) {
            createContext(path) { exchange ->
                val bytes = body.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
        }
        start()
    }

val HttpServer.base get() = "http://127.0.0.1:${address.port}"

/** Points the SDK's requests at a local server with [answers] (404 for other paths) while [block] runs. */
fun <T> servedAt(vararg answers: Pair<String, String>, block: () -> T): T {
    val server = serve(*answers)
    PolyvNetWorker.baseUrl = server.base
    try {
        return block()
    } finally {
        PolyvNetWorker.baseUrl = null
        server.stop(0)
    }
}
