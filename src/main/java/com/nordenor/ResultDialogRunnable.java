package com.nordenor;

import androidx.appcompat.app.AlertDialog;

import i.x.b.d_2;
import i.x.b.h_2;

/**
 * Shows the outcome of a move once it is back on the UI thread.
 */
final class ResultDialogRunnable implements Runnable {
    final boolean failed;
    final h_2 messageRef;
    final MoveMediaTask task;

    ResultDialogRunnable(MoveMediaTask moveMediaTask, boolean failed, h_2 messageRef) {
        this.task = moveMediaTask;
        this.failed = failed;
        this.messageRef = messageRef;
    }

    @Override
    public final void run() {
        // The loading indicator from startMoveTask is closed first, so it never sits on top of the
        // result dialog.
        this.task.activity.dismissLoading();
        String title = !this.failed ? "Success" : "Fail";
        AlertDialog dialog = new AlertDialog.Builder(this.task.activity).create();
        d_2.a(dialog, "AlertDialog.Builder(this).create()");
        dialog.setTitle(title);
        dialog.setMessage((String) this.messageRef.b);
        // The dialog cannot be cancelled, so OK is the only way out. On success OK is also what
        // returns the user to MainActivity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(-1, "OK", new ReturnToMainClickListener(this));
        dialog.show();
    }
}
