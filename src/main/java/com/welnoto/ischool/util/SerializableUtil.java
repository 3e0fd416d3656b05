/*
 * Converts Serializable objects to Base64 text through Java object streams and back again, so
 * objects can be stored as strings. The two methods are inverses when the same classes are
 * available at read time. Failures are printed, and the method returns null instead of throwing.
 */
package com.welnoto.ischool.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化帮助类
 */
public class SerializableUtil {
    /**
     * 对象转字符串
     */
    public static String objectToString(Object user) {
        // A null input gives a null result, the same as a failed write.
        if (user == null) return null;
        String userBase64 = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(user);
            byte[] data = bos.toByteArray();
            // Base64.DEFAULT adds line breaks, and decoding below uses the same flag, so the text
            // round-trips.
            userBase64 = Base64.encodeToString(data, Base64.DEFAULT);
        } catch(Exception e) {
            // A failure such as a non-serializable field leaves the result null.
            e.printStackTrace();
        } finally {
            // The object stream wraps the byte stream, so it is handed to close first.
            CoderHelper.close(oos);
            CoderHelper.close(bos);
        }
        return userBase64;
    }

    /**
     * 字符串转对象
     */
    public static Object stringToObject(String userStr) {
        // Null or empty text returns null without decoding.
        if (TextUtils.isEmpty(userStr)) return null;
        Object user = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            byte[] data = Base64.decode(userStr, Base64.DEFAULT);
            bis = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bis);
            // Malformed Base64 or a class that cannot be found ends in the catch, and the method
            // returns null; callers must cast the result.
            user = ois.readObject();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            CoderHelper.close(ois);
            CoderHelper.close(bis);
        }
        return user;
    }
}
