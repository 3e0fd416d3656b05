package com.welnoto.ischool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地配置值的加解密（AES/CBC/PKCS5Padding）。
 * 密钥为本次安装首次使用时随机生成的 128 位密钥，保存在应用私有的 SharedPreferences 中；
 * 密文为 Base64(16 字节随机 IV + 密文)。
 */
public class Encryption {
    private static final String PREFS_NAME = "encryption";
    private static final String PREFS_KEY = "key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * There is one instance per process, and the key is read from prefs only once.
     */
    private static Encryption mInstance;

    private final SecretKeySpec mKey;
    private final SecureRandom mRandom = new SecureRandom();

    private Encryption(byte[] key) {
        mKey = new SecretKeySpec(key, "AES");
    }

    public static synchronized Encryption getInstance(Context context) {
        if (mInstance == null) {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String stored = prefs.getString(PREFS_KEY, null);
            byte[] key;
            // First use creates a new 128-bit key. If these prefs are ever cleared, a new key is
            // made and older values decrypt to null.
            if (stored == null) {
                key = new byte[16];
                new SecureRandom().nextBytes(key);
                // commit: the key must be on disk before any value encrypted with it is saved
                prefs.edit().putString(PREFS_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
            } else {
                key = Base64.decode(stored, Base64.NO_WRAP);
            }
            mInstance = new Encryption(key);
        }
        return mInstance;
    }

    /**
     * 加密；null 返回 null，失败返回 null。
     */
    public String encryptOrNull(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on every call means the same text encrypts differently each time.
            mRandom.nextBytes(iv);
            // A new Cipher is made per call rather than shared, since Cipher objects hold state.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the ciphertext; decryptOrNull splits the two at
            // IV_LENGTH.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密；null 或空串原样返回（未保存过的值），不是本密钥加密的内容返回 null。
     */
    public String decryptOrNull(String encrypted) {
        // Empty stays empty, which tells a never-saved value apart from an unreadable one.
        if (encrypted == null || encrypted.isEmpty()) {
            return encrypted;
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            // Padding makes the ciphertext at least one 16-byte block. For example, "abc" gives 16
            // + 16 = 32 bytes, which is 44 Base64 characters. So 16 bytes or fewer cannot be
            // valid.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key and bad padding all end here and give null.
            return null;
        }
    }
}
