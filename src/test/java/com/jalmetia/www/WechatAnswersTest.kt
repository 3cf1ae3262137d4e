/*
 * Checks the main screen's WeChat and Alipay calls and how WeChat results come back to the page.
 * answer builds an entry screen from either package and hands it a response as WeChat would. The
 * tests then wait with awaitJs for the matching window callback script. Both packages' pay and
 * entry screens run through the same cases, so they must deliver results alike.
 */
package com.jalmetia.www

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** WeChat requests from the page, and WeChat's answers through both packages' entry screens. */
@RunWith(RobolectricTestRunner::class)
class WechatAnswersTest {

    /**
     * Only creates the activity, so onResp runs before start and resume.
     */
    private fun answer(screen: Class<out Activity>, resp: BaseResp): Activity {
        val activity = Robolectric.buildActivity(screen).create().get()
        (activity as IWXAPIEventHandler).onResp(resp)
        return activity
    }

    private val payScreens = listOf(
        com.jalmetia.www.wxapi.WXPayEntryActivity::class.java,
        com.dorvolix.app.wxapi.WXPayEntryActivity::class.java,
    )
    private val entryScreens = listOf(
        com.jalmetia.www.wxapi.WXEntryActivity::class.java,
        com.dorvolix.app.wxapi.WXEntryActivity::class.java,
    )

    @Test
    fun payParametersAreCheckedBeforeWechat() {
        val screen = MainScreen()
        // Fields shared by the pay cases. The appId here is the one the app expects, since
        // changing it gives appid_mismatch.
        val full = """"appId":"YOUR_WECHAT_APP_ID","partnerId":"p1","prepayId":"prepay_id=wx1","nonceStr":"n","timeStamp":"1700000000000""""
        // Each payload adds what the previous one lacked, so each reason shows one check. The full
        // payload fails only because WeChat is absent in the test.
        screen.bridge.payWechat("""{"appId":"YOUR_WECHAT_APP_ID","partnerId":"p1"}""")
        awaitJs(screen.webView, "\"missing_required_params\"")
        screen.bridge.payWechat("{$full}")
        awaitJs(screen.webView, "\"missing_sign_or_timestamp\"")
        screen.bridge.payWechat("{$full,\"paySign\":\"s\"}".replace("YOUR_WECHAT_APP_ID", "wx-other"))
        awaitJs(screen.webView, "\"appid_mismatch\"")
        screen.bridge.payWechat("{$full,\"paySign\":\"s\"}")
        // The failure reaches the page through window.__onNativePayResult__, with channel wechat
        // and ok false.
        assertTrue(awaitJs(screen.webView, "\"wechat_not_installed\"").contains("window.__onNativePayResult__;if(fn){fn(\"wechat\",false"))
    }

    @Test
    fun payAnswerReachesThePageThroughBothPayScreens() {
        for (payScreen in payScreens) {
            val screen = MainScreen()
            // A cancel gives user_cancel and finishes the pay screen. A success gives true with an
            // empty reason.
            val entry = answer(payScreen, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
            awaitJs(screen.webView, "window.__onNativePayResult__;if(fn){fn(\"wechat\",false,\"user_cancel\")")
            assertTrue(entry.isFinishing)
            answer(payScreen, PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
            awaitJs(screen.webView, "window.__onNativePayResult__;if(fn){fn(\"wechat\",true,\"\")")
        }
    }

    @Test
    fun payAnswerBeforeTheScreenRegistersIsHeldForIt() {
        val first = MainScreen()
        // With the only main screen destroyed, the result is held and handed to the next main
        // screen once it registers. The error code and message are joined as wechat_err:-1:sign.
        first.controller.pause().stop().destroy()
        answer(payScreens[0], PayResp().apply { errCode = -1; errStr = "sign" })
        val second = MainScreen()
        awaitJs(second.webView, "window.__onNativePayResult__;if(fn){fn(\"wechat\",false,\"wechat_err:-1:sign\")")
    }

    @Test
    fun loginAndShareAnswersReachThePage() {
        for (entryScreen in entryScreens) {
            val screen = MainScreen()
            screen.bridge.loginWechat(null)
            awaitJs(screen.webView, "window.__onNativeWechatLoginResult__;if(fn){fn(false,\"wechat_not_installed\")")
            // Login codes are trimmed, and a success with no code becomes empty_code. A share
            // response goes to the separate share callback.
            val entry = answer(entryScreen, SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = " c0de " })
            awaitJs(screen.webView, "window.__onNativeWechatLoginResult__;if(fn){fn(true,\"c0de\")")
            assertTrue(entry.isFinishing)
            answer(entryScreen, SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
            awaitJs(screen.webView, "window.__onNativeWechatLoginResult__;if(fn){fn(false,\"empty_code\")")
            answer(entryScreen, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
            awaitJs(screen.webView, "window.__onNativeWechatShareResult__;if(fn){fn(false,\"user_cancel\")")
        }
    }

    @Test
    fun shareFailsEarlyWithoutLinkOrParams() {
        val screen = MainScreen()
        // A payload without a link gives missing_link, and a blank one gives missing_params. A
        // full payload stops at wechat_not_installed.
        screen.bridge.shareWechatWebpage("""{"title":"t"}""")
        awaitJs(screen.webView, "window.__onNativeWechatShareResult__;if(fn){fn(false,\"missing_link\")")
        screen.bridge.shareWechatWebpage("  ")
        awaitJs(screen.webView, "window.__onNativeWechatShareResult__;if(fn){fn(false,\"missing_params\")")
        screen.bridge.shareWechatWebpage("""{"link":"https://example.org/a","scene":"timeline"}""")
        awaitJs(screen.webView, "window.__onNativeWechatShareResult__;if(fn){fn(false,\"wechat_not_installed\")")
    }

    @Test
    fun alipayOrderGoesThroughTheSdk() {
        val screen = MainScreen()
        // A blank order string is refused before the SDK. A well-formed order reaches the Alipay
        // SDK, whose result status, here 5000, is passed to the page as the reason.
        screen.bridge.payAlipay(" ")
        awaitJs(screen.webView, "window.__onNativePayResult__;if(fn){fn(\"alipay\",false,\"empty_order_str\")")
        screen.bridge.payAlipay("app_id=2021000000000000&biz_content=%7B%7D&sign=x")
        awaitJs(screen.webView, "window.__onNativePayResult__;if(fn){fn(\"alipay\",false,\"5000\")")
    }
}
