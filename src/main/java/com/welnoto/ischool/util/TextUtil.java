/*
 * Validates text as an all-Chinese name or an 11-digit mainland mobile number.
 */
package com.welnoto.ischool.util;

import java.util.regex.Pattern;

/**
 * 文本校验：中文姓名、手机号。
 */
public class TextUtil {
    /**
     * Only characters in U+4E00–U+9FA5 match, so a name with a dot, a space or a Latin letter
     * fails.
     */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
    /**
     * A 1, then a digit 3–9, then nine more digits; a +86 prefix, spaces or dashes fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 非空且全部是汉字 */
    public static boolean isChinese(String s) {
        return s != null && CHINESE.matcher(s).matches();
    }

    /** 11 位大陆手机号 */
    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }
}
