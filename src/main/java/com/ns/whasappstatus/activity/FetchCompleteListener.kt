/*
 * Completion handler for the remote config fetch started by ConfigActivity. On success it logs the
 * fetch result and the current ad settings read through CommonUtils; a failed task produces no
 * output.
 */
package com.ns.whasappstatus.activity

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.ns.whasappstatus.utils.CommonUtils

internal val FetchCompleteListener = OnCompleteListener<Boolean> { task ->

    val TAG = "TAG"
    // Values are read and logged only when the task is successful.
    if (task.isSuccessful) {
        if (task.result != null) {
            Log.d(TAG, "======fetched=====" + task.result!!)
        }
        // These reads happen only after fetchAndActivate has finished, so they log the state at
        // that moment.
        val adFrequency = CommonUtils.getAdFrequency()
        val shouldShowAfterFileShare = CommonUtils.shouldShowAfterFileShare()
        val shouldShowInScreenChange = CommonUtils.shouldShowInScreenChange()
        val shouldShowInSplashScreen = CommonUtils.shouldShowInSplashScreen()
        val shouldShowOnAppExit = CommonUtils.shouldShowOnAppExit()

        Log.d(TAG, "======adFrequency=====$adFrequency")
        Log.d(TAG, "======shouldShowAfterFileShare=====$shouldShowAfterFileShare")
        Log.d(TAG, "======shouldShowInScreenChange=====$shouldShowInScreenChange")
        Log.d(TAG, "======shouldShowInSplashScreen=====$shouldShowInSplashScreen")
        Log.d(TAG, "======shouldShowOnAppExit=====$shouldShowOnAppExit")
    }
}
