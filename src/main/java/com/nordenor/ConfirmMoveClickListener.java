/*
 * Yes-button handler of the app-specific-folder warning in ConfirmClickListener; it continues the
 * same move the OK click started.
 */
package com.nordenor;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;

final class ConfirmMoveClickListener implements DialogInterface.OnClickListener {
    final ConfirmClickListener listener;
    final Ref.ObjectRef selectedRef;
    final boolean switching;

    ConfirmMoveClickListener(ConfirmClickListener confirmClickListener, Ref.ObjectRef selectedRef, boolean switching) {
        this.listener = confirmClickListener;
        this.selectedRef = selectedRef;
        this.switching = switching;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The current path is read from the shared Ref at dialog-click time, which holds the value
        // ConfirmClickListener stored on that click.
        FileChooserActivity.access$switchStorage(this.listener.activity, (String) this.listener.currentPathRef.element, (String) this.selectedRef.element, this.switching);
    }
}
