/*
 * A dialog button listener that does nothing, used for the "No" buttons.
 */
package com.ns.dailystatus.ui

import android.content.DialogInterface

internal object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
