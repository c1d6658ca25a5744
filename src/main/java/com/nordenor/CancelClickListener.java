package com.nordenor;

import android.content.DialogInterface;

/**
 * Stateless no-op for No; the dialog is dismissed and nothing is moved.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
