package com.ns.whasappstatus.utils

import com.ns.whasappstatus.activity.ConfigActivity

/**
 * Sends the fixed 75 percent step under the downloading label.
 */
class ThreeQuarterProgressRunnable (private val activity: ConfigActivity): Runnable {
    override fun run() {
        activity.updateProgress("Downloading file...", 75)
    }
}
