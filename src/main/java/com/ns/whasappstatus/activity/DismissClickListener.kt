/*
 * Click listener for dialog buttons; its body runs no statements.
 */
package com.ns.whasappstatus.activity

import android.content.DialogInterface

internal val DismissClickListener = DialogInterface.OnClickListener { dialog, _ ->
}
