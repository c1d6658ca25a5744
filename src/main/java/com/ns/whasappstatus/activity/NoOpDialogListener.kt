/*
 * A single shared dialog button listener whose click does nothing.
 */
package com.ns.whasappstatus.activity

import android.content.DialogInterface

internal object NoOpDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
