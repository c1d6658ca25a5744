/*
 * A dialog click listener that does nothing, kept as one shared instance for buttons that should
 * only close the dialog.
 */
package com.ns.whasappstatus.activity;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    NoOpClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
