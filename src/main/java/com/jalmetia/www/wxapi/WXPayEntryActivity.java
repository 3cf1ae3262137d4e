package com.jalmetia.www.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * All payment callback handling is inherited from the base class unchanged.
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
