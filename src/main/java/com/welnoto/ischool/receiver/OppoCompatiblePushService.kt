/*
 * Receives OPPO-compatible data messages, logging their content after the base handling, and
 * provides a static hook that uploads the Heytap register ID as the push token.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log

import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService
import com.welnoto.ischool.api.AppService

import kotlin.jvm.JvmStatic

class OppoCompatiblePushService : CompatibleDataMessageCallbackService() {
    override fun processMessage(context: Context?, dataMessage: DataMessage?) {
        super.processMessage(context, dataMessage)
        Log.i(TAG, "command message : " + dataMessage?.content)
    }

    companion object {

        const val TAG = "OppoPushService"

        @JvmStatic
        fun setToken() {
            // The token is sent only while a user is logged in; otherwise the call does nothing.
            if (AppService.getInstance().isLogined) {
                AppService.getInstance().setPushToken(HeytapPushManager.getRegisterID(), null)
            }
        }
    }
}
