package com.jalmetia.www.uniplugin

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.jalmetia.www.BzOrientationGate
import com.jalmetia.www.UniAppPageLauncher
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.common.UniModule

/**
 * Runtime API for uni-app:
 * - takePendingPage(): pull cold-start routing path from native
 * - lockOrientation(): lock orientation through the native gate
 */
class BzBootModule : UniModule() {

    @UniJSMethod(uiThread = false)
    fun takePendingPage(): JSONObject {
        // Without an instance or context the path is an empty string, so JS always receives a
        // "path" key.
        val ctx = mUniSDKInstance?.context?.applicationContext
        val path = if (ctx != null) UniAppPageLauncher.takePendingPage(ctx) else ""
        return JSONObject().apply { put("path", path) }
    }

    @UniJSMethod(uiThread = true)
    fun lockOrientation(options: JSONObject?) {
        // mode defaults to "portrait" when missing or blank
        val mode = options?.getString("mode")?.trim()?.lowercase()
        // Input is trimmed and lowercased first, so " Landscape " becomes "landscape"; null or
        // blank input becomes "portrait".
        val safeMode = if (mode.isNullOrEmpty()) "portrait" else mode

        BzOrientationGate.lock(safeMode)

        // Locked again when the instance is hosted by an Activity
        val ctx = mUniSDKInstance?.context
        if (ctx is Activity) {
            BzOrientationGate.lock(safeMode)
        }
    }
}
