/*
 * Clears the error shown on a TextInputLayout once its EditText holds text again; only
 * onTextChanged does any work, and the other two TextWatcher callbacks are empty.
 */
package com.ns.whasappstatus.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

class ClearErrorTextWatcher(private val editText: EditText,
                            private val layout: TextInputLayout) : TextWatcher {

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // A field that has just been emptied keeps any error it already shows.
        if (editText.text != null && editText.text.length > 0) {
            layout.error = null
        }
    }
}
