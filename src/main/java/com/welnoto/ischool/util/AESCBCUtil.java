package com.welnoto.ischool.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SSO 登录密码加密：AES/CBC/PKCS5Padding，密钥为与 SSO 服务端约定的 16 字节密钥，
 * IV 为 prelogin 返回的 iv（16 个字符，按 UTF-8 取字节），结果为 Base64 文本。
 */
public class AESCBCUtil {
    /** 与 SSO 服务端约定的密钥（AES-128） */
    private static final byte[] KEY = "sso.app.login.k1".getBytes(StandardCharsets.UTF_8);

    /**
     * 加密明文；失败（如 iv 不是 16 字节）返回 null。
     */
    public static String encrypt(String plain, String iv) {
        if (plain == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES/CBC needs a 16-byte IV. A 16-character iv holding non-ASCII characters encodes
            // to more bytes, init throws and null is returned.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 free of line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
