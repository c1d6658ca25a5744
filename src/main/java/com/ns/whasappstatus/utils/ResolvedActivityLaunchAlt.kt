package com.ns.whasappstatus.utils

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class ResolvedActivityLaunchAlt(
    private val intent: Intent?,
    private val context: Context?
) : LifecycleListener {
    override fun onInterstitialLoaded() {

    }

    override fun onInterstitialClosed() {

        // Launches only if the intent resolves to an activity; a null intent or context throws.
        if(intent!!.resolveActivity(context!!.packageManager) != null) {
            CommonUtils.launchActivity(context as AppCompatActivity, intent!!, -1, false)
        }
    }

    override fun onInterstitialFailedToLoad(errorCode: Int) {

    }
}
