package com.ns.whasappstatus.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Closes the given dialog on click and ignores which view was clicked.
 */
internal class DialogDismissListener2(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
