/*
 * Exposes native WeChat pay, login and share, Alipay pay, clipboard copy and note-image
 * preparation to page JavaScript, and reports each outcome by evaluating a call to a window
 * callback function in the WebView. JS-facing methods hand their work to the main looper or a
 * worker thread. WeChat requests go out through an IWXAPI instance, and the reply comes back later
 * through handleWechatIntent and handleWechatResp, which use pendingWechatKind to route it to the
 * pay, login or share callback. Pay and login results are held in pending state and retried on a
 * short timer while the WebView is detached, and flushPendingCallback starts a fresh round of
 * retries. Share results are sent once and are not retried. handleWechatIntent uses wxApi
 * directly, so initWechatApi or a payment must have created it first.
 */
package com.jalmetia.www

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale

import org.json.JSONObject

/**
 * 通过 addJavascriptInterface 注入 native 方法，供 H5 调用。
 *
 * 说明：
 * - 结果统一通过 window 上的全局回调函数回传给 H5，例如：
 *   - window.__onNativePayResult__(channel, success, detail)
 * - 所有方法都使用 @JavascriptInterface 暴露给 JS。
 */
class PaymentBridge(
    private val activity: Activity,
    private val webView: WebView,
    private val fileChooserHelper: WebViewFileChooserHelper? = null,
) {

    /**
     * Main-thread handler that moves work off JavaScript interface calls and the share worker
     * thread, and times delivery retries.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by initWechatApi and replaced on every doPayWechat. Share and login create it on demand
     * after an isInitialized check.
     */
    private lateinit var wxApi: IWXAPI
    /**
     * Single slot for the latest pay result. A new result replaces an undelivered older one. The
     * slot is cleared when evaluateJavascript reports completion or when retries run out.
     */
    private var pendingJsCallback: PendingJsCallback? = null
    /**
     * Retries already used for pendingJsCallback. Reset to zero on each new result and on
     * flushPendingCallback.
     */
    private var deliverAttempts = 0

    /** 当前微信 SDK 调用类型：用于区分 onResp 回包属于支付、登录还是分享 */
    private var pendingWechatKind: String = KIND_PAY
    /**
     * Login result waiting for delivery, held in plain fields instead of a PendingJsCallback. The
     * flag says whether a result is waiting.
     */
    private var pendingLoginJs = false
    private var pendingLoginSuccess = false
    private var pendingLoginDetail = ""
    /**
     * Retries used for the held login result, counted against the same limit as pay delivery.
     */
    private var loginDeliverAttempts = 0

    /**
     * Creates the WeChat API object for WX_APP_ID, registers the app with WeChat and adds this
     * bridge to PaymentBridgeRegistry. detach removes it again. Calling this again replaces wxApi.
     */
    fun initWechatApi(context: Context) {
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false)
        wxApi.registerApp(WX_APP_ID)
        PaymentBridgeRegistry.register(this)
    }

    /**
     * Synchronous call that always returns "ok" and touches no state.
     */
    @JavascriptInterface
    fun ping(): String = "ok"

    /**
     * 笔记上传图片：在主线程交给 fileChooserHelper 处理；
     * 没有 helper 时直接回传 false。
     */
    @JavascriptInterface
    fun prepareNoteImageUpload() {
        // The helper is copied into a local so the posted lambda uses the value checked here. Both
        // branches post to the main handler, so the WebView call and the helper call run on the
        // main thread.
        val helper = fileChooserHelper
        if (helper == null) {
            mainHandler.post { deliverNoteImagePrepareResult(false) }
            return
        }
        mainHandler.post {
            helper.prepareNoteImageUpload(webView)
        }
    }

    /**
     * Reads window.__onNoteImageUploadPrepared__ and deletes it before calling it, so one
     * registration fires at most once. allowed is written as a bare JS boolean, and errors thrown
     * by page code are swallowed by the try block.
     */
    private fun deliverNoteImagePrepareResult(allowed: Boolean) {
        val js =
            """
            (function(){
              try {
                var cb = window.__onNoteImageUploadPrepared__;
                delete window.__onNoteImageUploadPrepared__;
                if (cb) { cb($allowed); }
              } catch (e) {}
            })();
            """.trimIndent()
        webView.evaluateJavascript(js, null)
    }

    /**
     * Undoes the registration made by initWechatApi. It leaves pending callbacks and wxApi as they
     * are.
     */
    fun detach() {
        PaymentBridgeRegistry.unregister(this)
    }

    /** 重试投递尚未送达的支付回调与登录回调 */
    fun flushPendingCallback() {
        // Counters are reset first so each flush allows a full new round of tries. Either delivery
        // returns at once when nothing is pending.
        deliverAttempts = 0
        deliverPendingCallback()
        loginDeliverAttempts = 0
        deliverPendingLoginCallback()
    }

    @JavascriptInterface
    fun payWechat(jsonParams: String) {
        Log.d(TAG, "payWechat called")
        // JavaScript interface methods are called on a WebView background thread. The request is
        // therefore posted to the main looper, and this call returns before anything is sent.
        mainHandler.post { doPayWechat(jsonParams) }
    }

    @JavascriptInterface
    fun loginWechat(state: String?) {
        Log.d(TAG, "loginWechat called")
        // A null state becomes an empty string here, and doLoginWechat then turns a blank state
        // into "app_login".
        mainHandler.post { doLoginWechat(state ?: "") }
    }

    /** 复制文本到剪贴板 */
    @JavascriptInterface
    fun copyText(text: String?): String {
        // Returns a status synchronously: "ok", "fail:empty" for null or whitespace-only text, or
        // "fail:" plus the exception message. Surrounding spaces are trimmed before the text is
        // copied.
        val safe = text?.trim().orEmpty()
        if (safe.isEmpty()) return "fail:empty"
        return try {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("share_link", safe)
            clipboard.setPrimaryClip(clip)
            "ok"
        } catch (e: Exception) {
            Log.e(TAG, "copyText error", e)
            "fail:${e.message ?: "unknown"}"
        }
    }

    /**
     * 微信网页分享。
     * scene 为 timeline 时分享到朋友圈（scene=1），否则分享给好友（scene=0）。
     */
    @JavascriptInterface
    fun shareWechatWebpage(jsonParams: String?) {
        Log.d(TAG, "shareWechatWebpage called")
        // Null params become an empty string, which doShareWechatWebpage reports as
        // "missing_params" before reaching JSONObject.
        val body = jsonParams?.trim().orEmpty()
        mainHandler.post { doShareWechatWebpage(body) }
    }

    private fun doShareWechatWebpage(jsonParams: String) {
        // 缩略图下载与解码在子线程进行；发消息回到主线程
        Thread {
            // Each failure here reports through callbackShareToJs, which does its own post to the
            // main handler, so it can be called from this worker thread.
            try {
                if (jsonParams.isEmpty()) {
                    callbackShareToJs(success = false, detail = "missing_params")
                    return@Thread
                }
                val json = JSONObject(jsonParams)
                // A missing or blank title falls back to the fixed default. desc and imgUrl may
                // stay empty, but link may not.
                val title = json.optString("title", "").trim().ifEmpty { "示例应用" }
                val desc = json.optString("desc", "").trim()
                val link = json.optString("link", "").trim()
                val imgUrl = json.optString("imgUrl", "").trim()
                // The scene is lowercased before comparison, so "Timeline" also selects the
                // timeline. Any other value, including an unknown one, shares to a single chat.
                val scene = json.optString("scene", "friend").trim().lowercase(Locale.ROOT)
                if (link.isEmpty()) {
                    callbackShareToJs(success = false, detail = "missing_link")
                    return@Thread
                }
                val wxScene = if (scene == "timeline") {
                    SendMessageToWX.Req.WXSceneTimeline
                } else {
                    SendMessageToWX.Req.WXSceneSession
                }
                // 先用自定义图，失败再用应用图标兜底
                val thumbBytes = buildShareThumbBytes(imgUrl)
                // The thumbnail is built on the worker thread because it may download over the
                // network. Everything that touches wxApi runs back on the main thread.
                mainHandler.post {
                    try {
                        // Created on demand because a share may be the first WeChat call made
                        // through this bridge.
                        if (!::wxApi.isInitialized) initWechatApi(activity)
                        if (!wxApi.isWXAppInstalled) {
                            callbackShareToJs(success = false, detail = "wechat_not_installed")
                            return@post
                        }
                        val webpage = WXWebpageObject().apply { webpageUrl = link }
                        val msg = WXMediaMessage(webpage).apply {
                            // Title and description are cut to 512 and 1024 characters. For
                            // example, a 600-character title keeps its first 512.
                            this.title = title.take(512)
                            description = desc.take(1024)
                            thumbData = thumbBytes
                        }
                        // Set before sendReq so the later reply is routed to the share callback.
                        // Every failure path resets it to KIND_PAY, so a stale share kind does not
                        // capture the next payment reply.
                        pendingWechatKind = KIND_SHARE
                        val req = SendMessageToWX.Req().apply {
                            // The transaction is "webpage" plus the current millisecond time,
                            // giving each request its own tag.
                            transaction = "webpage${System.currentTimeMillis()}"
                            this.message = msg
                            this.scene = wxScene
                        }
                        val sent = wxApi.sendReq(req)
                        Log.d(TAG, "shareWechatWebpage sendReq=$sent scene=$scene")
                        if (!sent) {
                            pendingWechatKind = KIND_PAY
                            callbackShareToJs(success = false, detail = "send_req_failed")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "shareWechatWebpage main error", e)
                        pendingWechatKind = KIND_PAY
                        callbackShareToJs(success = false, detail = e.message ?: "unknown_error")
                    }
                }
            } catch (e: Exception) {
                // Catches JSON parse errors and thumbnail errors on the worker thread. The posted
                // main-thread block has its own catch, because exceptions there do not reach this
                // one.
                Log.e(TAG, "shareWechatWebpage error", e)
                callbackShareToJs(success = false, detail = e.message ?: "unknown_error")
            }
        }.start()
    }

    private fun buildShareThumbBytes(imgUrl: String): ByteArray? {
        // Only http and https URLs are downloaded. An empty or relative imgUrl goes straight to
        // the fallback icons.
        val downloaded = if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
            downloadBitmap(imgUrl)
        } else {
            null
        }
        // Fallback order is the downloaded image, then R.drawable.icon, then
        // R.drawable.ic_brand_mark. The result is null only when all three decode to null, and the
        // share then goes out with no thumbData.
        val bitmap = downloaded
            ?: BitmapFactory.decodeResource(activity.resources, R.drawable.icon)
            ?: BitmapFactory.decodeResource(activity.resources, R.drawable.ic_brand_mark)
        if (bitmap == null) return null
        return try {
            compressThumb(bitmap)
        } finally {
            // Only the downloaded bitmap is recycled, after compressThumb has produced its bytes.
            // Bitmaps decoded from resources are left alone.
            if (downloaded != null && !downloaded.isRecycled) downloaded.recycle()
        }
    }

    private fun downloadBitmap(url: String): Bitmap? {
        return try {
            // A host that cannot connect, or stops sending data, for 5000 ms throws, and the catch
            // below turns that into null.
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.instanceFollowRedirects = true
            // Decoding gives null for a body that is not an image, which falls back to the
            // icon just like a network error.
            conn.inputStream.use { input ->
                // Decoded at the power-of-two scale that still covers the 150 px thumbnail, not at
                // full size.
                val bytes = input.readBytes()
                // The first decode only fills outWidth and outHeight. Example: for a 1200x800
                // image, 1200/2=600, 1200/4=300 and 1200/8=150 are all at least 150, but
                // 1200/16=75 is not. The sample therefore ends at 8, and the image decodes at
                // about 150x100.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                var sample = 1
                // For bytes that cannot be read as an image, outWidth and outHeight stay -1, so
                // the loop never runs and the sample stays 1.
                while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 150) sample *= 2
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            }
        } catch (e: Exception) {
            // Any network, HTTP or decode exception is logged with the URL and turned into null,
            // which the caller treats like a missing image.
            Log.w(TAG, "downloadBitmap failed: $url", e)
            null
        }
    }

    /**
     * Scales so the longer side is at most 150 px and never upscales. A 600x400 bitmap gets scale
     * 0.25 and becomes 150x100, while a 100x80 bitmap keeps its size. coerceAtLeast(1) keeps very
     * thin images at one pixel or more.
     */
    private fun compressThumb(src: Bitmap): ByteArray {
        val maxSide = 150
        val w = src.width.coerceAtLeast(1)
        val h = src.height.coerceAtLeast(1)
        val scale = minOf(1f, maxSide.toFloat() / maxOf(w, h))
        val nw = (w * scale).toInt().coerceAtLeast(1)
        val nh = (h * scale).toInt().coerceAtLeast(1)
        // No copy is made when the size already fits, which is why the finally block recycles
        // scaled only when it is a different object from src.
        val scaled = if (nw == w && nh == h) src else Bitmap.createScaledBitmap(src, nw, nh, true)
        return try {
            // JPEG quality starts at 80 and drops by 10 after each attempt: 80, 70, 60, 50, 40,
            // 30, 20. After the attempt at 20 the loop stops and returns those bytes, even if they
            // still exceed THUMB_MAX_BYTES.
            var quality = 80
            var bytes: ByteArray
            do {
                val out = ByteArrayOutputStream()
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
                bytes = out.toByteArray()
                quality -= 10
            } while (bytes.size > THUMB_MAX_BYTES && quality >= 20)
            bytes
        } finally {
            if (scaled !== src && !scaled.isRecycled) scaled.recycle()
        }
    }

    /**
     * Runs on the main thread via loginWechat and sends an auth request with scope
     * snsapi_userinfo. The auth code comes back later through handleWechatResp, not from sendReq.
     */
    private fun doLoginWechat(state: String) {
        try {
            if (!::wxApi.isInitialized) initWechatApi(activity)
            if (!wxApi.isWXAppInstalled) {
                callbackLoginToJs(false, "wechat_not_installed")
                return
            }
            // Marked before sendReq so the reply is routed to handleLoginResp. Each failure path
            // restores KIND_PAY.
            pendingWechatKind = KIND_LOGIN
            val req = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                // A blank or whitespace-only state is sent as "app_login".
                this.state = state.trim().ifEmpty { "app_login" }
            }
            val sent = wxApi.sendReq(req)
            Log.d(TAG, "loginWechat sendReq=$sent")
            if (!sent) {
                pendingWechatKind = KIND_PAY
                callbackLoginToJs(false, "send_req_failed")
            }
        } catch (e: Exception) {
            Log.e(TAG, "loginWechat error", e)
            pendingWechatKind = KIND_PAY
            callbackLoginToJs(false, e.message ?: "unknown_error")
        }
    }

    /**
     * Set first so the reply to this request goes to callbackToJs, even if an earlier login or
     * share left another kind behind.
     */
    private fun doPayWechat(jsonParams: String) {
        pendingWechatKind = KIND_PAY
        try {
            val json = JSONObject(jsonParams)
            val appId = json.optString("appId", "").trim()
            val partnerId = json.optString("partnerId", "").trim()
            val prepayId = normalizePrepayId(json.optString("prepayId", ""))
            val nonceStr = json.optString("nonceStr", "").trim()
            val timeStamp = json.optString("timeStamp", "").trim()
            // The signature is read from "sign", or from "paySign" when "sign" is blank.
            val sign = json.optString("sign", "").trim().ifEmpty {
                json.optString("paySign", "").trim()
            }

            // Checks run in a fixed order, and the first one that fails decides the detail:
            // missing ids, then a missing sign, nonce or timestamp, then an appId mismatch, then
            // WeChat not installed.
            if (appId.isEmpty() || partnerId.isEmpty() || prepayId.isEmpty()) {
                callbackToJs("wechat", false, "missing_required_params")
                return
            }
            if (sign.isEmpty() || nonceStr.isEmpty() || timeStamp.isEmpty()) {
                callbackToJs("wechat", false, "missing_sign_or_timestamp")
                return
            }

            // 下单返回的 appId 必须与本应用注册的 AppID 一致
            if (appId != WX_APP_ID) {
                Log.e(TAG, "payWechat appId mismatch: expected=$WX_APP_ID got=$appId")
                callbackToJs("wechat", false, "appid_mismatch")
                return
            }

            // A fresh API object is created and registered for every payment, replacing any
            // earlier wxApi.
            wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false)
            val registerOk = wxApi.registerApp(WX_APP_ID)
            if (!registerOk) {
                // 仅记录日志，仍继续发起支付
                Log.w(TAG, "registerApp returned false for appId=$WX_APP_ID")
            }

            if (!wxApi.isWXAppInstalled) {
                callbackToJs("wechat", false, "wechat_not_installed")
                return
            }

            // Example: "1234567890123" has 13 digits and is sent as "1234567890".
            val ts = normalizeWechatTimestamp(timeStamp)
            val req = PayReq().apply {
                this.appId = WX_APP_ID
                this.partnerId = partnerId
                this.prepayId = prepayId
                this.nonceStr = nonceStr
                this.timeStamp = ts
                // packageValue is the fixed string "Sign=WXPay". appId is the constant rather than
                // the JSON value, which was checked equal above.
                this.packageValue = "Sign=WXPay"
                this.sign = sign
            }

            Log.d(
                TAG,
                "payWechat sendReq appId=$WX_APP_ID partnerId=$partnerId " +
                    "prepayId=${prepayId.take(8)}… len=${prepayId.length} ts=$ts signLen=${sign.length} registerOk=$registerOk",
            )

            // A true return only means the request was handed to WeChat. The payment outcome
            // arrives later through handleWechatResp.
            val sent = wxApi.sendReq(req)
            if (!sent) {
                callbackToJs("wechat", false, "send_req_failed")
            }
        } catch (e: Exception) {
            Log.e(TAG, "payWechat error", e)
            callbackToJs("wechat", false, e.message ?: "unknown_error")
        }
    }

    /**
     * Trims, then strips a case-insensitive "prepay_id=" prefix of 10 characters and trims again,
     * so " PREPAY_ID= wx123 " becomes "wx123". Any other input is only trimmed.
     */
    private fun normalizePrepayId(raw: String): String {
        var id = raw.trim()
        if (id.startsWith("prepay_id=", ignoreCase = true)) {
            id = id.substring(10).trim()
        }
        return id
    }

    /** 微信要求 timeStamp 为秒级（10 位）；后端若返回毫秒（13 位）需转成秒 */
    private fun normalizeWechatTimestamp(raw: String): String {
        // Non-digits are dropped first. With 13 or more digits the first 10 are kept, and exactly
        // 10 digits are returned as digits only. Any other count returns raw unchanged, so 11 or
        // 12 digits pass through as sent.
        val digits = raw.filter { it.isDigit() }
        if (digits.length >= 13) {
            return digits.substring(0, 10)
        }
        if (digits.length == 10) return digits
        return raw
    }

    /**
     * Runs PayTask.payV2 on a new worker thread, waits for its result map and reports through the
     * shared pay callback with channel "alipay".
     */
    @JavascriptInterface
    fun payAlipay(orderStr: String) {
        Log.d(TAG, "payAlipay called, orderStr length=${orderStr.length}")
        // A blank order is rejected as "empty_order_str" before any thread starts.
        if (orderStr.isBlank()) {
            callbackToJs("alipay", false, "empty_order_str")
            return
        }
        Thread {
            try {
                val payTask = PayTask(activity)
                val result = payTask.payV2(orderStr, true)
                val resultStr = result["resultStatus"] ?: ""
                Log.d(TAG, "payAlipay result: resultStatus=$resultStr")
                // "9000" means success with an empty detail, and "8000" means success with detail
                // "processing". "6001" fails as user_cancel and "6002" as network_error. Any other
                // status, including a missing one read as "", fails with the raw status as detail.
                when (resultStr) {
                    "9000" -> callbackToJs("alipay", true, "")
                    "8000" -> callbackToJs("alipay", true, "processing")
                    "6001" -> callbackToJs("alipay", false, "user_cancel")
                    "6002" -> callbackToJs("alipay", false, "network_error")
                    else -> callbackToJs("alipay", false, resultStr)
                }
            } catch (e: Exception) {
                Log.e(TAG, "payAlipay error", e)
                callbackToJs("alipay", false, e.message ?: "unknown_error")
            }
        }.start()
    }

    /** 微信登录/支付/分享回包的共用入口 */
    fun handleWechatResp(resp: BaseResp?) {
        // A null response fails, with "null_resp", whichever callback pendingWechatKind currently
        // selects.
        if (resp == null) {
            when (pendingWechatKind) {
                KIND_LOGIN -> callbackLoginToJs(false, "null_resp")
                KIND_SHARE -> {
                    pendingWechatKind = KIND_PAY
                    callbackShareToJs(false, "null_resp")
                }
                else -> callbackToJs("wechat", false, "null_resp")
            }
            return
        }
        Log.d(
            TAG,
            "wechat onResp: type=${resp.type} errCode=${resp.errCode} errStr=${resp.errStr} kind=$pendingWechatKind",
        )
        // Routing is by response type or pending kind, checked in this order: login, then share,
        // then pay for everything else. Both the login and share branches reset the kind to
        // KIND_PAY before reporting.
        when {
            resp is SendAuth.Resp || pendingWechatKind == KIND_LOGIN -> {
                pendingWechatKind = KIND_PAY
                handleLoginResp(resp)
            }
            resp is SendMessageToWX.Resp || pendingWechatKind == KIND_SHARE -> {
                pendingWechatKind = KIND_PAY
                // Share results reuse the pay formatting, so a successful share reports true with
                // an empty detail.
                val (ok, detail) = formatWechatPayResult(resp)
                callbackShareToJs(ok, detail)
            }
            else -> {
                // The extra log helps compare the package name and signature with the open
                // platform setup.
                if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                    logWechatPayFailureHints()
                }
                val (ok, detail) = formatWechatPayResult(resp)
                callbackToJs("wechat", ok, detail)
            }
        }
    }

    /**
     * Unlike pay and login results, a share result is not stored or retried, and it is dropped if
     * the activity is finishing or destroyed when the post runs. JSONObject.quote turns the detail
     * into a quoted, escaped JS string literal.
     */
    private fun callbackShareToJs(success: Boolean, detail: String) {
        val js =
            "javascript:(function(){var fn=window.__onNativeWechatShareResult__;if(fn){fn(" +
                "$success," +
                "${JSONObject.quote(detail)}" +
                ");}})()"
        mainHandler.post {
            if (activity.isFinishing || activity.isDestroyed) return@post
            webView.evaluateJavascript(js) {
                Log.d(TAG, "share callback delivered: success=$success detail=$detail")
            }
        }
    }

    /**
     * On ERR_OK the detail is the trimmed auth code, and a missing code or a non-SendAuth response
     * fails as "empty_code". Other codes become "wechat_err:<code>", with ":<errStr>" added when
     * errStr is not blank.
     */
    private fun handleLoginResp(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> callbackLoginToJs(false, "user_cancel")
            BaseResp.ErrCode.ERR_OK -> {
                val code = (resp as? SendAuth.Resp)?.code?.trim().orEmpty()
                if (code.isEmpty()) {
                    callbackLoginToJs(false, "empty_code")
                } else {
                    callbackLoginToJs(true, code)
                }
            }
            else -> {
                val err = resp.errStr?.trim().orEmpty()
                val detail =
                    if (err.isNotEmpty()) {
                        "wechat_err:${resp.errCode}:$err"
                    } else {
                        "wechat_err:${resp.errCode}"
                    }
                callbackLoginToJs(false, detail)
            }
        }
    }

    /**
     * Overwrites any undelivered login result and restarts the retry count before trying delivery.
     */
    private fun callbackLoginToJs(success: Boolean, detail: String) {
        pendingLoginJs = true
        pendingLoginSuccess = success
        pendingLoginDetail = detail
        loginDeliverAttempts = 0
        deliverPendingLoginCallback()
    }

    /**
     * When the activity is finishing or destroyed, this returns without clearing pendingLoginJs
     * and without counting an attempt.
     */
    private fun deliverPendingLoginCallback() {
        if (!pendingLoginJs) return
        if (activity.isFinishing || activity.isDestroyed) return
        val js =
            "javascript:(function(){var fn=window.__onNativeWechatLoginResult__;if(fn){fn(" +
                "$pendingLoginSuccess," +
                "${JSONObject.quote(pendingLoginDetail)}" +
                ");}})()"
        // Posting to the WebView runs the attach check and evaluateJavascript on the UI thread. A
        // detached view costs one retry.
        webView.post {
            if (!webView.isAttachedToWindow) {
                scheduleLoginCallbackRetry()
                return@post
            }
            webView.evaluateJavascript(js) {
                // 成功时 detail 是登录 code，只记录长度
                Log.d(
                    TAG,
                    "login callback delivered: success=$pendingLoginSuccess detailLength=${pendingLoginDetail.length}",
                )
                pendingLoginJs = false
            }
        }
    }

    /**
     * Each detached attempt counts once. When the count reaches MAX_CALLBACK_DELIVER_ATTEMPTS (10)
     * the login result is dropped with an error log. Otherwise delivery runs again after
     * CALLBACK_RETRY_DELAY_MS, so one round has at most nine delayed retries, about 1080 ms of
     * waiting.
     */
    private fun scheduleLoginCallbackRetry() {
        loginDeliverAttempts++
        if (loginDeliverAttempts >= MAX_CALLBACK_DELIVER_ATTEMPTS) {
            Log.e(TAG, "login callback delivery failed after $loginDeliverAttempts attempts")
            pendingLoginJs = false
            return
        }
        mainHandler.postDelayed({ deliverPendingLoginCallback() }, CALLBACK_RETRY_DELAY_MS)
    }

    /**
     * Maps a response to (ok, detail). ERR_OK gives (true, ""), ERR_USER_CANCEL gives
     * "user_cancel", ERR_COMM gives "wechat_err:-1", and other codes give "wechat_err:<code>".
     * Each failure detail gets ":<errStr>" added when the trimmed errStr is not empty, so errCode
     * -5 with errStr "x" gives (false, "wechat_err:-5:x").
     */
    private fun formatWechatPayResult(resp: BaseResp): Pair<Boolean, String> {
        val err = resp.errStr?.trim().orEmpty()
        return when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> Pair(true, "")
            BaseResp.ErrCode.ERR_USER_CANCEL -> Pair(false, "user_cancel")
            BaseResp.ErrCode.ERR_COMM -> {
                val detail =
                    if (err.isNotEmpty()) {
                        "wechat_err:-1:$err"
                    } else {
                        "wechat_err:-1"
                    }
                Pair(false, detail)
            }
            else -> {
                val detail =
                    if (err.isNotEmpty()) {
                        "wechat_err:${resp.errCode}:$err"
                    } else {
                        "wechat_err:${resp.errCode}"
                    }
                Pair(false, detail)
            }
        }
    }

    /**
     * Logs the AppID, package name and signing-certificate MD5 for comparison. It changes no state
     * and does not affect the callback.
     */
    private fun logWechatPayFailureHints() {
        val sig = readAppSignatureMd5()
        Log.w(
            TAG,
            "WeChat pay errCode=-1 (generic failure). Check: " +
                "① merchant binds AppID $WX_APP_ID; " +
                "② open platform package=${activity.packageName} signature MD5=$sig; " +
                "③ backend wechat_pay.app_appid + APP trade_type; " +
                "④ WeChat UI message when pay sheet opened (often 商家未配置/签名不一致)",
        )
    }

    /**
     * Returns the lowercase hex MD5 of the first signer's certificate bytes, or "unknown" when no
     * signer is found or the lookup throws. API 28 and later read signingInfo.apkContentsSigners,
     * and older releases read the deprecated signatures field, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun readAppSignatureMd5(): String {
        return try {
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.packageManager.getPackageInfo(
                    activity.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES,
                ).signingInfo?.apkContentsSigners
            } else {
                activity.packageManager.getPackageInfo(
                    activity.packageName,
                    PackageManager.GET_SIGNATURES,
                ).signatures
            }
            val sigBytes = signatures?.firstOrNull()?.toByteArray() ?: return "unknown"
            // "%02x" keeps leading zeros, so each of the 16 digest bytes gives exactly two
            // characters, 32 in total.
            MessageDigest.getInstance("MD5").digest(sigBytes).joinToString("") {
                "%02x".format(it)
            }
        } catch (e: Exception) {
            Log.w(TAG, "readAppSignatureMd5 failed", e)
            "unknown"
        }
    }

    /**
     * Lets the WeChat SDK parse an intent delivered to the app and passes any response to
     * handleWechatResp. Incoming requests are ignored, and a null intent returns without any
     * callback.
     */
    fun handleWechatIntent(intent: Intent?) {
        if (intent == null) return
        try {
            val handler = object : IWXAPIEventHandler {
                override fun onReq(req: BaseReq) {}
                override fun onResp(resp: BaseResp) {
                    handleWechatResp(resp)
                }
            }
            // Any exception thrown here is reported on the pay callback, whatever
            // pendingWechatKind holds.
            wxApi.handleIntent(intent, handler)
        } catch (e: Exception) {
            Log.e(TAG, "handleWechatIntent error", e)
            callbackToJs("wechat", false, e.message ?: "intent_handle_error")
        }
    }

    /**
     * Stores the result as the single pending pay result and tries delivery at once. WeChat pay,
     * Alipay and intent errors all arrive here.
     */
    private fun callbackToJs(channel: String, success: Boolean, detail: String) {
        pendingJsCallback = PendingJsCallback(channel, success, detail)
        deliverAttempts = 0
        deliverPendingCallback()
    }

    /**
     * Works like the login path. With nothing pending, or a finishing activity, it returns without
     * clearing state. Otherwise the UI thread checks attachment and either evaluates the callback
     * or schedules a retry.
     */
    private fun deliverPendingCallback() {
        val pending = pendingJsCallback ?: return
        if (activity.isFinishing || activity.isDestroyed) return

        val js = buildCallbackJs(pending)
        webView.post {
            if (!webView.isAttachedToWindow) {
                scheduleCallbackRetry()
                return@post
            }
            webView.evaluateJavascript(js) {
                Log.d(
                    TAG,
                    "callback delivered: channel=${pending.channel}, success=${pending.success}, detail=${pending.detail}",
                )
                pendingJsCallback = null
            }
        }
    }

    /**
     * Drops the pending pay result when the count reaches MAX_CALLBACK_DELIVER_ATTEMPTS. Before
     * that it reruns delivery after CALLBACK_RETRY_DELAY_MS, the same timing as login delivery.
     */
    private fun scheduleCallbackRetry() {
        deliverAttempts++
        if (deliverAttempts >= MAX_CALLBACK_DELIVER_ATTEMPTS) {
            Log.e(TAG, "callback delivery failed after $deliverAttempts attempts")
            pendingJsCallback = null
            return
        }
        mainHandler.postDelayed({ deliverPendingCallback() }, CALLBACK_RETRY_DELAY_MS)
    }

    /**
     * The generated code does nothing if window.__onNativePayResult__ is absent. channel and
     * detail go through JSONObject.quote, so a detail of a"b arrives as the JS string "a\"b",
     * while success is written as a bare boolean.
     */
    private fun buildCallbackJs(pending: PendingJsCallback): String {
        val safeChannel = JSONObject.quote(pending.channel)
        val safeDetail = JSONObject.quote(pending.detail)
        return "javascript:(function(){var fn=window.__onNativePayResult__;if(fn){fn(" +
            "$safeChannel," +
            (if (pending.success) "true" else "false") +
            "," +
            safeDetail +
            ");}})()"
    }

    /**
     * One pay result waiting for delivery. Every call in this class passes "wechat" or "alipay" as
     * channel.
     */
    private data class PendingJsCallback(
        val channel: String,
        val success: Boolean,
        val detail: String,
    )

    /**
     * The retry limit and delay are shared by pay and login delivery. The three KIND_ values are
     * the only values pendingWechatKind ever takes.
     */
    companion object {
        private const val TAG = "PaymentBridge"
        /**
         * Used both to register the app with WeChat and as the only appId accepted in pay
         * parameters.
         */
        private const val WX_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val MAX_CALLBACK_DELIVER_ATTEMPTS = 10
        private const val CALLBACK_RETRY_DELAY_MS = 120L
        private const val KIND_PAY = "pay"
        private const val KIND_LOGIN = "login"
        private const val KIND_SHARE = "share"
        /** 分享缩略图大小上限 32KB */
        private const val THUMB_MAX_BYTES = 32 * 1024
    }
}
