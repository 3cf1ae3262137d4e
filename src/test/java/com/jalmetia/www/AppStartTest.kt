package com.jalmetia.www

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Starts the app as Android does and prints each screen that opens; the README's start command. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherSplashHandsOverToUniAppEntryAndThePortal() {
        val app = RuntimeEnvironment.getApplication()
        // Each test gets a new application, but the gate object lives on in the test JVM: the
        // application installs it again here, as on a device's first start.
        BzOrientationGate::class.java.getDeclaredField("installed").apply { isAccessible = true }.setBoolean(null, false)
        app.onCreate()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val opened = mutableListOf<Activity>()
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            opened += activity
            println("screen opened: ${cls.name}")
            ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS)
            if (activity is SplashActivity) assertNull(shadowOf(activity).peekNextStartedActivity())
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            if (activity is MainActivity) println("page loaded: ${shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl}")
            // The uni-app's pages open the member portal; a plain intent does their part here.
            if (activity is BzPandoraEntryActivity) activity.startActivity(Intent(activity, MainActivity::class.java))
            intent = shadowOf(activity).nextStartedActivity ?: break
        }
        assertEquals(
            listOf(SplashActivity::class.java, BzPandoraEntry::class.java, BzPandoraEntryActivity::class.java, MainActivity::class.java),
            opened.map { it.javaClass },
        )
        val splash = shadowOf(opened[0]).contentView as ViewGroup
        assertEquals(app.getString(R.string.app_name), (splash.getChildAt(1) as TextView).text)
        assertEquals(true, opened[0].isFinishing && opened[1].isFinishing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, opened[2].requestedOrientation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, opened[2].intent.getIntExtra("__intetn_orientation__", -1))
        assertSame(opened[3], BzOrientationGate.currentActivity())
        assertEquals(AppWebConfig.HOME_URL, shadowOf(opened[3].findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
