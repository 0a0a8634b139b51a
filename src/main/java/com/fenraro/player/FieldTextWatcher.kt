/*
 * Turns each finished edit into one callback with the field's whole text; the before and during
 * hooks do nothing.
 */
package com.fenraro.player

import android.text.Editable
import android.text.TextWatcher

class FieldTextWatcher(private val onChange: (String) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable reaches the callback as an empty string.
        onChange((s ?: "").toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
