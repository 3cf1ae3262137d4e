/*
 * Keeps each tracked activity in the orientation chosen by a global landscape flag and the
 * device's smallest width. install hooks activity lifecycle events, which remember the top
 * activity, attach per-activity configuration watches and queue enforce runs. lock changes the
 * flag and re-applies it to the current activity. While landscape is not allowed, a main-thread
 * watchdog calls enforce on the top activity every tick; it stops when landscape is allowed or the
 * remembered activity is stopped. A lock made before any activity is remembered only changes the
 * flag and the watchdog.
 */
package com.jalmetia.www

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Orientation policy:
 * - Phones (smallestWidth < 600dp): portrait only unless [lock] requests landscape.
 * - Tablets (smallestWidth >= 600dp): any rotatable orientation, defaulting to full user rotation.
 * - Landscape is allowed only after [lock] receives a landscape mode.
 *
 * Enforcement: activity lifecycle callbacks, per-activity configuration callbacks, delayed
 * re-applies and a periodic watchdog while landscape is not allowed. WeChat entry/pay and
 * permission activities are left alone.
 */
object BzOrientationGate {

    /** Minimum smallest-screen-width in dp to treat as tablet / pad. */
    const val PAD_SMALLEST_WIDTH_DP = 600

    /** True after [lock] with a landscape mode, until the next non-landscape lock. */
    @Volatile
    var allowLandscape: Boolean = false
        private set

    /**
     * Guards install so that a second call does not register the lifecycle callbacks twice.
     */
    private var installed = false
    /**
     * Held weakly so the gate does not keep a finished activity alive; currentActivity
     * additionally filters out finishing and destroyed ones.
     */
    private var topActivity: WeakReference<Activity>? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var watchdogRunning = false
    /**
     * Keyed by activity so onActivityDestroyed can unregister exactly the callback that was
     * registered for it.
     */
    private val configWatches = HashMap<Activity, ComponentCallbacks>()

    /**
     * Each scheduleApply posts one enforce at each delay: 0, 800 and 2000 ms. A change made by
     * other code within those two seconds is undone by the next run.
     */
    private val reapplyDelaysMs = longArrayOf(0L, 800L, 2000L)

    /** Interval between watchdog re-applies. */
    private val watchdogTickMs = 1500L

    fun install(app: Application) {
        if (installed) return
        installed = true
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // On creation the activity is remembered, watched, enforced at once and then
            // re-enforced on the delay schedule.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                remember(activity)
                bindConfigWatch(activity)
                enforce(activity)
                scheduleApply(activity)
                startWatchdog()
            }

            override fun onActivityStarted(activity: Activity) {
                remember(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                remember(activity)
                scheduleApply(activity)
                startWatchdog()
            }

            override fun onActivityPaused(activity: Activity) {}

            // Only the remembered activity stops the watchdog; stopping a background activity
            // leaves it running, and onActivityResumed starts it again.
            override fun onActivityStopped(activity: Activity) {
                if (topActivity?.get() === activity) {
                    stopWatchdog()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                // Below API 34 the watch sits on the application, so it is taken off here.
                configWatches.remove(activity)?.let { activity.unregisterComponentCallbacks(it) }
                // Cleared only when it is the remembered one, so destroying an older activity does
                // not drop the current reference.
                if (topActivity?.get() === activity) {
                    topActivity = null
                }
            }
        })
    }

    fun currentActivity(): Activity? = topActivity?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }

    /**
     * For example, a smallest width of 599 dp counts as a phone and 600 dp counts as a pad.
     */
    fun isPad(context: Context): Boolean {
        val config = context.resources.configuration
        return config.smallestScreenWidthDp >= PAD_SMALLEST_WIDTH_DP
    }

    /** Orientation to request under the current policy. */
    fun preferredOrientation(context: Context): Int {
        // Once landscape is allowed, pads are also held to sensor landscape instead of free
        // rotation.
        if (allowLandscape) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        return if (isPad(context)) {
            ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Replaces [incoming] with the preferred orientation when the current policy does not allow it.
     */
    fun coerce(context: Context, incoming: Int): Int {
        // On a phone, LANDSCAPE becomes PORTRAIT while SENSOR_PORTRAIT is kept. On a pad, USER is
        // kept while LANDSCAPE becomes FULL_USER. Every value preferredOrientation returns passes
        // unchanged, so enforce's own requests survive the coerce in
        // BzPandoraEntryActivity.setRequestedOrientation.
        if (allowLandscape) return incoming
        return if (isPad(context)) {
            if (incoming.isRotatable()) incoming else ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            if (incoming.isPortraitConstant()) incoming else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun enforce(activity: Activity) {
        // Skipped and finishing activities are left alone. The orientation is set only when the
        // request differs, and any exception from setting it is swallowed so the lifecycle
        // callback continues.
        if (shouldSkip(activity) || activity.isFinishing) return
        val want = preferredOrientation(activity)
        try {
            if (activity.requestedOrientation != want) {
                activity.requestedOrientation = want
            }
        } catch (_: Exception) {
        }
    }

    fun lock(mode: String?) {
        // After trimming and lowercasing, only the three landscape names turn landscape on. '
        // Landscape-Primary ' allows it, while null, blank or 'portrait' turn it off.
        val raw = mode?.trim()?.lowercase().orEmpty()
        allowLandscape = raw == "landscape" ||
            raw == "landscape-primary" ||
            raw == "landscape-secondary"
        if (allowLandscape) {
            stopWatchdog()
        } else {
            startWatchdog()
        }
        // Does nothing when no live activity is remembered, which is the case when lock runs
        // before the first activity exists.
        scheduleApply(currentActivity())
    }

    fun lockPortrait() = lock("portrait")

    fun lockLandscape() = lock("landscape")

    private fun startWatchdog() {
        // The running flag keeps a second start from posting a parallel chain of ticks.
        if (allowLandscape || watchdogRunning) return
        watchdogRunning = true
        mainHandler.removeCallbacks(watchdogRunnable)
        mainHandler.post(watchdogRunnable)
    }

    private fun stopWatchdog() {
        watchdogRunning = false
        mainHandler.removeCallbacks(watchdogRunnable)
    }

    private val watchdogRunnable = object : Runnable {
        override fun run() {
            // A stop or a landscape lock between ticks ends the chain here instead of rescheduling
            // it.
            if (!watchdogRunning || allowLandscape) {
                watchdogRunning = false
                return
            }
            applyTo(currentActivity())
            mainHandler.postDelayed(this, watchdogTickMs)
        }
    }

    private fun remember(activity: Activity) {
        // Excluded activities are never recorded, so the watchdog keeps acting on the last
        // non-excluded activity.
        if (shouldSkip(activity)) return
        topActivity = WeakReference(activity)
    }

    private fun bindConfigWatch(activity: Activity) {
        if (shouldSkip(activity)) return
        try {
            activity.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    // Any configuration change, such as a rotation, re-queues the delayed enforce
                    // runs for this activity.
                    scheduleApply(activity)
                    if (!allowLandscape) {
                        startWatchdog()
                    }
                }

                override fun onLowMemory() {}
            }.also { configWatches[activity] = it })
        } catch (_: Exception) {
        }
    }

    private fun scheduleApply(activity: Activity?) {
        // A null, excluded or finishing activity gets no runs. Runs already queued still reach
        // enforce, which re-checks skipping and finishing.
        if (activity == null || shouldSkip(activity) || activity.isFinishing) return
        for (delay in reapplyDelaysMs) {
            mainHandler.postDelayed({ applyTo(activity) }, delay)
        }
    }

    private fun applyTo(activity: Activity?) {
        if (activity == null) return
        enforce(activity)
    }

    private fun shouldSkip(activity: Activity): Boolean {
        // Matching is a case-insensitive substring test on the fully qualified class name. Any
        // activity whose name contains 'Permission' is therefore exempt from tracking and
        // enforcement.
        val cls = activity.javaClass.name
        return cls.contains("WXEntry", ignoreCase = true) ||
            cls.contains("WXPay", ignoreCase = true) ||
            cls.contains("Permission", ignoreCase = true)
    }

    /**
     * On phones, NOSENSOR is accepted alongside the portrait constants.
     */
    private fun Int.isPortraitConstant(): Boolean = when (this) {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
        ActivityInfo.SCREEN_ORIENTATION_NOSENSOR -> true
        else -> false
    }

    /**
     * Values a pad keeps while landscape is not allowed; fixed landscape or portrait values are
     * replaced by FULL_USER.
     */
    private fun Int.isRotatable(): Boolean = when (this) {
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
        ActivityInfo.SCREEN_ORIENTATION_USER,
        ActivityInfo.SCREEN_ORIENTATION_FULL_USER,
        ActivityInfo.SCREEN_ORIENTATION_SENSOR,
        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR,
        ActivityInfo.SCREEN_ORIENTATION_BEHIND -> true
        else -> false
    }
}
