/*
 * Handles a dialog button press by launching the intent, falling back to opening Instagram when no
 * activity can handle it, and then saving the checkbox choice.
 */
package com.ns.whasappstatus.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity

class CaptionCopiedClickListener(
    private val context: Context,
    private val intent: Intent,
    private val checkBox: CheckBox
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            // Context must be an AppCompatActivity; the cast failure is not caught.
            CommonUtils.launchActivity(context as AppCompatActivity, intent, -1, false)
        } catch (e: ActivityNotFoundException) {
            CommonUtils.openInstagram(context)
        }
        // Unchecking never clears a flag that is already set.
        if (checkBox.isChecked) {
            PreferenceHelper.putBoolean("InstaPostCaptionCopiedShown", true)
        }
    }
}
