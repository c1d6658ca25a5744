/*
 * Handles a rate-app dialog click, with the behaviour fixed at construction by option.
 */
package com.ns.whasappstatus.utils

import android.content.Context
import android.content.DialogInterface

class RateAppDialogListener(private val option: Int, private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (option) {
            // Option 1 shows a follow-up dialog, passing 2, and marks the prompt as shown.
            1 -> {
                CommonUtils.showConfirmDialog(context, "Can you spent just a minute to rate the app and help others to find best app ?", "Yes", "No", 2)
                PreferenceHelper.putBoolean("RateAppShown", true)
            }

            // Options 2 and 4 open the store listing, and 3 sends feedback; other values do
            // nothing.
            2, 4 -> CommonUtils.openAppOnPlayStore(context)

            3 -> CommonUtils.sendFeedback(context)
        }
    }
}
