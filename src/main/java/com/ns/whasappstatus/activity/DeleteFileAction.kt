/*
 * Runs on a background thread started by DeleteConfirmListener. It deletes the status file and
 * then hands the UI update back to the main thread.
 */
package com.ns.whasappstatus.activity

import com.ns.whasappstatus.utils.CommonUtils
import java.io.File

internal class DeleteFileAction(val parent: DeleteConfirmListener,
                                private val filePath: String) : Function0<Unit> {

    override fun invoke() {
        deleteFile()
    }

    private fun deleteFile() {
        val myFile = File(filePath)
        // On failure only the loading view is dismissed, and the list is left unchanged.
        if (myFile.delete()) {
            CommonUtils.updateGalleryVisibility(filePath, parent.activity)
            parent.activity.runOnUiThread(DeleteFileUiUpdate(this))
        } else {
            parent.activity.runOnUiThread { parent.activity.dismissLoading() }
        }

    }

}
