/*
 * Splits XMPP addresses of the form id@domain/resource into their numeric user id, bare address
 * and resource.
 */
package com.welnoto.ischool.util;

import android.text.TextUtils;

/**
 * XMPP账号地址格式帮助类
 */
public class JidHelper {

    /**
     * Example: "1234@host/phone" returns 1234. Empty input or a leading "@" returns -1, and a
     * non-numeric part before "@" makes Long.parseLong throw NumberFormatException.
     */
    public static long getUserIdByJid(String jid) {
        if (TextUtils.isEmpty(jid))
            return -1;
        int atIndex = jid.indexOf("@");
        if (atIndex <= 0)
            return -1;
        return Long.parseLong(jid.substring(0, atIndex));
    }

    /**
     * Cuts at the first "/", so "a@b/res" becomes "a@b"; input without "/", or with "/" first,
     * comes back unchanged.
     */
    public static String getJidWithoutResource(String jid) {
        if (TextUtils.isEmpty(jid))
            return jid;
        int index = jid.indexOf("/");
        if (index <= 0) {
            return jid;
        }
        return jid.substring(0, index);
    }

    public static String getJidResource(String jid) {
        if (TextUtils.isEmpty(jid))
            return null;
        int index = jid.indexOf("/");
        if (index <= 0) {
            return null;
        }
        // Everything after the first "/", so a trailing "/" yields an empty string rather than
        // null.
        return jid.substring(index + 1);
    }
}
