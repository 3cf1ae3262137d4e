/*
 * Shows the media upload consent dialog, records the user's choice through MediaUploadConsent,
 * then runs the matching callback. The already shown dialog is returned.
 */
package com.jalmetia.www

import android.app.Activity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog

object MediaUploadConsentDialog {
    fun show(
        activity: Activity,
        onAccepted: () -> Unit,
        onDeclined: () -> Unit,
    ): AlertDialog {
        val content = LayoutInflater.from(activity).inflate(R.layout.dialog_media_upload_consent, null)
        val dialog =
            AlertDialog.Builder(activity)
                .setView(content)
                .setCancelable(false)
                .setNegativeButton(R.string.media_upload_consent_decline) { d, _ ->
                    d.dismiss()
                    // The choice is saved before the callback runs, so code inside onDeclined or
                    // onAccepted already reads the new status.
                    MediaUploadConsent.setDeclined(activity)
                    onDeclined()
                }
                .setPositiveButton(R.string.media_upload_consent_accept) { d, _ ->
                    d.dismiss()
                    MediaUploadConsent.setAccepted(activity)
                    onAccepted()
                }
                .create()

        // The buttons exist only once the dialog is shown, so casing is changed in the show
        // listener. getButton may return null, hence the safe calls.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isAllCaps = false
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.isAllCaps = false
        }

        dialog.show()
        return dialog
    }
}
