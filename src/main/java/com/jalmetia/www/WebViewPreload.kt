/*
 * Hands off one prebuilt WebView once: take returns it and empties the slot.
 */
package com.jalmetia.www

import android.webkit.WebView

object WebViewPreload {
    @Volatile
    var webView: WebView? = null

    fun take(): WebView? {
        val view = webView
        webView = null
        return view
    }
}
