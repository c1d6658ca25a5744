/*
 * Sets the config screen's download progress to the halfway value of 50.
 */
package com.ns.whasappstatus.utils

import com.ns.whasappstatus.activity.ConfigActivity

class HalfProgressRunnable (private val activity: ConfigActivity): Runnable {
    override fun run() {
        activity.updateProgress("Downloading file...", 50)
    }
}
