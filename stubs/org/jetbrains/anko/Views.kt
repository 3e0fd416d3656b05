// Stand-in for Anko (org.jetbrains.anko), which no registry serves; it does only what this app
// calls.
package org.jetbrains.anko

import android.view.View

/** findViewById, typed. */
inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id) as T
