/*
 * Body run on the background thread started by FileChooserActivity.startMoveTask. invoke calls
 * runMoveTask, which moves the media via CommonUtils. On success it saves the old and new paths to
 * preferences, and on failure it logs an event. Either way it posts a ResultDialogRunnable to the
 * UI thread with the outcome and message.
 */
package com.nordenor;

import com.ns.analytics.events.EventLogger;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.PreferenceHelper;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Moves the saved media to the new location on a background thread and
 * shows the result on the UI thread.
 */
final class MoveMediaTask extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
    final FileChooserActivity activity;
    final String newPath;
    final String oldPath;
    final boolean switching;

    /**
     * The message lives in a Ref so the UI-thread runnable can read it after this method returns.
     */
    public final void runMoveTask() {
        Ref.ObjectRef messageRef = new Ref.ObjectRef<>();
        messageRef.element = "";
        // A true result from moveSourceFolder is treated as failure.
        boolean failed = CommonUtils.Companion.moveSourceFolder(activity, oldPath, newPath, switching);
        if (failed) {
            messageRef.element = "Failed to move media files, please report to us via feedback email.\n\nIf problem persists, you can choose Android>data>" + activity.getPackageName() + ">files but make sure that this directory will be deleted when you uninstall the app. So don't forget to take the backup before uninstalling the app.";
            EventLogger.instance.logMediaMoveFailure(activity);
        } else {
            messageRef.element = "All media has been moved to new location.";
            // Only after a successful move does current_storage_path change, so the next
            // ConfirmClickListener click compares against the new folder. A failure leaves both
            // keys as they were.
            PreferenceHelper.Companion.putString("last_storage_path", oldPath);
            PreferenceHelper.Companion.putString("current_storage_path", newPath);
        }
        // Dialogs must be built on the UI thread, and this method runs on the worker thread.
        activity.runOnUiThread(new ResultDialogRunnable(this, failed, messageRef));
    }

    MoveMediaTask(FileChooserActivity fileChooserActivity, String oldPath, String newPath, boolean switching) {
        // Arity 0, matching Function0.
        super(0);
        this.activity = fileChooserActivity;
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.switching = switching;
    }

    @Override
    public Unit invoke() {
        runMoveTask();
        return Unit.INSTANCE;
    }
}
