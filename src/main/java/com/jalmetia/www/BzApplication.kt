package com.jalmetia.www

import io.dcloud.application.DCloudApplication

/**
 * Installs [BzOrientationGate] and starts locked to portrait.
 */
class BzApplication : DCloudApplication() {

    override fun onCreate() {
        super.onCreate()
        BzOrientationGate.install(this)
        BzOrientationGate.lockPortrait()
    }
}
