/*
 * Decides whether to ask for, or already holds, the camera and image-reading permissions. It
 * checks media upload consent first, so both answers are false until consent is given.
 */
package com.jalmetia.www

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Camera + gallery permissions, only relevant once the user has accepted media upload consent.
 */
object AppPermissions {

    /**
     * Camera is always included. Images are read through READ_MEDIA_IMAGES on API 33 and later,
     * and through READ_EXTERNAL_STORAGE below it.
     */
    val MEDIA_PERMISSIONS: Array<String> = buildList {
        add(Manifest.permission.CAMERA)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            add(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }.toTypedArray()

    /**
     * True only when consent is given and at least one permission is missing. It is not the
     * negation of hasMediaUploadAccess, because both return false without consent.
     */
    fun needMediaPermissions(context: Context): Boolean {
        if (!MediaUploadConsent.isAccepted(context)) return false
        return MEDIA_PERMISSIONS.any {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    fun hasMediaUploadAccess(context: Context): Boolean {
        if (!MediaUploadConsent.isAccepted(context)) return false
        return MEDIA_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
