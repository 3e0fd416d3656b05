/*
 * Login helpers: the UTF-8 Base64 text of a password, and a weak-password rule whose checks run in
 * order of length, username and character kinds.
 */
package com.welnoto.ischool.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 登录用的字符串工具：密码 Base64 编码、弱密码判断。
 */
public class StringUtils {
    private static final int MIN_PWD_LENGTH = 8;

    /** UTF-8 字节的 Base64（不换行） */
    public static String encryptionBase64(String s) {
        if (s == null) {
            return null;
        }
        // NO_WRAP keeps long input on a single line with no line breaks.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 弱密码：少于 8 位、包含用户名或是用户名（手机号）的尾号、只有一类字符（数字、字母或其他符号）。
     */
    public static boolean isWeakPwd(String username, String password) {
        if (password == null || password.length() < MIN_PWD_LENGTH) {
            return true;
        }
        // An empty username is skipped, since every password contains "". With username
        // 13812345678, the password "abc13812345678" contains it and "12345678" is its tail, so
        // both are weak.
        if (username != null && !username.isEmpty()
                && (password.contains(username) || username.endsWith(password))) {
            return true;
        }
        boolean digit = false, letter = false, other = false;
        for (int i = 0; i < password.length(); i++) {
            char ch = password.charAt(i);
            // Only ASCII digits and letters are classed; Chinese characters, spaces and
            // punctuation all count as "other".
            if (ch >= '0' && ch <= '9') {
                digit = true;
            } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        // "password" has one kind and is weak; "pass1234" has two and passes.
        return kinds < 2;
    }
}
