/*
 * Checks the main screen's WebView setup, its back handling, and the bridge's ping and copy calls.
 * Each test builds its own MainScreen, so no WebView state carries from one test to the next.
 */
package com.jalmetia.www

import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun loadsHomeWithBridgeAndAnnouncesIt() {
        val screen = MainScreen()
        ShadowLooper.idleMainLooper()
        val web = shadowOf(screen.webView)
        assertEquals(AppWebConfig.HOME_URL, web.lastLoadedUrl)
        assertEquals("no-cache", web.lastAdditionalHttpHeaders["Pragma"])
        assertTrue(screen.webView.settings.userAgentString.endsWith(" " + AppWebConfig.APP_UA_SUFFIX))
        assertTrue(web.lastEvaluatedJavascript.contains("jalmetia-native-bridge-ready"))
    }

    @Test
    fun backGoesBackInHistoryElseConfirmsExit() {
        val screen = MainScreen()
        shadowOf(screen.webView).setCanGoBack(true)
        // With history present, back calls goBack once and leaves the activity running.
        screen.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(screen.webView).goBackInvocations)
        assertFalse(screen.activity.isFinishing)

        // With no history, back shows a confirm dialog instead. Pressing its positive button
        // finishes the activity once the looper has run.
        shadowOf(screen.webView).setCanGoBack(false)
        screen.activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun pageBridgePingAndCopyText() {
        val screen = MainScreen()
        assertEquals("ok", screen.bridge.ping())
        // copyText trims before copying, so the padded link lands on the clipboard without its
        // spaces. Blank or null text gives fail:empty instead of ok.
        assertEquals("ok", screen.bridge.copyText("  https://example.org/x  "))
        val clipboard = screen.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://example.org/x", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("fail:empty", screen.bridge.copyText("   "))
        assertEquals("fail:empty", screen.bridge.copyText(null))
    }
}
