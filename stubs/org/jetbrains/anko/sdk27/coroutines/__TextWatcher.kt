// Stand-in for Anko (org.jetbrains.anko), which no registry serves; it does only what this app
// calls.
package org.jetbrains.anko.sdk27.coroutines

import android.text.Editable
import android.text.TextWatcher

/** TextWatcher whose afterTextChanged runs the lambda given to afterTextChanged { ... }. */
class __TextWatcher : TextWatcher {
    private var afterTextChanged: ((Editable?) -> Unit)? = null

    fun afterTextChanged(listener: (Editable?) -> Unit) {
        afterTextChanged = listener
    }

    /**
     * Empty here; Anko lets callers set both.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }
}
