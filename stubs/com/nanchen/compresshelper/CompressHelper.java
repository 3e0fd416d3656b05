// Stand-in for the image compressor com.nanchen:compresshelper, which no registry serves: scales
// an image down to fit the maximum width and height and writes it, in the format and quality set,
// into the destination folder under the source's name.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressHelper {
    private float maxWidth = 720;
    private float maxHeight = 960;
    private int quality = 80;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String destinationDirectoryPath;

    private CompressHelper(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath();
    }

    public File compressToFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("not an image: " + file);
        }
        float scale = Math.min(1f, Math.min(maxWidth / bounds.outWidth, maxHeight / bounds.outHeight));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= bounds.outWidth * scale
                && bounds.outHeight / (options.inSampleSize * 2) >= bounds.outHeight * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = format == Bitmap.CompressFormat.PNG ? ".png"
                : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File dir = new File(destinationDirectoryPath);
        dir.mkdirs();
        File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ext);
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(format, quality, os);
        } catch (IOException e) {
            throw new IllegalStateException("compress failed: " + file, e);
        }
        return out;
    }

    public static class Builder {
        private final CompressHelper mHelper;

        public Builder(Context context) {
            mHelper = new CompressHelper(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            mHelper.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            mHelper.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            mHelper.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            mHelper.format = format;
            return this;
        }

        public Builder setDestinationDirectoryPath(String path) {
            mHelper.destinationDirectoryPath = path;
            return this;
        }

        public CompressHelper build() {
            return mHelper;
        }
    }
}
