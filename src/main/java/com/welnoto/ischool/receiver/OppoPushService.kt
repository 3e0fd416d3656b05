/*
 * Receives Heytap data messages and only logs their content after the base class has processed
 * them, without opening or storing anything.
 */
package com.welnoto.ischool.receiver

import android.content.Context
import android.util.Log

import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

class OppoPushService : DataMessageCallbackService() {

    override fun processMessage(context: Context?, dataMessage: DataMessage?) {
        super.processMessage(context, dataMessage)
        Log.i("OppoPushService", "command message : " + dataMessage?.content)
    }
}
