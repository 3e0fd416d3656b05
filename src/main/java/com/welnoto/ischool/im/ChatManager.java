/*
 * Keeps a process-wide set of the chat identifiers that are currently registered to receive
 * messages, keyed by each string's hashCode. Register, unregister and the query all lock the same
 * map, and null or empty identifiers are ignored.
 */
package com.welnoto.ischool.im;

import android.text.TextUtils;
import android.util.SparseIntArray;

public class ChatManager {
    // 当前要接收消息的聊天界面
    static SparseIntArray mChatList = new SparseIntArray();

    public static void registerChat(String chat) {

        if (!TextUtils.isEmpty(chat)) {
            synchronized (mChatList) {
                // The stored value is always 0; only the presence of the key matters.
                mChatList.put(getKeyByString(chat),0);
            }
        }
    }

    public static void unregisterChat(String chat) {

        if (!TextUtils.isEmpty(chat)) {
            synchronized (mChatList) {
                mChatList.delete(getKeyByString(chat));
            }
        }
    }

    public static boolean isRegisterChat(String chat) {
        if (TextUtils.isEmpty(chat))
            return false;

        synchronized (mChatList) {
            // A missing key returns the default -1, so any stored entry reads as registered.
            return -1 != mChatList.get(getKeyByString(chat), -1);
        }
    }

    private static int getKeyByString(String chat){
        // Every caller checks for null or empty first, so this throw is not reached from them.
        if (TextUtils.isEmpty(chat)) {
            throw new IllegalArgumentException(chat);
        }
        return chat.hashCode();
    }
}
