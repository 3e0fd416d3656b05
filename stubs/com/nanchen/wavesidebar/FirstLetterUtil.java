// Stand-in for the WaveSideBar library (com.nanchen.wavesidebar), which no registry serves; it
// does only what this app calls.
package com.nanchen.wavesidebar;

import java.nio.charset.Charset;

/**
 * The initial of a name, for sorting by pinyin: a Latin letter as itself, a common Chinese
 * character by its pinyin initial, found from its GB2312 code (the first 3755 characters of GB2312
 * are ordered by pinyin, each initial taking one run of codes).
 */
public class FirstLetterUtil {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /** The first code (section * 100 + position) of each initial's run, and the end of the last. */
    private static final int[] RUN_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    /** The upper-case initial of the name's first character, or "#" when it has none. */
    public static String getFirstLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char c = name.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        byte[] gb = String.valueOf(c).getBytes(GB2312);
        if (gb.length == 2) {
            int code = ((gb[0] & 0xff) - 0xa0) * 100 + ((gb[1] & 0xff) - 0xa0);
            for (int i = 0; i < INITIALS.length; i++) {
                if (code >= RUN_STARTS[i] && code < RUN_STARTS[i + 1]) {
                    return String.valueOf(INITIALS[i]);
                }
            }
        }
        return "#";
    }
}
