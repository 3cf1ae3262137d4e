/*
 * Puts a consent check and then a runtime-permission check in front of every WebView file upload
 * and every page-initiated "prepare" request. The WebChromeClient stores the page's callback and
 * chooser params, and beginAccessFlow reads the saved consent, showing the consent dialog if
 * needed. requestRuntimePermissionsIfNeeded then asks the host-supplied launcher for any missing
 * media permissions. The host must call onMediaPermissionsResult after the permission prompt and
 * onFileChooserResult after the picker returns, and both read the shared pending fields. Failure
 * paths hand null to the stored callback so the page's request is always resolved.
 */
package com.jalmetia.www

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class WebViewFileChooserHelper(
    private val activity: AppCompatActivity,
    private val launchMediaPermissions: (Array<String>) -> Unit,
    private val launchFileChooser: (Intent) -> Unit
) {
    /**
     * Holds the one outstanding page callback, since a new chooser request cancels the previous
     * one before storing itself.
     */
    private var pendingFileCallback: ValueCallback<Array<Uri>>? = null
    private var pendingChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * True while the flow was started by prepareNoteImageUpload, so finishAccessFlow reports to
     * page JavaScript instead of opening the picker.
     */
    private var pendingPrepareOnly = false
    /**
     * Stops a second consent dialog from stacking. A request that arrives while the dialog is open
     * only stores its state, and the open dialog's outcome then serves that newest request.
     */
    private var consentDialogShowing = false

    fun createWebChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Resolves any earlier unresolved callback with null before it is replaced.
                cancelPendingFileCallback()
                pendingFileCallback = filePathCallback
                pendingChooserParams = fileChooserParams
                pendingPrepareOnly = false
                beginAccessFlow(webView)
                // Returning true tells the WebView this code takes responsibility for invoking
                // filePathCallback.
                return true
            }
        }
    }

    /**
     * Leaves any stored callback and params as they are, and only switches finishAccessFlow into
     * reporting mode.
     */
    fun prepareNoteImageUpload(webView: WebView) {
        pendingPrepareOnly = true
        beginAccessFlow(webView)
    }

    /**
     * Rechecks access as a whole instead of inspecting the individual grant results.
     */
    fun onMediaPermissionsResult() {
        finishAccessFlow()
    }

    fun onFileChooserResult(resultCode: Int, data: Intent?) {
        // A result with no stored callback only clears state.
        val callback = pendingFileCallback ?: run {
            pendingFileCallback = null
            pendingChooserParams = null
            pendingPrepareOnly = false
            return
        }

        // State is cleared before the callback runs, so a new request started from inside it
        // begins from a clean slate.
        pendingFileCallback = null
        pendingChooserParams = null
        pendingPrepareOnly = false
        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
    }

    private fun beginAccessFlow(webView: WebView) {
        when (MediaUploadConsent.getStatus(activity)) {
            MediaUploadConsent.Status.ACCEPTED -> requestRuntimePermissionsIfNeeded()
            MediaUploadConsent.Status.DECLINED -> {
                notifyDenied(webView)
                finishAccessFlow(forceFailure = true)
            }
            MediaUploadConsent.Status.UNKNOWN -> {
                if (consentDialogShowing) return
                consentDialogShowing = true
                MediaUploadConsentDialog.show(
                    activity = activity,
                    onAccepted = {
                        consentDialogShowing = false
                        requestRuntimePermissionsIfNeeded()
                    },
                    onDeclined = {
                        consentDialogShowing = false
                        notifyDenied(webView)
                        finishAccessFlow(forceFailure = true)
                    }
                )
            }
        }
    }

    /**
     * If every listed permission is granted but hasMediaUploadAccess is still false,
     * finishAccessFlow recomputes access and takes the failure path.
     */
    private fun requestRuntimePermissionsIfNeeded() {
        if (AppPermissions.hasMediaUploadAccess(activity)) {
            finishAccessFlow()
            return
        }

        val missingPermissions = AppPermissions.MEDIA_PERMISSIONS.filter { permission ->
            ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
        }
        if (missingPermissions.isEmpty()) {
            finishAccessFlow()
            return
        }

        // The outcome returns through onMediaPermissionsResult.
        launchMediaPermissions(missingPermissions.toTypedArray())
    }

    /**
     * Access is recomputed at call time, and forceFailure marks declined consent. In prepare mode
     * the result goes to the page, and a failure also drops any stored file callback.
     */
    private fun finishAccessFlow(forceFailure: Boolean = false) {
        val webView = findWebView()
        val granted = !forceFailure && AppPermissions.hasMediaUploadAccess(activity)

        if (pendingPrepareOnly) {
            pendingPrepareOnly = false
            if (webView != null) {
                notifyPrepareResult(webView, granted)
            }
            if (!granted) {
                cancelPendingFileCallback()
            }
            return
        }

        if (!granted) {
            // Shows the toast only when consent was accepted but OS permissions are still missing.
            // Declined paths already showed it in beginAccessFlow.
            if (!forceFailure && MediaUploadConsent.isAccepted(activity)) {
                notifyDenied(webView)
            }
            cancelPendingFileCallback()
            return
        }

        openSystemFileChooser()
    }

    private fun openSystemFileChooser() {
        // If either the params or the callback is missing, there is nothing to launch, so the
        // pending state is cleared.
        val params = pendingChooserParams ?: run {
            cancelPendingFileCallback()
            return
        }
        if (pendingFileCallback == null) {
            cancelPendingFileCallback()
            return
        }

        // Any exception from building or launching the intent cancels the request.
        try {
            launchFileChooser(params.createIntent())
        } catch (_: Exception) {
            cancelPendingFileCallback()
        }
    }

    /**
     * Passing null tells the page that no files were chosen.
     */
    private fun cancelPendingFileCallback() {
        pendingFileCallback?.onReceiveValue(null)
        pendingFileCallback = null
        pendingChooserParams = null
        pendingPrepareOnly = false
    }

    private fun notifyPrepareResult(webView: WebView, granted: Boolean) {
        // The callback is read and deleted before it is called, so it fires at most once. granted
        // is inserted as a bare true or false literal.
        val js = """
            (function(){
              try {
                var cb = window.__onNoteImageUploadPrepared__;
                delete window.__onNoteImageUploadPrepared__;
                if (cb) { cb($granted); }
              } catch (e) {}
            })();
            """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    private fun notifyDenied(webView: WebView?) {
        if (webView == null) return
        val message = activity.getString(R.string.media_upload_denied_toast)
        val escaped = escapeJsString(message)
        // Prefers the page's own toast hook and falls back to alert.
        val js = """
            (function(){
              try {
                var msg = "$escaped";
                if (window.__jalmetiaShowToast__) {
                  window.__jalmetiaShowToast__(msg);
                  return;
                }
                if (typeof alert === 'function') { alert(msg); }
              } catch (e) {}
            })();
            """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    /**
     * Returns null on any lookup failure, and the JS notifications are then skipped.
     */
    private fun findWebView(): WebView? {
        return try {
            activity.findViewById<WebView>(R.id.web_view)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Backslashes are escaped first so the ones added later are not doubled. For example, a"b
     * becomes a\"b, and a line break becomes \n.
     */
    private fun escapeJsString(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }
}
