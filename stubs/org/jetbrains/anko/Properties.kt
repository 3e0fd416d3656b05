// Stand-in for Anko (org.jetbrains.anko), which no registry serves; it does only what this app
// calls.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView

/** The view's background as a plain colour. */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

/** The text view's text colour. */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
