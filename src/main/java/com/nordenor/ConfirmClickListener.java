package com.nordenor;

import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ns.whasappstatus.utils.PreferenceHelper;

import i.a0.e_2;
import i.x.b.d_2;
import i.x.b.h_2;

import java.io.File;

final class ConfirmClickListener implements View.OnClickListener {
    final FileChooserActivity activity;
    final h_2 currentPathRef;

    ConfirmClickListener(FileChooserActivity fileChooserActivity, h_2 currentPathRef) {
        this.activity = fileChooserActivity;
        this.currentPathRef = currentPathRef;
    }

    @Override
    public final void onClick(View view) {
        h_2 selectedRef = new h_2<>();
        selectedRef.b = "";
        CustomRecyclerView fileList = FileChooserActivity.access$getFileList$p(this.activity);
        if (fileList != null) {
            String absolutePath = fileList.getSelected().getAbsolutePath();
            d_2.a(absolutePath, "crvFileList!!.selected.absolutePath");
            selectedRef.b = absolutePath;
            // The current path is read again on each click, because a finished move may have
            // changed it since onCreate.
            this.currentPathRef.b = PreferenceHelper.Companion.getString("current_storage_path", "");
            // If the selection is already the current location, there is nothing to move, so the
            // screen just closes.
            if (d_2.a(selectedRef.b, this.currentPathRef.b)) {
                this.activity.finish();
                return;
            }
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            d_2.a(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
            String internalPath = externalStorageDirectory.getAbsolutePath();
            String currentPath = (String) this.currentPathRef.b;
            d_2.a(internalPath, "internalPath");
            // True when exactly one of the two paths lies on internal storage
            boolean switching = true;
            if (!e_2.a((CharSequence) currentPath, (CharSequence) internalPath, true) || e_2.a((CharSequence) selectedRef.b, (CharSequence) internalPath, true)) {
                if (e_2.a((CharSequence) this.currentPathRef.b, (CharSequence) internalPath, true) || !e_2.a((CharSequence) selectedRef.b, (CharSequence) internalPath, true)) {
                    switching = false;
                }
            }
            // A selection matching the package name gets an extra warning first. Yes continues
            // through ConfirmMoveClickListener, which may then show the switching warning as a
            // second dialog.
            if (e_2.a((CharSequence) selectedRef.b, (CharSequence) this.activity.getPackageName(), true)) {
                AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
                d_2.a(dialog, "AlertDialog.Builder(this).create()");
                dialog.setTitle("Warning");
                dialog.setMessage("You have selected app specific directory to save statuses, that will get deleted when you uninstall the app. If you want, you can but before uninstall, don't forget to take backup.\n\nAre you sure you want to continue ?");
                dialog.setButton(-1, "Yes", new ConfirmMoveClickListener(this, selectedRef, switching));
                dialog.setButton(-2, "No", CancelClickListener.INSTANCE);
                dialog.show();
                return;
            }
            // No extra warning is needed here, so this goes straight to the move flow, which may
            // still ask about switching.
            FileChooserActivity.access$switchStorage(this.activity, (String) this.currentPathRef.b, (String) selectedRef.b, switching);
        } else {
            d_2.a();
            throw null;
        }
    }
}
