/*
 * Resolves Android string, color, drawable, mipmap and layout resources by turning an id into its
 * entry name, adding an underscore and a suffix, and looking that name up in the same resource
 * type. The suffixed resource is used when it exists, otherwise the original id is used. init must
 * run first to store the Resources and package name that every lookup shares; until then the
 * methods return an empty string, 0 or null. Each shorter overload passes needExt as true.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 资源帮助类:
 *  用于获取资源，获取的时候自动在key后面加上 _[flavor名称]来获取资源id
 *  备注说明:
 *  1.资源名称格式：资源名_flavor名称 例如：app_name_cmhschool_teacher
 *  2.needExt 为 false 时只使用 flavor 名称中第一个下划线之前的部分
 *  3.找不到带后缀的资源时使用原资源
 */
public class ResourceHelper {
    /**
     * Set only by init; null means not yet initialised, and every lookup checks this first.
     */
    private static Resources resource;
    /**
     * Package searched by getIdentifier, so the suffixed variant must be declared in the app's own
     * package.
     */
    private static String packageName = "";

    public static void init(Context context) {
        resource = context.getResources();
        packageName = context.getPackageName();
    }

    public static String getString(int id) {
        return getString(id, true);
    }

    public static String getString(int id, boolean needExt) {
        if (resource == null) return "";
        String name = resource.getResourceEntryName(id);
        // With needExt true the suffix is cmhschool_teacher; with false, splitting on the
        // underscore keeps only cmhschool, so app_name becomes app_name_cmhschool_teacher or
        // app_name_cmhschool.
        String ext = needExt ? "cmhschool_teacher" : "cmhschool_teacher".split("_")[0];
        String key = name+"_"+ext;
        int newId = resource.getIdentifier(key, "string", packageName);
        // getIdentifier returns 0 when no resource of that name and type exists, so the original
        // id's string is returned instead.
        if (newId == 0) return resource.getString(id);
        else return resource.getString(newId);
    }

    public static String getString(int id, Object...args) {
        return getString(id, true, args);
    }

    public static String getString(int id, boolean needExt, Object...args) {
        if (resource == null) return "";
        String name = resource.getResourceEntryName(id);
        String ext = needExt ? "cmhschool_teacher" : "cmhschool_teacher".split("_")[0];
        String key = name+"_"+ext;
        int newId = resource.getIdentifier(key, "string", packageName);
        // The same format arguments are applied to whichever string is chosen, so both variants
        // need compatible placeholders.
        if (newId == 0) return resource.getString(id, args);
        else return resource.getString(newId, args);
    }

    public static int getColor(int id) {
        return getColor(id, true);
    }

    public static int getColor(int id, boolean needExt) {
        if (resource == null) return 0;
        String name = resource.getResourceEntryName(id);
        String ext = needExt ? "cmhschool_teacher" : "cmhschool_teacher".split("_")[0];
        String key = name+"_"+ext;
        int newId = resource.getIdentifier(key, "color", packageName);
        // Returns a packed ARGB int, so the 0 returned before init reads the same as a fully
        // transparent color.
        if (newId == 0) return resource.getColor(id);
        else {
            return resource.getColor(newId);
        }
    }

    public static Drawable getDrawable(int id) {
        return getDrawable(id, true);
    }

    public static Drawable getDrawable(int id, boolean needExt) {
        if (resource == null) return null;
        String name = resource.getResourceEntryName(id);
        String ext = needExt ? "cmhschool_teacher" : "cmhschool_teacher".split("_")[0];
        String key = name+"_"+ext;
        int newId = resource.getIdentifier(key, "drawable", packageName);
        if (newId == 0) return resource.getDrawable(id);
        else return resource.getDrawable(newId);
    }

    /**
     * If getting mipmap was returns 0, that will returns origin id.
     */
    public static int getMipmapId(int id) {
        return getMipmapId(id, true);
    }

    public static int getMipmapId(int id, boolean needExt) {
        // An uninitialised helper yields 0 here, not the id that was passed in.
        if (resource == null) return 0;
        String name = resource.getResourceEntryName(id);
        String ext = needExt ? "cmhschool_teacher" : "cmhschool_teacher".split("_")[0];
        String key = name+"_"+ext;
        int newId = resource.getIdentifier(key, "mipmap", packageName);
        // Returns an id instead of a loaded resource; for example, ic_launcher falls back to
        // itself when ic_launcher_cmhschool_teacher is absent.
        return (newId == 0) ? id : newId;
    }

    /**
     * If getting layout was returns 0, that will returns origin id.
     */
    public static int getLayoutId(int id) {
        return getLayoutId(id, true);
    }

    public static int getLayoutId(int id, boolean needExt) {
        if (resource == null) return 0;
        String name = resource.getResourceEntryName(id);
        String ext = needExt ? "cmhschool_teacher" : "cmhschool_teacher".split("_")[0];
        String key = name+"_"+ext;
        int newId = resource.getIdentifier(key, "layout", packageName);
        // Same id-level fallback as mipmaps, so the result can be passed straight to layout
        // inflation.
        return (newId == 0) ? id : newId;
    }
}
