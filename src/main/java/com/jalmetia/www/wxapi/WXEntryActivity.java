/*
 * Offers each WeChat response to the login registry first; when that registry reports it handled,
 * the screen closes.
 */
package com.jalmetia.www.wxapi;

import com.jalmetia.www.PaymentBridgeRegistry;
import com.jalmetia.www.WechatLoginCallbackRegistry;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

	@Override
	public void onResp(BaseResp baseResp) {
		if (WechatLoginCallbackRegistry.INSTANCE.handleWechatResp(baseResp)) {
			finish();
			// Returning here keeps the payment bridge and the base class from seeing it.
			return;
		}
		// Otherwise the answer belongs to the page's login or share request.
		PaymentBridgeRegistry.INSTANCE.handleWechatResp(baseResp);
		super.onResp(baseResp);
	}
}
