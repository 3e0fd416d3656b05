/*
 * String helpers: a null-or-empty test, a lowercase hex MD5 of the UTF-8 bytes, and the text
 * before the last occurrence of a character.
 */
package com.welnoto.ischool.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具。
 */
public class StringHelper {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制；null 或失败返回 null。
     */
    public static String getMD5String(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Fixing UTF-8 makes the same text hash the same on every device; the 16-byte digest
            // becomes 32 hex chars.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns a signed byte such as -1 into 255 ("ff"), and %02x pads, e.g. 10
                // becomes "0a", so each byte gives exactly two chars.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 最后一个 c 左边的部分，如 ("/a/b/c", '/') 得 "/a/b"；没有 c 时返回 ""，s 为 null 时返回 null。
     */
    public static String getLeftStringByLastChar(String s, char c) {
        if (s == null) {
            return null;
        }
        int index = s.lastIndexOf(c);
        // A match at index 0 also gives "", e.g. ("/a", '/').
        return index < 0 ? "" : s.substring(0, index);
    }
}
