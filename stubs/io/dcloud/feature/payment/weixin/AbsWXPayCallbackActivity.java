// Stand-in for the uni-app engine's WeChat pay answer screen: it handles its intent as the login
// answer screen does.
package io.dcloud.feature.payment.weixin;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}
