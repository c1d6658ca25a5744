/*
 * Starts an activity only once the interstitial ad is closed; the load and failure callbacks do
 * nothing, so if the ad never closes, nothing is launched.
 */
package com.ns.whasappstatus.utils

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class ActivityStarter(
    private val requestCode: Int,
    private val activity: AppCompatActivity,
    private val intent: Intent
) : InterstitialAdListener {
    override fun onInterstitialLoaded() {

    }

    /**
     * The launch is deferred until the interstitial is closed.
     */
    override fun onInterstitialClosed() {
        // A requestCode of -1 means no result is expected.
        if (requestCode != -1) {
            activity.startActivityForResult(
                intent, requestCode
            )
        } else {
            activity.startActivity(intent)
        }
    }

    override fun onInterstitialFailedToLoad(errorCode: Int) {

    }
}
