/*
 * Extensions that place the cursor and hide or show the soft keyboard for an EditText, through the
 * input method manager of the application context.
 */
package com.welnoto.ischool.extension

import android.text.Selection
import android.widget.EditText
import com.welnoto.ischool.App
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.uiThread

/**
 * The default index is the text length, which puts the cursor after the last character.
 */
fun EditText.updateCursorLocation(index: Int = text.length) {
    Selection.setSelection(this.text, index)
}

fun EditText.hideSKB() {
    App.getAppContext()?.inputMethodManager?.hideSoftInputFromWindow(this@hideSKB.windowToken, 0)
}

fun EditText.showSKB() {
    this.isFocusable = true
    this.isFocusableInTouchMode = true
    this.requestFocus()

    // The focus request runs first and the keyboard is shown 100 ms later on the UI thread; both
    // keyboard calls do nothing when App.getAppContext() is null.
    doAsync {
        // 等待100ms后在主线程弹出软键盘
        Thread.sleep(100)
        uiThread {
            App.getAppContext()?.inputMethodManager?.showSoftInput(this@showSKB, 0)
        }
    }
}
