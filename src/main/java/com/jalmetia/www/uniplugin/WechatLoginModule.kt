package com.jalmetia.www.uniplugin

import android.app.Activity
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.jalmetia.www.WechatLoginCallbackRegistry
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

/**
 * uni-app native bridge: WechatLoginModule.login
 *
 * This module triggers the WeChat SDK login request; the result is delivered to the
 * uni-app JS callback through WechatLoginCallbackRegistry.
 */
class WechatLoginModule : UniModule() {

    private var wxApi: IWXAPI? = null

    @UniJSMethod(uiThread = true)
    fun login(options: JSONObject?, callback: UniJSCallback?) {
        // Fails through the JS callback when the instance isn't hosted by an Activity. A null
        // callback makes this a silent return.
        val activity = mUniSDKInstance?.context as? Activity ?: run {
            // no Activity
            invokeFail(callback, "no_activity")
            return
        }
        // The login result has nowhere to go without a callback, so no WeChat request is sent.
        if (callback == null) {
            Log.w(TAG, "login called without callback")
            return
        }

        // Missing or blank state falls back to "app_login". It is sent with the request and
        // logged.
        val state = options?.getString("state")?.trim().let {
            if (it.isNullOrEmpty()) "app_login" else it
        }

        try {
            val api = ensureWxApi(activity)
            if (!api.isWXAppInstalled) {
                invokeFail(callback, "wechat_not_installed")
                return
            }
            // Bind current callback to the registry so that the login result can be delivered to it.
            WechatLoginCallbackRegistry.begin(callback)

            val req = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                this.state = state
            }
            val ok = api.sendReq(req)
            Log.d(TAG, "sendReq=$ok state=$state")
            // A rejected sendReq is reported through the registry, so the callback bound above
            // receives the failure.
            if (!ok) {
                WechatLoginCallbackRegistry.fail("send_req_failed")
            }
        } catch (e: Exception) {
            Log.e(TAG, "login error", e)
            // Bound here too, so a failure before the binding above still reaches this callback.
            WechatLoginCallbackRegistry.begin(callback)
            WechatLoginCallbackRegistry.fail(e.message ?: "unknown_error")
        }
    }

    /**
     * Created and registered once per module instance, on the first login. Uses the application
     * context rather than the Activity.
     */
    private fun ensureWxApi(activity: Activity): IWXAPI {
        if (wxApi != null) return wxApi!!

        wxApi = WXAPIFactory.createWXAPI(activity.applicationContext, WECHAT_APP_ID, false)
        wxApi!!.registerApp(WECHAT_APP_ID)
        return wxApi!!
    }

    private fun invokeFail(callback: UniJSCallback?, detail: String) {
        if (callback == null) return
        val payload = JSONObject().apply {
            put("ok", false)
            put("detail", detail)
        }
        callback.invoke(payload)
    }

    companion object {
        private const val TAG = "WechatLoginModule"
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
