package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.welnoto.ischool.R;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * 界面跳转: starts a screen with the entries of a map as extras (each put with its own type), for
 * a result when asked, and plays a video in the device's player.
 */
public class IntentUtil {

    public static void newIntent(Context context, Class<?> cls) {
        newIntent(context, cls, null, 0, false);
    }

    public static void newIntent(Context context, Class<?> cls, Map<String, ?> extras) {
        newIntent(context, cls, extras, 0, false);
    }

    /**
     * With forResult the screen is started for requestCode (context must be an Activity);
     * otherwise started plainly, in a new task when context is no Activity.
     */
    public static void newIntent(Context context, Class<?> cls, Map<String, ?> extras, int requestCode, boolean forResult) {
        Intent intent = new Intent(context, cls);
        putExtras(intent, extras);
        // When forResult is set but context is no Activity, control falls through to a plain
        // start, and no result ever comes back.
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return;
        }
        // The platform refuses to start an activity from a non-Activity context, such as the
        // application or a service, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void newIntentForResult(Activity activity, Class<?> cls, int requestCode) {
        newIntent(activity, cls, null, requestCode, true);
    }

    public static void newIntentForResult(Activity activity, Class<?> cls, int requestCode, Map<String, ?> extras) {
        newIntent(activity, cls, extras, requestCode, true);
    }

    /** Opens url (http(s) or file://) in a video player; tells when the device has none. */
    public static void playVideo(Context context, String url) {
        // A null or empty url does nothing at all, not even a toast.
        if (url == null || url.length() == 0) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A raw file path can't be handed to the player app, so it becomes the FileProvider uri
        // with a read grant.
        if ("file".equals(uri.getScheme())) {
            uri = PhotoUtil.getShareUri(context, new File(uri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "video/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastyUtil.showError(context.getString(R.string.intent_util_no_video_player));
        }
    }

    private static void putExtras(Intent intent, Map<String, ?> extras) {
        if (extras == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : extras.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null value still goes in under its key, as a null String extra.
            if (value == null || value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
            } else if (value instanceof Bundle) {
                intent.putExtra(key, (Bundle) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else {
                // Any other object is put as its toString text.
                intent.putExtra(key, value.toString());
            }
        }
    }
}
