/*
 * Entry activity that locks the gate to portrait before its base setup. It redirects outgoing
 * launches of the platform's PandoraEntryActivity to BzPandoraEntryActivity, stamping each launch
 * intent with the preferred orientation as an extra.
 */
package com.jalmetia.www

import android.content.Intent
import android.os.Bundle
import io.dcloud.PandoraEntry

@Suppress("DEPRECATION")
class BzPandoraEntry : PandoraEntry() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Locking before super.onCreate means allowLandscape is false at this point, so the
        // incoming intent always gets the orientation extra.
        BzOrientationGate.lockPortrait()
        forceOrientationIntent(getIntent())
        BzOrientationGate.enforce(this)
        super.onCreate(savedInstanceState)
    }

    override fun startActivity(intent: Intent) {
        rewrite(intent)
        super.startActivity(intent)
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        rewrite(intent)
        super.startActivity(intent, options)
    }

    /** Redirects launches of DCloud's PandoraEntryActivity to [BzPandoraEntryActivity]. */
    private fun rewrite(intent: Intent) {
        forceOrientationIntent(intent)
        val cls = intent.component?.className.orEmpty()
        // The suffix test does not match BzPandoraEntryActivity itself, because its name lacks the
        // dot before PandoraEntryActivity, so intents already redirected are left unchanged.
        if (cls == "io.dcloud.PandoraEntryActivity" || cls.endsWith(".PandoraEntryActivity")) {
            intent.setClass(this, BzPandoraEntryActivity::class.java)
        }
    }

    private fun forceOrientationIntent(intent: Intent?) {
        intent ?: return
        if (!BzOrientationGate.allowLandscape) {
            intent.putExtra(
                "__intetn_orientation__",
                BzOrientationGate.preferredOrientation(this),
            )
        }
    }
}
