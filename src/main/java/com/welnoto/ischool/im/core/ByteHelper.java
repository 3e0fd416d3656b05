/*
 * Splits an int into its lowest length bytes, big-endian, for the header and id fields of the
 * packet models.
 */
package com.welnoto.ischool.im.core;

public class ByteHelper {

    public static byte[] toByteArray(int value, int length) {
        byte[] byteArray = new byte[length];
        int index = length - 1;

        for (int i = index; i >= 0; --i) {
            int offset = i * 8;
            // With value 0x0102 and length 2, i=1 puts 0x01 at index 0 and i=0 puts 0x02 at index
            // 1.
            byte v = (byte) ((value >>> offset) & 0xff);
            byteArray[index - i] = v;
        }

        return byteArray;
    }
}
