/*
 * Back-key handler for dialogs: a back press dismisses the dialog and is reported as handled,
 * while any other key returns false for default handling.
 */
package com.ns.dailystatus.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import org.jetbrains.annotations.NotNull;

public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    DialogBackKeyListener() {
    }

    @Override
    public boolean onKey(@NotNull DialogInterface dialog, int keyCode, @NotNull KeyEvent event) {
        // back key closes the dialog
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }

        return false;
    }
}
