/*
 * Stores one three-state media upload choice in private SharedPreferences. Every query derives
 * from getStatus. The only writers are setAccepted and setDeclined, so this object offers no way
 * back to UNKNOWN.
 */
package com.jalmetia.www

import android.content.Context

/**
 * 媒体上传前用户授权（相册/相机/拍摄）的状态记录。
 */
object MediaUploadConsent {
    private const val PREFS = "media_upload_consent"
    private const val KEY_STATUS = "status"

    enum class Status {
        UNKNOWN,
        ACCEPTED,
        DECLINED,
    }

    fun getStatus(context: Context): Status {
        val raw =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_STATUS, Status.UNKNOWN.name)
        // A stored string that is not an enum constant name falls back to UNKNOWN instead of
        // throwing. For example, "accepted" in lowercase fails valueOf and maps to UNKNOWN, and a
        // null value does too.
        return runCatching { Status.valueOf(raw ?: Status.UNKNOWN.name) }
            .getOrDefault(Status.UNKNOWN)
    }

    fun hasDecided(context: Context): Boolean = getStatus(context) != Status.UNKNOWN

    fun isAccepted(context: Context): Boolean = getStatus(context) == Status.ACCEPTED

    fun isDeclined(context: Context): Boolean = getStatus(context) == Status.DECLINED

    fun setAccepted(context: Context) {
        save(context, Status.ACCEPTED)
    }

    fun setDeclined(context: Context) {
        save(context, Status.DECLINED)
    }

    private fun save(
        context: Context,
        status: Status,
    ) {
        // apply writes to disk asynchronously, but a getStatus call made right after already sees
        // the new value in memory.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_STATUS, status.name)
            .apply()
    }
}
