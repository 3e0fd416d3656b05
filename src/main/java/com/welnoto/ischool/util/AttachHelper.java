package com.welnoto.ischool.util;

import android.text.TextUtils;

/**
 * 附件地址: an uploaded attachment's url is its key, an http(s) url ending in ".." or "./"; each
 * size or format of it is fetched by appending the variant's name to the key ("...x..mmlogo").
 * Any other url (a plain web address, or empty) is used as it is.
 */
public class AttachHelper {

    private static boolean isAttachKey(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http") && (url.endsWith("..") || url.endsWith("./"));
    }

    private static String variant(String url, String name) {
        return isAttachKey(url) ? url + name : url;
    }

    /** 小头像 */
    public static String getMmlogoUrl(String url) {
        return variant(url, "mmlogo");
    }

    /** 中头像 */
    public static String getMlogoUrl(String url) {
        return variant(url, "mlogo");
    }

    /** 用户头像 */
    public static String getLogo3Url(String url) {
        return variant(url, "logo3");
    }

    /** 中图 */
    public static String getMiddleUrl(String url) {
        return variant(url, "middle");
    }

    /** 大图 */
    public static String getBigUrl(String url) {
        return variant(url, "big");
    }

    /** 原图 */
    public static String getRawUrl(String url) {
        return variant(url, "raw");
    }

    /** 课件页 */
    public static String getSlideUrl(String url) {
        return variant(url, "slide");
    }

    /** 视频（mp4） */
    public static String getMp4Url(String url) {
        return variant(url, "mp4");
    }

    /** 语音（amr） */
    public static String getAmrUrl(String url) {
        return variant(url, "amr");
    }

    /** 指定扩展名 */
    public static String getUrlByExtForIschool(String url, String ext) {
        return variant(url, ext);
    }

    /** 指定扩展名; with force, a url that is not a key gets the extension too. */
    public static String getUrlByExtForIschool(String url, String ext, boolean force) {
        return force && !TextUtils.isEmpty(url) && !isAttachKey(url) ? url + "." + ext : variant(url, ext);
    }

    /** The key to store for an uploaded attachment's url: the url without any variant. */
    public static String getAttachUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int end = Math.max(url.lastIndexOf(".."), url.lastIndexOf("./"));
        return url.startsWith("http") && end > 0 ? url.substring(0, end + 2) : url;
    }
}
