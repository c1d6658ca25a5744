/*
 * Sets the config screen's download progress to complete.
 */
package com.ns.whasappstatus.utils

import com.ns.whasappstatus.activity.ConfigActivity

/**
 * Sends the final step of 100.
 */
class FullProgressRunnable (private val activity: ConfigActivity): Runnable {
    override fun run() {
        activity.updateProgress("Downloading file...", 100)
    }
}
