/*
 * Shared helpers for Robolectric tests of the main screen. awaitJs polls the shadow WebView's
 * latest evaluated script, and MainScreen builds a set-up MainActivity and pulls out its web view
 * and the page's payment bridge object.
 */
package com.jalmetia.www

import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper, and waits for background threads, until the page got a script with [needle]. */
fun awaitJs(webView: WebView, needle: String): String {
    // 300 rounds with 10 ms sleeps give background threads about three seconds. Only the latest
    // script is checked, so a match overwritten within one round is missed.
    repeat(300) {
        ShadowLooper.idleMainLooper()
        val js = shadowOf(webView).lastEvaluatedJavascript
        if (js != null && needle in js) return js
        Thread.sleep(10)
    }
    throw AssertionError("no script with $needle, last: ${shadowOf(webView).lastEvaluatedJavascript}")
}

class MainScreen {
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    val webView: WebView = activity.findViewById(R.id.web_view)
    val bridge = shadowOf(webView).getJavascriptInterface("AndroidPaymentBridge") as PaymentBridge
}
