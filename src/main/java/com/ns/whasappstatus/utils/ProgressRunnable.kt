/*
 * Reports a download progress value, fixed at construction, to the config screen.
 */
package com.ns.whasappstatus.utils

import com.ns.whasappstatus.activity.ConfigActivity

class ProgressRunnable (private val activity: ConfigActivity, private val progress: Int): Runnable {
    override fun run() {
        activity.updateProgress("Downloading file...", progress)
    }
}
