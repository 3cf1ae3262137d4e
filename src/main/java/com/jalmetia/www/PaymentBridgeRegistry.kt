/*
 * Keeps one current bridge and at most one undelivered response. A second response that arrives
 * while no bridge is registered overwrites the first one.
 */
package com.jalmetia.www

import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * 注册当前活跃桥接层；若结果先到而 bridge 尚未注册，则暂存并在 [register] 时补发。
 */
object PaymentBridgeRegistry {
    private const val TAG = "PaymentBridgeRegistry"

    private var current: PaymentBridge? = null
    private var pendingResp: BaseResp? = null

    fun register(bridge: PaymentBridge) {
        current = bridge
        pendingResp?.let { resp ->
            pendingResp = null
            Log.d(TAG, "delivering pending wechat resp errCode=${resp.errCode}")
            bridge.handleWechatResp(resp)
        }
    }

    fun unregister(bridge: PaymentBridge) {
        // The identity check stops an older bridge that unregisters late from clearing a newer
        // one.
        if (current === bridge) {
            current = null
        }
    }

    fun handleWechatResp(resp: BaseResp?) {
        val bridge = current
        // A null response still goes to an active bridge. With no bridge registered, a null
        // response is dropped.
        if (bridge != null) {
            bridge.handleWechatResp(resp)
            return
        }
        if (resp != null) {
            Log.w(TAG, "no active bridge, storing pending wechat resp errCode=${resp.errCode}")
            pendingResp = resp
        }
    }
}
