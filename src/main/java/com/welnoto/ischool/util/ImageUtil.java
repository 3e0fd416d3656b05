/*
 * Decodes, downsamples, rotates and saves bitmaps from byte arrays, files or Base64 text. Each
 * decode path first reads only the image bounds, then passes them through computeSampleSize so the
 * full decode uses a power-of-two or multiple-of-eight inSampleSize. compresImage chains these
 * steps: a sampled decode, a scale and centre crop to a target short side, an optional EXIF-based
 * rotation, then saveBitmapToFile, which closes the stream and can recycle the bitmap. Every
 * helper reports failure as null or false.
 */
package com.welnoto.ischool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具处理类
 */
public class ImageUtil {

    /**
     * Sentinel passed to computeSampleSize for a size or minSize that should impose no limit.
     */
    public static final int UNCONSTRAINED = -1;


    public static Bitmap decodeByteArray(byte[] byteArray, int minSideLength) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        // BitmapFactory leaves outWidth and outHeight at -1 when the header cannot be read, so
        // unreadable data returns null before any pixels are decoded.
        if (options.outWidth < 0 || options.outHeight < 0) {
            return null;
        } else {
            options.inSampleSize = computeSampleSize(options, minSideLength);
            options.inDither = false;
            // Must be cleared after the bounds pass, or the second call would again return no
            // bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        }
    }

    public static Bitmap decodeFile(String filePath, int minSideLength) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth < 0 || options.outHeight < 0) {
            return null;
        } else {
            options.inSampleSize = computeSampleSize(options, minSideLength);
            options.inDither = false;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        }
    }

    /**
     * flags are android.util.Base64 flags. Any failure while decoding the text, creating the temp
     * file or decoding the image is swallowed, leaving null.
     */
    public static Bitmap decodeString(String shareImage, int flags) {
        Bitmap b = null;
        try {
            byte[] bitmapByte = Base64.decode(shareImage, flags);
            File shareImageFile = LocalStorageHelper.createTempFile(".png");
            FileOutputStream img = null;
            try {
                img = new FileOutputStream(shareImageFile);
                img.write(bitmapByte);
                img.flush();
            } catch (Exception ex) {

            } finally {
                CoderHelper.close(img);
            }

            b = BitmapFactory.decodeFile(shareImageFile.getAbsolutePath());
            // Removes the temp file once decoding finishes, so it lives only for the length of the
            // call.
            shareImageFile.delete();
        } catch (Exception e) {

        }

        return b;
    }


    /**
     * Overwrites outfile rather than appending. With canRecycle set, bmp is recycled in the
     * finally block even when compress fails, so callers must not use it afterwards.
     */
    public static boolean saveBitmapToFile(Bitmap bmp, String outfile, int quality, boolean canRecycle) {
        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outfile, false);
            result = bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);

        } catch (Throwable thr) {
            thr.printStackTrace();
        } finally {
            CoderHelper.close(fos);
            if (canRecycle) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
                System.gc();
            }

        }
        return result;
    }

    public static boolean compresImage(String inputUrl, String outputUrl, int quality, int bound, boolean rotateNecessary) {

        // ------------------------------------------
        // Begin Decode Options
        // ------------------------------------------

        // First we will just decode bounds for out photo
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputUrl, options);

        // Compute sample size and get bitmap bounds
        options.inSampleSize = computeSampleSize(options, bound);
        // From here the options describe a real decode, and after it outWidth and outHeight hold
        // the sampled size rather than the file's size.
        options.inJustDecodeBounds = false;

        // Turn off dithering
        options.inDither = false;


        try {
            // Get bitmap and related options
            Bitmap bitmap = BitmapFactory.decodeFile(inputUrl, options);
            Bitmap dstBitmap = null;
            int bitmapWidth;
            int bitmapHeight;
            // The shorter side is scaled to bound, keeping the aspect ratio
            if (options.outWidth > options.outHeight) {
                bitmapHeight = bound;
                bitmapWidth = (int) ((double) bound / options.outHeight * (double) options.outWidth);
            } else {
                bitmapWidth = bound;
                bitmapHeight = (int) ((double) bound / options.outWidth * (double) options.outHeight);
            }
            // extractThumbnail scales and centre-crops to the target, and OPTIONS_RECYCLE_INPUT
            // recycles the sampled bitmap so only dstBitmap stays alive.
            dstBitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmapWidth, bitmapHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);


            if (rotateNecessary) {
                int iOrient = getExifOrientation(inputUrl);
                if (iOrient != 0) {
                    Bitmap oldBitmap = dstBitmap;
                    dstBitmap = rotateBitmap(oldBitmap, iOrient);
                    // Recycles the unrotated copy; a null from rotateBitmap then makes
                    // saveBitmapToFile fail inside its own catch and return false.
                    if (!oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }
                }
            }


            boolean rs = saveBitmapToFile(dstBitmap, outputUrl, quality, true);
            return rs;
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return false;
    }

    /**
     * Maps only the three EXIF rotate values to 90, 180 or 270 degrees; a missing tag, a normal or
     * flipped orientation, or an unreadable file all give 0.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            int iOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (iOrientation != -1) {
                switch (iOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }

        return degree;
    }

    /**
     * Returns a new bitmap rotated by rotation degrees with filtering; any Throwable,
     * out-of-memory errors included, yields null and leaves source untouched.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation) {

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Throwable thr) {
            thr.printStackTrace();
            return null;
        }
    }

    /**
     * Computes the sample size so that the short side of the decoded bitmap
     * is not smaller than {@code minSideLength}, without a limit on the
     * number of pixels.
     */
    public static int computeSampleSize(Options options, int minSideLength) {
        return computeSampleSize(options, UNCONSTRAINED, minSideLength);
    }

    /**
     * Returns a sample size based on the constraints. Either of them can be
     * {@link #UNCONSTRAINED}.
     *
     * @param options src options for image decoding
     * @param size    the maximum number of pixels the decoded bitmap can hold
     * @param minSize the length of the short side of the returned
     *                bitmap
     * @return sample size
     */
    private static int computeSampleSize(Options options, int size, int minSize) {
        int initial = computeInitialSampleSize(options, size, minSize);
        int roundedSize;
		/*
         * Round the sample size up to a power of 2, or to a multiple of 8
         * when it is larger than 8.
		 */
        if (initial <= 8) {
            // Doubles from 1 up to the first power of two at or above initial, e.g. 3 becomes 4.
            roundedSize = 1;
            while (roundedSize < initial) {
                roundedSize <<= 1;
            }
        } else {
            // Rounds up to the next multiple of 8, e.g. 10 becomes 16.
            roundedSize = (initial + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Returns the larger of two bounds: minSampleSize keeps the pixel count within size, and
     * maxSampleSize is the largest factor that keeps each side at least minSize.
     */
    private static int computeInitialSampleSize(Options options, int size, int minSize) {

        double w = options.outWidth;
        double h = options.outHeight;

        int minSampleSize = (size == UNCONSTRAINED) ? 1
                : (int) Math.ceil(Math.sqrt(w * h / size));
        int maxSampleSize = (minSize == UNCONSTRAINED) ? 128
                : (int) Math.min(Math.floor(w / minSize), Math.floor(h / minSize));

        // Covers an image already below minSize, where maxSampleSize is 0 and a sample size of 1
        // is returned.
        if (maxSampleSize < minSampleSize) {
            return minSampleSize;
        }
        // No constraint if both parameters not specified
        if (size == UNCONSTRAINED && minSize == UNCONSTRAINED) {
            minSampleSize = 1;
        } else if (minSize != UNCONSTRAINED) {
            minSampleSize = maxSampleSize;
        }

        return minSampleSize;
    }


}
