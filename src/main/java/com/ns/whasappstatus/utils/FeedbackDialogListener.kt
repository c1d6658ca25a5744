/*
 * Handles a feedback dialog click, with the behaviour fixed at construction by option.
 */
package com.ns.whasappstatus.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

class FeedbackDialogListener(private val option: Int, private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (option) {
            // Option 1 shows a follow-up dialog, passing 3, and marks the prompt as shown.
            1 -> {
                CommonUtils.showConfirmDialog(context, "Can you spent just few minutes to help developers to improve the app by sending feedback ?", "Yes", "No", 3)
                PreferenceHelper.putBoolean("RateAppShown", true)
            }

            // Options 2 and 3 close the activity; any other option does nothing.
            2 -> (context as Activity).finish()

            3 -> (context as Activity).finish()
        }
    }
}
