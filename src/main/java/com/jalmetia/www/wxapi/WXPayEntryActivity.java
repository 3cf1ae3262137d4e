package com.jalmetia.www.wxapi;

import com.jalmetia.www.PaymentBridgeRegistry;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * Hands each payment answer to the page's bridge, then lets the base class close the screen.
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

	@Override
	public void onResp(BaseResp baseResp) {
		PaymentBridgeRegistry.INSTANCE.handleWechatResp(baseResp);
		super.onResp(baseResp);
	}
}
