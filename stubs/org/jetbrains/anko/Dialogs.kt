// Stand-in for Anko (org.jetbrains.anko), which no registry serves; it does only what this app
// calls.
package org.jetbrains.anko

import android.content.Context

/** An alert dialog built by init; call show() on the result. */
fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)
