/*
 * Keeps the gate's orientation on the platform entry activity. Unless landscape is allowed, it
 * stamps the intent, locks portrait and enforces around onCreate and on each resume, and it passes
 * every requested orientation through coerce.
 */
package com.jalmetia.www

import android.os.Bundle
import io.dcloud.PandoraEntryActivity

@Suppress("DEPRECATION")
class BzPandoraEntryActivity : PandoraEntryActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!BzOrientationGate.allowLandscape) {
            intent?.putExtra(
                "__intetn_orientation__",
                BzOrientationGate.preferredOrientation(this),
            )
            BzOrientationGate.lockPortrait()
            BzOrientationGate.enforce(this)
        }
        // Enforced again after the base onCreate, which ran with the orientation extra already in
        // the intent.
        super.onCreate(savedInstanceState)
        if (!BzOrientationGate.allowLandscape) {
            BzOrientationGate.enforce(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!BzOrientationGate.allowLandscape) {
            BzOrientationGate.lockPortrait()
            BzOrientationGate.enforce(this)
        }
    }

    /**
     * The gate's own enforce calls also pass through here. coerce keeps the preferred values and
     * replaces others; for example, LANDSCAPE on a phone becomes PORTRAIT.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        super.setRequestedOrientation(
            BzOrientationGate.coerce(this, requestedOrientation),
        )
    }
}
