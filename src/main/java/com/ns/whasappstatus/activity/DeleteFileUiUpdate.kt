/*
 * Runs on the UI thread after a successful delete. It updates the first pager page at the deleted
 * item's position and always dismisses the loading view.
 */
package com.ns.whasappstatus.activity

import com.ns.dailystatus.ui.StatusFragment

internal class DeleteFileUiUpdate(private val action: DeleteFileAction) : Runnable {
    override fun run() {
        val viewStatusFragment = action.parent.activity.whatsAppPagerAdapter.getItem(0)
        if (viewStatusFragment != null && viewStatusFragment.isAdded && !viewStatusFragment.isRemoving) {
            (viewStatusFragment as StatusFragment).updateStatusAt(action.parent.model,
                action.parent.position)

        }
        action.parent.activity.dismissLoading()
    }

}
