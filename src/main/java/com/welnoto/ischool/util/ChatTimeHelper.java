/*
 * Builds the date divider above a chat row. It clears timeLayout, then adds an inflated divider
 * when the message is the first in the list or falls on a different calendar date than the
 * previous one. Dates are compared as the values Convert.toDate returns for ts seconds scaled to
 * milliseconds. The label is the "yesterday" or "today" string, or a prefix followed by the date.
 */
package com.welnoto.ischool.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.im.model.ChatMessage;

import java.util.Date;
import java.util.List;

/**
 * 聊天时间提示
 */
public class ChatTimeHelper {
    /**
     * 与上一条消息不在同一天时，在timeLayout中显示日期提示
     *
     * @param datas      集合
     * @param position   当前position
     * @param timeLayout 时间提示layout
     */
    public static void getTimeBubble(List<ChatMessage> datas, LayoutInflater inflater,
                                     int position, LinearLayout timeLayout) {
        // Clearing first means repeated calls on the same layout never stack more than one
        // divider.
        timeLayout.removeAllViews();
        ChatMessage messageEntity = datas.get(position);
        ChatMessage previousMessageEntity = null;
        if (position > 0) {
            previousMessageEntity = datas.get(position - 1);
        }
        // The 1000L literal forces long arithmetic: ts 1,700,000,000 times 1000 is 1.7e12, far
        // beyond int range. A first row (position 0) always gets a divider.
        if (previousMessageEntity == null || !Convert.toDate
                (previousMessageEntity.ts * 1000L).equals(Convert.toDate(messageEntity.ts * 1000L))) {
            View line = inflater.inflate(ResourceHelper.getLayoutId(R.layout.view_chat_time), null);
            TextView timeTv = (TextView) line.findViewById(R.id.tv_time);
            Date todayDate = new Date();
            // Yesterday is derived from the current clock, so the label for the same message
            // changes as days pass.
            Date prevDayDate = Convert.getPrevDay(todayDate);
            if (Convert.toDate(prevDayDate.getTime()).equals(Convert.toDate(messageEntity.ts * 1000L))) {
                timeTv.setText(ResourceHelper.getString(R.string.chat_time_bubble_yesterday));
            } else if (Convert.toDate(todayDate.getTime()).equals(Convert.toDate(messageEntity.ts * 1000L))) {
                timeTv.setText(ResourceHelper.getString(R.string.chat_time_bubble_today));
            } else {
                timeTv.setText(ResourceHelper.getString(R.string.chat_time_bubble_text) + Convert.toDate(messageEntity.ts * 1000L));
            }
            // Both branches repeat the outer condition, so reaching here always adds the divider.
            if (previousMessageEntity == null) {
                timeLayout.addView(line);
            } else if (!Convert.toDate(previousMessageEntity.ts * 1000L).equals(Convert.toDate(messageEntity.ts * 1000L))) {
                timeLayout.addView(line);
            }
        }
    }
}
