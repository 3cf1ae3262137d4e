/*
 * Tests BzOrientationGate, which keeps a process-wide landscape flag. lock parses a mode string,
 * preferredOrientation and coerce map requests by screen size, and enforce applies the result to
 * an activity. Because the flag outlives each test, the @After hook locks portrait again so one
 * test's landscape lock cannot leak into the next.
 */
package com.jalmetia.www

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_USER
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import com.jalmetia.www.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class OrientationGateTest {

    /**
     * An activity of no app type, used to show that enforce leaves screens outside the app as they
     * are.
     */
    class PermissionProbeActivity : Activity()

    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun backToPortrait() = BzOrientationGate.lockPortrait()

    @Test
    fun phoneIsPortraitUntilLandscapeIsLocked() {
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, BzOrientationGate.preferredOrientation(context))
        /**
         * On a phone with landscape off, a landscape request becomes portrait, while reverse
         * portrait passes unchanged.
         */
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, BzOrientationGate.coerce(context, SCREEN_ORIENTATION_LANDSCAPE))
        assertEquals(SCREEN_ORIENTATION_REVERSE_PORTRAIT, BzOrientationGate.coerce(context, SCREEN_ORIENTATION_REVERSE_PORTRAIT))

        /**
         * lock trims and ignores case, so " Landscape-Primary " turns landscape on and "auto"
         * turns it off again.
         */
        BzOrientationGate.lock(" Landscape-Primary ")
        assertTrue(BzOrientationGate.allowLandscape)
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, BzOrientationGate.preferredOrientation(context))
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, BzOrientationGate.coerce(context, SCREEN_ORIENTATION_LANDSCAPE))

        BzOrientationGate.lock("auto")
        assertFalse(BzOrientationGate.allowLandscape)
    }

    @Test
    @Config(qualifiers = "sw720dp")
    fun padRotatesButIsNotForcedToLandscape() {
        // At sw720dp the preference is full user rotation. A sensor request passes, but a fixed
        // landscape request becomes full user rather than forced.
        assertEquals(SCREEN_ORIENTATION_FULL_USER, BzOrientationGate.preferredOrientation(context))
        assertEquals(SCREEN_ORIENTATION_SENSOR, BzOrientationGate.coerce(context, SCREEN_ORIENTATION_SENSOR))
        assertEquals(SCREEN_ORIENTATION_FULL_USER, BzOrientationGate.coerce(context, SCREEN_ORIENTATION_LANDSCAPE))
    }

    @Test
    fun uniAppScreenCoercesItsRequests() {
        // The uni-app screen coerces requestedOrientation as it is set, so landscape reads back as
        // portrait until lockLandscape.
        val activity = Robolectric.buildActivity(BzPandoraEntryActivity::class.java).setup().get()
        activity.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        BzOrientationGate.lockLandscape()
        activity.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun wechatAndPermissionScreensAreLeftAlone() {
        for (screen in listOf(WXEntryActivity::class.java, PermissionProbeActivity::class.java, SplashActivity::class.java)) {
            val activity = Robolectric.buildActivity(screen).create().get()
            activity.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
            BzOrientationGate.enforce(activity)
            // Of these three screens, enforce forces only the splash to portrait; the WeChat entry
            // and the probe keep landscape.
            val expected = if (screen == SplashActivity::class.java) SCREEN_ORIENTATION_PORTRAIT else SCREEN_ORIENTATION_LANDSCAPE
            assertEquals(screen.name, expected, activity.requestedOrientation)
        }
    }
}
