/*
 * OK handler of the move result dialog. After a success it clears the task and opens MainActivity.
 * After a failure the dialog just closes and the user stays on the chooser to pick another folder.
 */
package com.nordenor;

import android.content.DialogInterface;

final class ReturnToMainClickListener implements DialogInterface.OnClickListener {
    final ResultDialogRunnable runnable;

    ReturnToMainClickListener(ResultDialogRunnable resultDialogRunnable) {
        this.runnable = resultDialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // On failure nothing else happens beyond the dialog closing.
        if (!this.runnable.failed) {
            FileChooserActivity.access$returnToMain(this.runnable.task.activity);
        }
    }
}
