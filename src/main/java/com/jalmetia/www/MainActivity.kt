/*
 * Hosts the app's main WebView and connects it to native file picking, through
 * WebViewFileChooserHelper, and to a PaymentBridge exposed to page scripts. onCreate builds the
 * helper first, then configures the WebView with the helper's chrome client, attaches the bridge
 * and loads the home page. The bridge's readiness is announced to the page many times: at attach
 * time, after three delays, on every finished page load and on every resume. Lifecycle calls pause
 * and resume the WebView and its timers, pass new intents to the bridge, and detach the bridge
 * before the WebView is destroyed.
 */
package com.jalmetia.www

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var fileChooserHelper: WebViewFileChooserHelper
    private var paymentBridge: PaymentBridge? = null

    /**
     * Both launchers are field initializers because registerForActivityResult must run before the
     * activity is started. The permission result map is discarded, so the helper is only told that
     * the request ended.
     */
    private val mediaPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { _ ->
        if (::fileChooserHelper.isInitialized) {
            fileChooserHelper.onMediaPermissionsResult()
        }
    }

    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (::fileChooserHelper.isInitialized) {
            fileChooserHelper.onFileChooserResult(result.resultCode, result.data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero resource ids turn off the transition animation into this screen.
        overridePendingTransition(0, 0)
        // The helper is built before the WebView is configured because the chrome client comes
        // from it. It gets lambdas rather than the launchers themselves.
        fileChooserHelper = WebViewFileChooserHelper(
            activity = this,
            launchMediaPermissions = { mediaPermissionLauncher.launch(it) },
            launchFileChooser = { fileChooserLauncher.launch(it) },
        )
        setContentView(R.layout.activity_main)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back first walks the WebView history. The exit confirmation appears only
                    // when there is no history to go back to.
                    if (::webView.isInitialized && webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        showExitConfirmDialog()
                    }
                }
            },
        )

        // A WebView that WebViewPreload may hand over is destroyed rather than reused. This screen
        // uses the WebView from its own layout.
        WebViewPreload.take()?.destroy()

        webView = findViewById(R.id.web_view)
        // Every finished page load re-announces the bridge, because each navigation gives the page
        // a fresh window without the ready flag.
        AppWebConfig.configureWebView(
            webView = webView,
            webChromeClient = fileChooserHelper.createWebChromeClient(),
            onPageFinished = { _, _ ->
                notifyBridgeReady()
            },
        )
        // The interface is added before the home page loads, because addJavascriptInterface only
        // becomes visible to pages loaded after the call.
        attachPaymentBridge()
        AppWebConfig.loadHomeWhenReady(webView)
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) {
            webView.onResume()
            webView.resumeTimers()
        }
        // Any pending bridge callback is flushed on resume before readiness is announced again.
        paymentBridge?.flushPendingCallback()
        if (::webView.isInitialized) {
            notifyBridgeReady()
        }
    }

    override fun onPause() {
        if (::webView.isInitialized) {
            webView.onPause()
            webView.pauseTimers()
        }
        super.onPause()
    }

    private fun attachPaymentBridge() {
        paymentBridge = PaymentBridge(this, webView, fileChooserHelper).also { bridge ->
            bridge.initWechatApi(this)
            webView.addJavascriptInterface(bridge, "AndroidPaymentBridge")
            scheduleBridgeReadyNotifications()
        }
    }

    /**
     * 立即通知一次桥接就绪，并延迟补发三次。
     */
    private fun scheduleBridgeReadyNotifications() {
        // Calls run at 0, 200, 800 and 2000 ms after attach. Page listeners can therefore receive
        // the event several times and must tolerate repeats.
        notifyBridgeReady()
        webView.postDelayed({ notifyBridgeReady() }, 200)
        webView.postDelayed({ notifyBridgeReady() }, 800)
        webView.postDelayed({ notifyBridgeReady() }, 2000)
    }

    private fun notifyBridgeReady() {
        if (!::webView.isInitialized) return
        // The flag is set and the event is sent only when the injected object and its payWechat
        // method are visible to the page. Script errors are swallowed.
        val script =
            """
            (function(){
              try {
                var b = window.AndroidPaymentBridge;
                if (b && b.payWechat) {
                  window.__jalmetiaAndroidBridgeReady__ = true;
                  window.dispatchEvent(new CustomEvent('jalmetia-native-bridge-ready'));
                }
              } catch (e) {}
            })();
            """.trimIndent()
        webView.evaluateJavascript(script, null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        paymentBridge?.handleWechatIntent(intent)
    }

    override fun onDestroy() {
        // The bridge is detached while the WebView still exists, and only then is the WebView
        // destroyed.
        paymentBridge?.detach()
        if (::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }

    private fun showExitConfirmDialog() {
        // Confirm finishes the activity. The null listener on cancel just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.exit_confirm_title)
            .setMessage(R.string.exit_confirm_message)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.action_confirm) { _, _ -> finish() }
            .show()
    }
}
