/*
 * Runs on the UI thread after a move. It dismisses the loading indicator shown by startMoveTask
 * and shows a result dialog titled Success or Fail with the task's message. The dialog's only
 * button is handled by ReturnToMainClickListener.
 */
package com.nordenor;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final class ResultDialogRunnable implements Runnable {
    final boolean failed;
    final Ref.ObjectRef messageRef;
    final MoveMediaTask task;

    ResultDialogRunnable(MoveMediaTask moveMediaTask, boolean failed, Ref.ObjectRef messageRef) {
        this.task = moveMediaTask;
        this.failed = failed;
        this.messageRef = messageRef;
    }

    @Override
    public final void run() {
        this.task.activity.dismissLoading();
        // A false failed flag means success.
        String title = !this.failed ? "Success" : "Fail";
        AlertDialog dialog = new AlertDialog.Builder(this.task.activity).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "AlertDialog.Builder(this).create()");
        dialog.setTitle(title);
        dialog.setMessage((String) this.messageRef.element);
        // Back and outside touches are disabled, so OK is the only way out and its listener always
        // runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ReturnToMainClickListener(this));
        dialog.show();
    }
}
