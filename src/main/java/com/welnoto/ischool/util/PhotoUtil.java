package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.welnoto.ischool.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 相册 / 裁剪: starts the camera (request 50), the album (60) and the crop (70) for a
 * result. camera and startPhotoZoom return the file:// uri the picture will be written to;
 * getImageUrlFromActivityResult turns any of these uris, or an album's content uri, into a path.
 */
public class PhotoUtil {
    private static final int REQUEST_CAMERA = 50;
    private static final int REQUEST_ALBUM = 60;
    private static final int REQUEST_CROP = 70;

    /** 裁剪后头像的边长 (px) */
    private static final int CROP_SIZE = 300;

    /** Takes a photo into a new temp .jpg; returns its uri, or null when no camera app is there. */
    public static Uri camera(Activity activity) {
        File file = LocalStorageHelper.createTempFile(".jpg");
        Uri output = getShareUri(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastyUtil.showError(activity.getString(R.string.photo_util_no_camera));
            return null;
        }
        return Uri.fromFile(file);
    }

    /** Picks a picture from the album; the result's data is its uri. */
    public static void getIconFromPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            ToastyUtil.showError(activity.getString(R.string.photo_util_no_album));
        }
    }

    /**
     * Crops uri to a 300x300 square written to a new temp .jpg; returns that file's uri, or null
     * when there is no picture or no crop app.
     */
    public static Uri startPhotoZoom(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        Uri input = "file".equals(uri.getScheme()) ? getShareUri(activity, new File(uri.getPath())) : uri;
        File file = LocalStorageHelper.createTempFile(".jpg");
        Uri output = getShareUri(activity, file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags reach the output uri only through the clip data.
        ClipData clip = ClipData.newRawUri(null, input);
        clip.addItem(new ClipData.Item(output));
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            ToastyUtil.showError(activity.getString(R.string.photo_util_no_crop));
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path of a picture's uri: a file uri's own path, else the media store's path, else
     * a temp copy of its content. Null when it can't be read.
     */
    public static String getImageUrlFromActivityResult(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no DATA column: copy the content below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = LocalStorageHelper.createTempFile(".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A uri another app may be handed for file: the app's FileProvider's (authority
     * <package>.provider, paths res/xml/file_paths.xml).
     */
    public static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
