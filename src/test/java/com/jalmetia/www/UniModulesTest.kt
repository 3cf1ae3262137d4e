/*
 * Exercises the uni-app modules and the WeChat login registry directly, with Answers collecting
 * each JSONObject passed back. WechatLoginCallbackRegistry holds a pending callback from begin
 * until a WeChat response, which WXEntryActivity forwards to it. BzBootModule hands over the page
 * that UniAppPageLauncher stashed, and it sets the orientation lock.
 */
package com.jalmetia.www

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.jalmetia.www.uniplugin.BzBootModule
import com.jalmetia.www.uniplugin.WechatLoginModule
import com.jalmetia.www.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The uni-app modules, with the test doing the host's part (creating them, setting their instance). */
@RunWith(RobolectricTestRunner::class)
class UniModulesTest {

    private class Answers : UniJSCallback {
        val got = mutableListOf<JSONObject>()
        /**
         * The cast makes any answer that is not a JSONObject fail the test.
         */
        override fun invoke(data: Any) { got += data as JSONObject }
    }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun wechatLoginFailsWithoutActivityOrWechat() {
        val module = WechatLoginModule()
        val answers = Answers()
        // Login fails with no_activity both without an instance and when the instance holds the
        // application rather than an activity. With an activity, it gets as far as finding WeChat
        // missing.
        module.login(null, answers)
        module.mUniSDKInstance = UniSDKInstance(RuntimeEnvironment.getApplication())
        module.login(null, answers)
        module.mUniSDKInstance = UniSDKInstance(activity())
        module.login(JSONObject().fluentPut("state", " s1 "), answers)
        assertEquals(listOf("no_activity", "no_activity", "wechat_not_installed"), answers.got.map { it["detail"] })
        assertTrue(answers.got.all { it["ok"] == false })
    }

    @Test
    fun wechatLoginAnswerReachesTheModuleCallback() {
        val answers = Answers()
        WechatLoginCallbackRegistry.begin(answers)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        // The code is trimmed, and the answer carries only ok and code. The entry screen then
        // finishes.
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = " abc " })
        assertEquals(mapOf("ok" to true, "code" to "abc"), answers.got.single().toMap())
        assertTrue(entry.isFinishing)
    }

    @Test
    fun loginRegistryRules() {
        val answers = Answers()
        // With no callback pending, a response is not handled. A pay response is refused even with
        // one pending, and the callback stays pending for the cancel that follows.
        assertFalse(WechatLoginCallbackRegistry.handleWechatResp(SendAuth.Resp()))
        WechatLoginCallbackRegistry.begin(answers)
        assertFalse(WechatLoginCallbackRegistry.handleWechatResp(PayResp()))
        assertTrue(WechatLoginCallbackRegistry.handleWechatResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }))
        // Each begin arms one answer. A blank code gives empty_code, and a denied auth gives
        // wechat_err with code -4 and an empty message. fail answers once, so the second fail
        // reaches no callback.
        WechatLoginCallbackRegistry.begin(answers)
        WechatLoginCallbackRegistry.handleWechatResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "  " })
        WechatLoginCallbackRegistry.begin(answers)
        WechatLoginCallbackRegistry.handleWechatResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        WechatLoginCallbackRegistry.begin(answers)
        WechatLoginCallbackRegistry.fail("send_req_failed")
        WechatLoginCallbackRegistry.fail("again")
        assertEquals(
            listOf("user_cancel", "empty_code", "wechat_err:-4:", "send_req_failed"),
            answers.got.map { it["detail"] },
        )
    }

    @Test
    fun bootModuleHandsOverTheStashedPageOnce() {
        val activity = activity()
        val module = BzBootModule()
        module.mUniSDKInstance = UniSDKInstance(activity)
        // openTerms starts the uni-app entry with the path as a query parameter and stashes the
        // same path. The first take returns that path; the next returns an empty path.
        UniAppPageLauncher.openTerms(activity)
        val launch = shadowOf(activity).nextStartedActivity
        assertEquals("io.dcloud.PandoraEntryActivity", launch.component!!.className)
        assertEquals(UniAppPageLauncher.TERMS_PATH, launch.data!!.getQueryParameter("path"))
        assertEquals(UniAppPageLauncher.TERMS_PATH, module.takePendingPage()["path"])
        assertEquals("", module.takePendingPage()["path"])

        // The second open starts no screen and does not replace the stash. The stashed path is the
        // first one, trimmed.
        UniAppPageLauncher.open(activity, " pages/privacy/privacy ")
        UniAppPageLauncher.open(activity, "/pages/home")
        shadowOf(activity).nextStartedActivity
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(UniAppPageLauncher.PRIVACY_PATH, module.takePendingPage()["path"])
        assertEquals("", BzBootModule().takePendingPage()["path"])
    }

    @Test
    fun bootModuleLocksOrientation() {
        val module = BzBootModule()
        // lockOrientation trims and ignores the case of mode. A null argument turns landscape off.
        module.lockOrientation(JSONObject().fluentPut("mode", " Landscape "))
        assertTrue(BzOrientationGate.allowLandscape)
        module.lockOrientation(null)
        assertFalse(BzOrientationGate.allowLandscape)
    }
}
