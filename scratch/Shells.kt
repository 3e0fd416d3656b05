// SCRATCH: local stand-ins of classes other issues write; never committed.
@file:Suppress("unused")
package com.welnoto.ischool.receiver

class VivoPushReceiver {
    companion object {
        @JvmStatic
        fun setToken() {}
    }
}

class OppoCompatiblePushService {
    companion object {
        @JvmStatic
        fun setToken() {}
    }
}
