/*
 * Click handler for the chooser's OK button. It reads the folder selected in the list and the
 * stored storage path, and closes the screen if they are equal. Otherwise it works out whether the
 * move crosses internal storage. If the chosen path contains the app's package name, a warning
 * dialog comes first. Then it calls FileChooserActivity.access$switchStorage with the old path,
 * the new path and that flag.
 */
package com.nordenor;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ns.whasappstatus.utils.PreferenceHelper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.File;

final class ConfirmClickListener implements View.OnClickListener {
    /**
     * Owning screen, also read by ConfirmMoveClickListener when the warning dialog is confirmed.
     */
    final FileChooserActivity activity;
    /**
     * Holder shared with onCreate and with ConfirmMoveClickListener; each click overwrites its
     * element, so the dialog's listener sees the path read on that click.
     */
    final Ref.ObjectRef currentPathRef;

    ConfirmClickListener(FileChooserActivity fileChooserActivity, Ref.ObjectRef currentPathRef) {
        this.activity = fileChooserActivity;
        this.currentPathRef = currentPathRef;
    }

    @Override
    public final void onClick(View view) {
        // Kept in a Ref so the dialog listener created below can read the selection after this
        // method returns.
        Ref.ObjectRef selectedRef = new Ref.ObjectRef<>();
        selectedRef.element = "";
        CustomRecyclerView fileList = FileChooserActivity.access$getFileList$p(this.activity);
        if (fileList != null) {
            String absolutePath = fileList.getSelected().getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(absolutePath, "crvFileList!!.selected.absolutePath");
            selectedRef.element = absolutePath;
            // Re-reads the preference on every click rather than trusting the value captured in
            // onCreate, so an earlier completed move is taken into account.
            this.currentPathRef.element = PreferenceHelper.Companion.getString("current_storage_path", "");
            if (Intrinsics.areEqual(selectedRef.element, this.currentPathRef.element)) {
                this.activity.finish();
                return;
            }
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            Intrinsics.checkNotNullExpressionValue(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
            String internalPath = externalStorageDirectory.getAbsolutePath();
            String currentPath = (String) this.currentPathRef.element;
            Intrinsics.checkNotNullExpressionValue(internalPath, "internalPath");
            // True when exactly one of the two paths lies on internal storage
            boolean switching = true;
            // All contains checks ignore case. Example: current "/storage/emulated/0/Status",
            // selected "/storage/ABCD-1234/Status", internal "/storage/emulated/0": the current
            // path contains it and the selection does not, the outer test is false, and switching
            // stays true.
            if (!StringsKt.contains(currentPath, internalPath, true) || StringsKt.contains((CharSequence) selectedRef.element, internalPath, true)) {
                if (StringsKt.contains((CharSequence) this.currentPathRef.element, internalPath, true) || !StringsKt.contains((CharSequence) selectedRef.element, internalPath, true)) {
                    switching = false;
                }
            }
            // Any selection whose path contains the package name, ignoring case, gets this extra
            // confirmation; No closes the dialog and nothing moves.
            if (StringsKt.contains((CharSequence) selectedRef.element, this.activity.getPackageName(), true)) {
                AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
                Intrinsics.checkNotNullExpressionValue(dialog, "AlertDialog.Builder(this).create()");
                dialog.setTitle("Warning");
                dialog.setMessage("You have selected app specific directory to save statuses, that will get deleted when you uninstall the app. If you want, you can but before uninstall, don't forget to take backup.\n\nAre you sure you want to continue ?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new ConfirmMoveClickListener(this, selectedRef, switching));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", DismissClickListener.INSTANCE);
                dialog.show();
                return;
            }
            FileChooserActivity.access$switchStorage(this.activity, (String) this.currentPathRef.element, (String) selectedRef.element, switching);
        } else {
            // Reached only when the activity has no list view; it throws a NullPointerException.
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
