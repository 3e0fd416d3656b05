// Stand-in for Anko (org.jetbrains.anko), which no registry serves; it does only what this app
// calls.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.TextView

/** Sets a click listener that runs handler with the clicked view. */
fun View.onClick(handler: (v: View?) -> Unit) {
    // Calls handler directly; Anko launches it as a coroutine.
    setOnClickListener { v -> handler(v) }
}

/** Adds a text watcher set up by init, e.g. textChangedListener { afterTextChanged { ... } }. */
fun TextView.textChangedListener(init: __TextWatcher.() -> Unit) {
    addTextChangedListener(__TextWatcher().apply(init))
}
