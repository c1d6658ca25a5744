package com.ns.whasappstatus.utils

import com.ns.whasappstatus.activity.ConfigActivity

/**
 * Sends 100 percent, the same as FullProgressRunnable.
 */
class CompleteProgressRunnable (private val activity: ConfigActivity): Runnable {
    override fun run() {
        activity.updateProgress("Downloading file...", 100)
    }
}
