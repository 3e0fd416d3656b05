// Stand-in for Anko (org.jetbrains.anko), which no registry serves; it does only what this app
// calls.
package org.jetbrains.anko

import java.lang.ref.WeakReference

/** What a doAsync task runs in: a weak reference to the object it was started on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)
