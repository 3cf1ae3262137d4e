/*
 * Drives media upload along two paths: the WebView's file chooser and the bridge's note image
 * call. Both go through a consent dialog and then a runtime permission request. Params is a fixed
 * image-only chooser request, and Answers records each value handed back to the chooser callback.
 * answerConsent and grantRequestedPermissions play the user's part in that order. The tests then
 * check that the consent choice is remembered, so a later request shows no second dialog.
 */
package com.jalmetia.www

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MediaUploadTest {

    private class Params : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    /**
     * Records every callback result, null included, so tests can count answers as well as read
     * them.
     */
    private class Answers : ValueCallback<Array<Uri>> {
        val got = mutableListOf<Array<Uri>?>()
        override fun onReceiveValue(value: Array<Uri>?) { got += value }
    }

    /**
     * Idles before looking up the dialog and again after the click, so work queued on the main
     * looper on either side has run.
     */
    private fun answerConsent(button: Int) {
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Requires the request to ask for exactly the media permission list, in order. It then grants
     * those permissions in the shadow app and feeds a granted result back as the system would.
     */
    private fun grantRequestedPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(AppPermissions.MEDIA_PERMISSIONS.toList(), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
        )
    }

    @Test
    fun acceptedConsentAsksPermissionsThenOpensTheChooser() {
        val screen = MainScreen()
        val answers = Answers()
        screen.webView.webChromeClient!!.onShowFileChooser(screen.webView, answers, Params())
        answerConsent(AlertDialog.BUTTON_POSITIVE)
        grantRequestedPermissions(screen.activity)
        val chooser = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        // The chooser is started, but no answer reaches the page until it returns a result.
        assertTrue(answers.got.isEmpty())
        assertTrue(MediaUploadConsent.isAccepted(screen.activity))
        // A newer request answers the pending one with nothing; with access held, no dialog shows.
        screen.webView.webChromeClient!!.onShowFileChooser(screen.webView, Answers(), Params())
        assertEquals(listOf<Array<Uri>?>(null), answers.got)
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen.activity).nextStartedActivityForResult.intent.action)
        // One dialog has been shown across both requests, so the second request skipped consent.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun noteImageUploadAnswersThePageAfterConsent() {
        val screen = MainScreen()
        // The bridge call takes the same consent and permission steps, then answers the page by
        // script. The test waits for the true callback.
        screen.bridge.prepareNoteImageUpload()
        answerConsent(AlertDialog.BUTTON_POSITIVE)
        grantRequestedPermissions(screen.activity)
        awaitJs(screen.webView, "if (cb) { cb(true); }")
        screen.bridge.prepareNoteImageUpload()
        ShadowLooper.idleMainLooper()
        // A second call after consent shows no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun declinedConsentCancelsTellsThePageAndIsRemembered() {
        val screen = MainScreen()
        val answers = Answers()
        screen.webView.webChromeClient!!.onShowFileChooser(screen.webView, answers, Params())
        // Declining answers the chooser with null at once. It also shows the denial text to the
        // page through a script.
        answerConsent(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf<Array<Uri>?>(null), answers.got)
        awaitJs(screen.webView, screen.activity.getString(R.string.media_upload_denied_toast))
        assertTrue(MediaUploadConsent.isDeclined(screen.activity))

        // The refusal is remembered. The bridge answers false, and a new chooser request is
        // answered null with no second dialog and no chooser started.
        screen.bridge.prepareNoteImageUpload()
        awaitJs(screen.webView, "if (cb) { cb(false); }")
        screen.webView.webChromeClient!!.onShowFileChooser(screen.webView, answers, Params())
        assertEquals(2, answers.got.size)
        assertNull(answers.got[1])
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertNull(shadowOf(screen.activity).nextStartedActivityForResult)
    }
}
