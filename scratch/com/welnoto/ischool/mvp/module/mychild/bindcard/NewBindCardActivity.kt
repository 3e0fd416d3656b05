package com.welnoto.ischool.mvp.module.mychild.bindcard
import android.content.Context
class NewBindCardActivity : android.app.Activity() {
    companion object {
        fun start(context: Context, uid: String) {}
    }
}
