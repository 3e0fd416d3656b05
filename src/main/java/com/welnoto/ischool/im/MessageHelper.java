/*
 * Produces a short preview string for a chat or service message, falling back to a fixed unknown
 * label for anything it cannot summarise.
 */
package com.welnoto.ischool.im;

import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.ubb.Ubb;

import java.io.Serializable;

public class MessageHelper {

    public static String getImMessageText(Serializable serializable) {

        if (serializable instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) serializable;
            // contentType 0 is text, reduced by Ubb.toSummaryString; 1, 2 and 3 map to fixed
            // bracketed labels, and any other value maps to the unknown label.
            switch (message.contentType) {
                case 1:
                    return "[图片]";
                case 0:
                    return Ubb.toSummaryString(message.msg);
                case 3:
                    return "[视频]";
                case 2:
                    return "[语音]";
                default:
                    return "[未知]";
            }
        } else if (serializable instanceof ServiceChatMessage) {
            ServiceChatMessage message = (ServiceChatMessage) serializable;
            // A null or empty messageList yields an empty string; otherwise the result is the
            // first entry's summary.
            return message.messageList != null && message.messageList.size() > 0 ? message.messageList.get(0).summary : "";
        }
        // Null input or any other type also falls back to the unknown label.
        return "[未知]";
    }

}
