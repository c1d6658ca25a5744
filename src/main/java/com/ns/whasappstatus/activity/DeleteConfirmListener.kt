package com.ns.whasappstatus.activity

import android.content.DialogInterface
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel
import kotlin.concurrent.thread

/**
 * Confirms a delete. position is kept so that DeleteFileUiUpdate can refresh that row after the
 * file is removed.
 */
internal class DeleteConfirmListener(val activity: MainActivity, val model: WhatsAppStatusModel, val position: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val statusSavePath = model.filePath
        activity.showLoading("Deleting file. Please wait...")
        // File I/O runs off the UI thread. The loading view is dismissed in DeleteFileUiUpdate, or at
        // once by DeleteFileAction when the delete fails.
        thread(start = true, block = DeleteFileAction(this, statusSavePath))
    }
}
