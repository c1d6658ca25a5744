/*
 * Once the interstitial closes, launches the intent only when some activity can resolve it, so an
 * intent that nothing handles is skipped silently.
 */
package com.ns.whasappstatus.utils

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class ResolvedActivityLaunchAction(
    private val intent: Intent?,
    private val context: Context?
) : InterstitialAdListener {
    override fun onInterstitialLoaded() {

    }

    override fun onInterstitialClosed() {

        // A null intent or context throws here.
        if(intent!!.resolveActivity(context!!.packageManager) != null) {
            CommonUtils.launchActivity(context as AppCompatActivity, intent!!, -1, false)
        }
    }

    override fun onInterstitialFailedToLoad(errorCode: Int) {

    }
}
