/*
 * Sets up WebViews for the member portal and drives loading of its home page. configureWebView
 * applies settings, cookies and clients to a view. loadHomeWhenReady then either loads HOME_URL
 * with the no-cache headers or, when a page is already shown, hands off to stabilizeHomeLayout,
 * which resets scrolling and fires a resize event inside the page. isHomeDocumentUrl lets callers
 * tell whether a reported URL is that home page.
 */
package com.jalmetia.www

import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shared WebView configuration and home-page loading. */
object AppWebConfig {

    private const val TAG = "AppWebConfig"

    const val HOME_URL: String = "https://v11.member-portal.example/"
    const val PRIVACY_URL: String = "https://v11.member-portal.example/privacy"
    const val TERMS_URL: String = "https://v11.member-portal.example/terms"

    /**
     * Appended to the user agent in configureWebView, and its presence is also the test that keeps
     * it from being appended twice.
     */
    const val APP_UA_SUFFIX = "memberportal"

    /** True when [url] is the home document, ignoring any fragment. */
    fun isHomeDocumentUrl(url: String?): Boolean {
        // Null, blank and about:blank never count as home. Only the fragment is stripped, so
        // HOME_URL plus '#top' matches, while an added query string or a dropped trailing slash
        // does not.
        if (url.isNullOrBlank() || url == "about:blank") return false
        val normalized = url.substringBefore('#')
        return normalized == HOME_URL.substringBefore('#')
    }

    /**
     * Sent only with the home-page load in loadHomeWhenReady; every other navigation goes through
     * the default cache mode.
     */
    val NO_CACHE_HEADERS = mapOf(
        "Cache-Control" to "no-cache, no-store",
        "Pragma" to "no-cache",
    )

    fun configureWebView(
        webView: WebView,
        webChromeClient: WebChromeClient? = null,
        onPageFinished: ((WebView, String?) -> Unit)? = null,
    ) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadWithOverviewMode = false
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // The contains check makes repeated calls on the same view harmless: a user agent 'X'
            // becomes 'X memberportal' once and then stays that way.
            val ua = userAgentString!!
            if (!ua.contains(APP_UA_SUFFIX)) {
                userAgentString = "$ua $APP_UA_SUFFIX"
            }
        }
        // Third-party cookie acceptance is set per view, so each configured WebView gets its own
        // call.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView.webChromeClient = webChromeClient ?: WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                onPageFinished?.invoke(view, url)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures are logged; errors for images, scripts and other
                // subresources pass without a log line.
                if (request?.isForMainFrame == true) {
                    Log.e(
                        TAG,
                        "WebView main frame error: code=${error?.errorCode} desc=${error?.description} url=${request.url}",
                    )
                }
            }

            // Returning false lets the WebView load every link itself, so navigation stays inside
            // this view.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean = false
        }
    }

    /**
     * Loads the home page once the view has a size; if a page is already shown and no
     * [forceReload] is requested, only re-stabilizes its layout.
     */
    fun loadHomeWhenReady(webView: WebView, forceReload: Boolean = false) {
        // The URL is read when load runs, not when loadHomeWhenReady is called, so a deferred run
        // sees whatever page is current by then.
        val load = {
            val current = webView.url
            if (forceReload || current.isNullOrBlank() || current == "about:blank") {
                webView.loadUrl(HOME_URL, NO_CACHE_HEADERS)
            } else {
                stabilizeHomeLayout(webView)
            }
        }
        // A view with zero width or height has not been laid out, so the check is deferred to a
        // run posted on the view's message queue.
        if (webView.width > 0 && webView.height > 0) {
            load()
        } else {
            webView.post { load() }
        }
    }

    fun stabilizeHomeLayout(webView: WebView) {
        // Posted so the script runs after pending layout work. Errors inside the script are caught
        // there, and the result callback is null, so nothing comes back to Kotlin.
        webView.post {
            webView.requestLayout()
            webView.evaluateJavascript(
                """
                (function(){
                  try {
                    window.scrollTo(0, 0);
                    document.documentElement.scrollLeft = 0;
                    if (document.body) { document.body.scrollLeft = 0; }
                    window.dispatchEvent(new Event('resize'));
                  } catch (e) {}
                })();
                """.trimIndent(),
                null,
            )
        }
    }
}
