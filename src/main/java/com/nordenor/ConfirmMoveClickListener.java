package com.nordenor;

import android.content.DialogInterface;

import i.x.b.h_2;

/**
 * Yes handler for the app-specific directory warning.
 */
final class ConfirmMoveClickListener implements DialogInterface.OnClickListener {
    final ConfirmClickListener listener;
    final h_2 selectedRef;
    final boolean switching;

    ConfirmMoveClickListener(ConfirmClickListener confirmClickListener, h_2 selectedRef, boolean switching) {
        this.listener = confirmClickListener;
        this.selectedRef = selectedRef;
        this.switching = switching;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The current path is read from the shared holder when the button is clicked, not when the
        // listener was created.
        FileChooserActivity.access$switchStorage(this.listener.activity, (String) this.listener.currentPathRef.b, (String) this.selectedRef.b, this.switching);
    }
}
