// Stand-in for Baidu face liveness's Base64Utils (not served): decodes with Android's Base64, the
// flags being android.util.Base64's.
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
