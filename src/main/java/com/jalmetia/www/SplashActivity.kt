/*
 * The same runnable is posted at 2000 ms and 8000 ms. The first run that finds enough elapsed time
 * navigates, and a flag makes navigation one-shot. Leaving the activity, or destroying it, cancels
 * whichever post is still pending.
 */
package com.jalmetia.www

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

/**
 * 启动页：展示一段时间后经 [BzPandoraEntry] 进入应用。
 */
class SplashActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private var splashStartedAt = 0L
    private var hasNavigatedToMain = false

    private val tryProceedRunnable = Runnable { tryProceedToMain() }

    override fun onCreate(savedInstanceState: Bundle?) {
        BzOrientationGate.lockPortrait()
        BzOrientationGate.enforce(this)
        super.onCreate(savedInstanceState)
        // Draws edge to edge behind transparent system bars. On Q and later the navigation bar
        // contrast scrim is also turned off.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        splashStartedAt = SystemClock.elapsedRealtime()
        setContentView(R.layout.activity_splash)
        handler.postDelayed(tryProceedRunnable, MIN_SPLASH_DISPLAY_MS)
        handler.postDelayed(tryProceedRunnable, MAX_SPLASH_WAIT_MS)
    }

    override fun onResume() {
        super.onResume()
        BzOrientationGate.lockPortrait()
        BzOrientationGate.enforce(this)
    }

    override fun onDestroy() {
        // Removing the callbacks keeps a pending post from starting the entry activity after this
        // screen is gone.
        handler.removeCallbacks(tryProceedRunnable)
        super.onDestroy()
    }

    private fun tryProceedToMain() {
        if (hasNavigatedToMain) return
        val elapsed = SystemClock.elapsedRealtime() - splashStartedAt
        // Because 2000 is less than 8000, this returns only when less than 2000 ms have passed. A
        // run at 2003 ms passes and navigates. The 8000 ms post is a fallback if the first run
        // returned early.
        if (elapsed < MIN_SPLASH_DISPLAY_MS && elapsed < MAX_SPLASH_WAIT_MS) return
        navigateToMainActivity()
    }

    private fun navigateToMainActivity() {
        if (hasNavigatedToMain) return
        // The flag is set before launching, and removeCallbacks drops the still-queued 8000 ms
        // post.
        hasNavigatedToMain = true
        handler.removeCallbacks(tryProceedRunnable)
        BzOrientationGate.lockPortrait()
        startActivity(Intent(this, BzPandoraEntry::class.java))
        finish()
        // Called after finish so that neither screen plays a transition animation.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val MIN_SPLASH_DISPLAY_MS = 2000L
        private const val MAX_SPLASH_WAIT_MS = 8000L
    }
}
