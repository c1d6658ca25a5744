/*
 * Shared no-op listener for the No buttons of this package's dialogs. Clicking an AlertDialog
 * button already dismisses the dialog, so choosing No leaves everything unchanged.
 */
package com.nordenor;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
