/*
 * Opens one of two allowed uni-app pages. The requested path is normalized and rejected unless it
 * matches exactly. The accepted path is stored in SharedPreferences, then the entry activity is
 * started with a custom-scheme URI carrying it. If that fails, a second class name is tried with
 * the path in the data and extras. takePendingPage reads the stored path once and clears it.
 */
package com.jalmetia.www

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 经 PANDORA 入口拉起 uni-app 并定位到隐私/条款子页面。
 */
object UniAppPageLauncher {
    private const val PREFS = "bz_uni_boot"
    private const val KEY_PENDING_PAGE = "pending_page"

    const val PRIVACY_PATH = "/pages/privacy/privacy"
    const val TERMS_PATH = "/pages/terms/terms"

    fun openPrivacy(activity: Activity) = open(activity, PRIVACY_PATH)

    fun openTerms(activity: Activity) = open(activity, TERMS_PATH)

    fun open(activity: Activity, uniPath: String) {
        // Paths other than the two constants are ignored without any error.
        val path = normalizePath(uniPath) ?: return
        // commit writes synchronously, so the path is stored before startActivity is called.
        stashPendingPage(activity, path)
        val openUri = Uri.parse("jalmetia://open").buildUpon().appendQueryParameter("path", path).build()
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, openUri).setClassName(
                    activity.packageName,
                    "io.dcloud.PandoraEntryActivity",
                ),
            )
        } catch (e: Exception) {
            // The fallback launch's own failure is swallowed, so open never throws from
            // startActivity.
            try {
                activity.startActivity(
                    Intent().setClassName(activity.packageName, "io.dcloud.PandoraEntry")
                        .setData(openUri)
                        .putExtra("path", path)
                        .putExtra("pending_page", path),
                )
            } catch (ignored: Exception) {
            }
        }
    }

    fun stashPendingPage(
        context: Context,
        uniPath: String,
    ) {
        val path = normalizePath(uniPath) ?: return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PENDING_PAGE, path)
            .commit()
    }

    fun takePendingPage(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing value becomes an empty string, and stored whitespace is trimmed off.
        val path = prefs.getString(KEY_PENDING_PAGE, null)?.trim().orEmpty()
        if (path.isNotEmpty()) {
            // The key is removed only when a path was found, so an empty result leaves preferences
            // untouched.
            prefs.edit().remove(KEY_PENDING_PAGE).apply()
        }
        return path
    }

    fun normalizePath(raw: String): String? {
        var path = raw.trim()
        if (path.isEmpty()) return null
        // For example, "pages/privacy/privacy" gains a leading slash and is accepted.
        // "/pages/privacy" or a trailing slash fails the exact, case-sensitive match and returns
        // null.
        if (!path.startsWith("/")) path = "/$path"
        return when (path) {
            PRIVACY_PATH, TERMS_PATH -> path
            else -> null
        }
    }
}
