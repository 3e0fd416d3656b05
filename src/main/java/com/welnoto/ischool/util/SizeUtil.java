/*
 * Turns a byte count into short text with two decimals in the largest fitting unit up to TB.
 */
package com.welnoto.ischool.util;

import java.util.Locale;

/**
 * 文件大小的显示文字。
 */
public class SizeUtil {

    /**
     * 字节数转为 B/KB/MB/GB 文字，如 1536 → "1.50KB"。
     */
    public static String getNetFileSizeDescription(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Each pass divides by 1024 and moves one unit up, e.g. 3221225472 bytes gives 3145728 KB,
        // then 3072 MB, then 3 GB, so "3.00GB". TB is the cap, so larger values stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The device locale chooses the decimal separator, so some locales show "1,50KB".
        return String.format(Locale.getDefault(), "%.2f%s", value, units[unit]);
    }
}
