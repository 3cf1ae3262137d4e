/*
 * Passes the WeChat auth result back to a single waiting uni-app JS callback. begin stores the
 * callback, and fail or handleWechatResp consume it once, sending a JSON object with ok plus
 * either code or detail. Calling begin again replaces an earlier callback without ever invoking
 * it.
 */
package com.jalmetia.www

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.dcloud.feature.uniapp.bridge.UniJSCallback

object WechatLoginCallbackRegistry {
    private const val TAG = "WechatLoginCB"

    @Volatile
    private var pending: UniJSCallback? = null

    /**
     * Overwrites any earlier pending callback, and that earlier callback is then never invoked.
     */
    fun begin(callback: UniJSCallback) {
        pending = callback
    }

    fun fail(detail: String) {
        val cb = pending ?: return
        pending = null
        val res = JSONObject()
        res["ok"] = false
        res["detail"] = detail
        try {
            cb.invoke(res)
        } catch (e: Exception) {
            Log.e(TAG, "fail invoke error", e)
        }
    }

    /** 处理微信返回的 BaseResp（SendAuth）。 */
    fun handleWechatResp(resp: BaseResp?): Boolean {
        // Returns false for a null or non-SendAuth response, or when nothing is waiting. In those
        // cases the pending callback is left as it was.
        if (resp == null) return false
        if (resp.type != ConstantsAPI.COMMAND_SENDAUTH) return false
        val cb = pending ?: return false
        pending = null

        val out = JSONObject()
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // The code is trimmed, and a missing or blank code is reported as an empty_code
                // failure.
                val code = (resp as? SendAuth.Resp)?.code?.trim().orEmpty()
                if (code.isEmpty()) {
                    out["ok"] = false
                    out["detail"] = "empty_code"
                } else {
                    out["ok"] = true
                    out["code"] = code
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                out["ok"] = false
                out["detail"] = "user_cancel"
            }
            else -> {
                out["ok"] = false
                // For example, errCode -1 with a null errStr produces wechat_err:-1:.
                out["detail"] = "wechat_err:" + resp.errCode + ":" + (resp.errStr ?: "")
            }
        }
        // An exception from invoking the callback is logged and swallowed. The method still
        // returns true because the response was consumed.
        try {
            cb.invoke(out)
        } catch (e: Exception) {
            Log.e(TAG, "handleWechatResp invoke error", e)
        }
        return true
    }
}
