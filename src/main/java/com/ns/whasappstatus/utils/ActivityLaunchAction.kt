package com.ns.whasappstatus.utils

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class ActivityLaunchAction(
    private val context: Context?,
    private val intent: Intent
) : InterstitialAdListener {
    override fun onInterstitialLoaded() {

    }

    /**
     * The launch waits until the interstitial is closed; context must be an AppCompatActivity, or
     * the cast throws.
     */
    override fun onInterstitialClosed() {

        CommonUtils.launchActivity(context as AppCompatActivity, intent, -1, false)
    }

    override fun onInterstitialFailedToLoad(errorCode: Int) {

    }
}
