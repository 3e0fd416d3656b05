/*
 * Turns an image file or stream into a JPEG under a size budget, written to a path from
 * PathUtil.getSavePath. Inputs below 300 KB are copied, or re-encoded if they are not JPEG. Larger
 * inputs are first decoded with a sample size chosen from the image bounds and the memory
 * MemoryCheck reports, and path inputs are rotated to match their EXIF orientation.
 * compresBitmap2LocalFile then lowers JPEG quality in steps until the output drops below 250 KB or
 * the quality floor is reached. The only instance state, noZeroSzie, is fixed by the Activity
 * constructor and makes both downsampling decodes use a sample size of at least 2.
 */
package com.welnoto.ischool.util.compresimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩工具类
 */
public class BitmapCompresUtil {


    /* 最大的可以接受的文件大小 */
    private static final int MAX_FLIE_SIZE = 300 * 1024;

    /* 最小压缩尺寸 1080 */
    private static final int MIN_LENGTH = 1080;

    /* 最小压缩尺寸 720 */
    private static final int MIN_LENGTH2 = 720;

    /* 最小压缩尺寸 640 */
    private static final int MIN_LENGTH3 = 640;

    /* 最大压缩质量 */
    private static final int QUERY_START = 95;

    /* 每次递减步进 */
    private static final int QUERY_STEP = 5;

    /* 最小质量，不能比这个再小了 */
    private static final int QUERY_MIN = 15;

    /* 最大目标文件大小 */
    private static final int COMPRES_MAX_SIZE = 250 * 1024;

    /* 最小取样 */
    private static final int MIN_SAMPLE_SIZE = 2;

    /* 最大取样 */
    private static final int MAX_IN_SAMPLE_SIZE = 64;

    private static final String JPEG = "jpeg";
    private static final String JPG = "jpg";
    private static final String END_JPG = ".jpg";
    private static final String END_JPEG = ".jpeg";

    /**
     * Set only by the Activity constructor from MemoryCheck.isBadPhone; when true, images that
     * need no downsampling are still decoded with sample size 2 instead of 0.
     */
    private boolean noZeroSzie = false;

    /**
     * Leaves noZeroSzie false, so small images decode at full size.
     */
    public BitmapCompresUtil() {
    }

    public BitmapCompresUtil(Activity activity) {
        this.noZeroSzie = isBad(activity);
    }

    /**
     * 判断文件大小和长宽都是否达标
     *
     * @param path
     * @return
     * @throws IOException
     * @throws FileNotFoundException
     * @throws LowMemoryException
     */
    public String reSizeBitmap2File(String path, Activity activity) throws IOException, FileNotFoundException, LowMemoryException {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // 判断文件是否存在
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        // Output path used by every branch below: the plain copy and the compressed file both go
        // here.
        String picName = PathUtil.getSavePath();
        Bitmap bitmap = null;
        // 1.长宽
        if (!checkFileNeedChange(file.length())) {
            if (!checkIsJpeg(path)) {
                bitmap = getBitmapFromPathNoZoom(path, activity);
            } else {
                return FileUtil.copy2File(file, picName);
            }
        } else {
            bitmap = getBitmapFromPath(path, activity, file.length());
        }
        // Returns null only for a null bitmap, for example when decoding failed; it also recycles
        // the bitmap, which is why the next check tests isRecycled first.
        picName = compresBitmap2LocalFile(bitmap, COMPRES_MAX_SIZE, picName);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // A missing or empty output counts as failure, and the final JPEG check reads both the
        // name and the content of the written file, so only a file that passes it is returned.
        if (picName != null) {
            File efile = new File(picName);
            if (!efile.exists() || efile.length() == 0) {
                picName = null;
            }
        }
        if (picName == null || !checkIsJpeg(picName)) {
            return null;
        }
        return picName;
    }

    /**
     * 长宽
     *
     * @param fileStream
     * @return
     * @throws IOException
     * @throws FileNotFoundException
     * @throws LowMemoryException
     */
    public String reSizeBitmap2File(InputStream fileStream, Activity activity) throws IOException, FileNotFoundException, LowMemoryException {
        String picName = PathUtil.getSavePath();
        if (fileStream == null) {
            return null;
        }
        // The count from available() is taken as the size: below 300 KB the bytes are copied
        // unchanged with no JPEG check, and write2File closes the stream.
        if (!checkFileNeedChange(fileStream.available())) {
            return FileUtil.write2File(fileStream, picName);
        }
        Bitmap bitmap = getBitmapFromStream(fileStream, activity);
        // This closes the caller's stream; the decoded bitmap no longer needs it.
        fileStream.close();
        return compresBitmap2LocalFile(bitmap, COMPRES_MAX_SIZE, picName);
    }

    /**
     * 缩放图片
     *
     * @param nbitmap
     * @param length
     * @return
     * @throws IOException
     */
    public Bitmap reZoomBitmap(Bitmap nbitmap, int length) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No bounds decode runs on these options, so the bitmap's own size stands in for it.
        options.inJustDecodeBounds = true;
        options.outWidth = nbitmap.getWidth();
        options.outHeight = nbitmap.getHeight();
        // // 3. 根据原始长宽和想要的大小，求取图片缩小比例
        options.inSampleSize = calculateInSampleSize(options, length);
        // // 4. 适当缩小图片，防止OOM
        BitmapFactory.Options nOptions = setOptions(options);
        // The bitmap is re-encoded as a quality-100 JPEG and decoded again so that BitmapFactory
        // can apply the sample size; if encoding fails, the original bitmap is returned unscaled.
        byte[] pixls = bitmap2Bytes(nbitmap);
        if (pixls != null) {
            return BitmapFactory.decodeByteArray(pixls, 0, pixls.length, nOptions);
        } else {
            return nbitmap;
        }
    }

    /**
     * 获得Bitmap
     *
     * @param fileStream
     * @param activity
     * @return
     * @throws IOException
     * @throws LowMemoryException
     */
    private Bitmap getBitmapFromStream(InputStream fileStream, Activity activity) throws IOException, LowMemoryException {
        Bitmap bitmap = null;
        // available() stands in for the file size in the memory check.
        int minLength = getMinSize(activity, fileStream.available());
        // 1. 首先读取图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds pass reads from the same stream the second decode uses, so the stream is
        // buffered and rewound to its start between the two.
        fileStream = new BufferedInputStream(fileStream);
        fileStream.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(fileStream, new Rect(), options);
        fileStream.reset();
        // // 3. 根据原始长宽和想要的大小，求取图片缩小比例
        options.inSampleSize = calculateInSampleSize(options, minLength, noZeroSzie);
        // // 4. 适当缩小图片，防止OOM
        BitmapFactory.Options nOptions = setOptions(options);
        bitmap = BitmapFactory.decodeStream(fileStream, new Rect(), nOptions);
        return bitmap;
    }

    /**
     * 从文件路径获取Bitmap
     *
     * @param path
     * @param activity
     * @param fileSize
     * @return
     * @throws LowMemoryException
     */
    private Bitmap getBitmapFromPath(String path, Activity activity, long fileSize) throws LowMemoryException {
        Bitmap bitmap = null;
        int minLength = getMinSize(activity, fileSize);
        // // 1. 首先读取图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode returns no bitmap; it only fills outWidth and outHeight for the
        // sample size calculation.
        BitmapFactory.decodeFile(path, options);
        // // 3. 根据原始长宽和想要的大小，求取图片缩小比例
        options.inSampleSize = calculateInSampleSize(options, minLength, noZeroSzie);
        // // 4. 适当缩小图片，防止OOM
        BitmapFactory.Options nOptions = setOptions(options);
        try {
            bitmap = BitmapFactory.decodeFile(path, nOptions);
        } catch (Throwable t) {
            bitmap = tryNewOptions(nOptions, path);
        }
        // A nonzero EXIF angle (90, 180 or 270) is applied by drawing a rotated copy, which can
        // throw LowMemoryException; a null bitmap passes through as null.
        if (getExifOrientation(path) != 0) {
            return reBuildBitmap(bitmap, getExifOrientation(path));
        }
        return bitmap;
    }

    /**
     * 从文件路径获取Bitmap
     *
     * @param path
     * @param activity
     * @return
     * @throws LowMemoryException
     */
    private Bitmap getBitmapFromPathNoZoom(String path, Activity activity) throws LowMemoryException {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize stays at its default 0, so the first attempt decodes at full size; only a
        // failure makes tryNewOptions start at 2.
        BitmapFactory.Options nOptions = setOptions(options);
        try {
            bitmap = BitmapFactory.decodeFile(path, nOptions);
        } catch (Throwable t) {
            bitmap = tryNewOptions(nOptions, path);
        }
        if (getExifOrientation(path) != 0) {
            return reBuildBitmap(bitmap, getExifOrientation(path));
        }
        return bitmap;
    }

    /**
     * 计算SampleSize
     *
     * @param options
     * @param minLength
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int minLength, boolean noZeroSize) {
        // The result is 0, or 2 when noZeroSize is set, unless both sides reach minLength.
        int sampleSize = noZeroSize ? MIN_SAMPLE_SIZE : 0;
        int height = options.outHeight;
        int width = options.outWidth;
        if (!checkBitmapNeedChange(width, height, minLength)) {
            return sampleSize;
        } else {
            sampleSize = MIN_SAMPLE_SIZE;
        }
        // This is reached only when both sides are at least minLength; if both equal it exactly,
        // the block is skipped and the result stays 2.
        if (height > minLength || width > minLength) {
            // Example: 4000x3000 with minLength 1080 gives a width ratio of ceil(3.70)=4 and a
            // height ratio of ceil(2.78)=3. The smaller, 3, is kept so the shorter side stays near
            // minLength, then clamped to 2..64. BitmapFactory rounds a non-power-of-two sample
            // down, so 3 decodes as 2.
            int heightRatio = (int) Math.ceil(height / (float) minLength);
            int widthRatio = (int) Math.ceil(width / (float) minLength);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            if (sampleSize <= MIN_SAMPLE_SIZE)
                sampleSize = MIN_SAMPLE_SIZE;
            if (sampleSize > MAX_IN_SAMPLE_SIZE)
                sampleSize = MAX_IN_SAMPLE_SIZE;
        }
        return sampleSize;
    }

    /**
     * 计算SampleSize
     *
     * @param options
     * @param minLength
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int minLength) {
        // Same rules as the three-argument version with noZeroSize false: 0 when either side is
        // below minLength.
        int sampleSize = 0;
        int height = options.outHeight;
        int width = options.outWidth;
        if (!checkBitmapNeedChange(width, height, minLength)) {
            return sampleSize;
        } else {
            sampleSize = MIN_SAMPLE_SIZE;
        }
        if (height > minLength || width > minLength) {
            int heightRatio = (int) Math.ceil(height / (float) minLength);
            int widthRatio = (int) Math.ceil(width / (float) minLength);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            if (sampleSize <= MIN_SAMPLE_SIZE)
                sampleSize = MIN_SAMPLE_SIZE;
            if (sampleSize > MAX_IN_SAMPLE_SIZE)
                sampleSize = MAX_IN_SAMPLE_SIZE;
        }
        return sampleSize;
    }

    /**
     * Mutates and returns the same Options object, turning a bounds-only object into a decoding
     * one while keeping its inSampleSize. ARGB_8888 keeps full color depth, and the 256-byte
     * inTempStorage is the decoder's scratch buffer.
     */
    private BitmapFactory.Options setOptions(BitmapFactory.Options nOptions) {
        nOptions.inDither = false;
        nOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        nOptions.inJustDecodeBounds = false;
        nOptions.inPreferQualityOverSpeed = false;
        nOptions.inTempStorage = new byte[256];
        return nOptions;
    }

    /**
     * 将Bitmap压缩到本地文件
     *
     * @param bitmap   原图
     * @param maxSize  最大尺寸
     * @param filePath 本地文件路径
     * @return
     * @throws IOException
     * @throws FileNotFoundException
     */
    public String compresBitmap2LocalFile(Bitmap bitmap, float maxSize, String filePath) throws IOException, FileNotFoundException {
        // A null bitmap returns null before any file is created.
        if (bitmap == null) {
            return null;
        }
        byte[] bitmapByte = null;
        File file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
        }
        // 0. 获取原图大小
        bitmapByte = bitmap2Bytes(bitmap);
        // oldSize is the bitmap's size as a quality-100 JPEG, measured in memory or, if that
        // encode fails, through a temporary file; it only feeds the step size.
        float oldSize = 0;
        // 1. 计算原来Bitmap的文件大小
        if (bitmapByte != null) {
            oldSize = bitmap2Bytes(bitmap).length;
        } else {
            float length = getBitmapLength(bitmap);
            if (length != 0) {
                oldSize = length;
            }
        }
        // 2. 计算每次的压缩步长
        float fileLength = file.length() != 0 ? file.length() : oldSize;
        int step = computStep(fileLength);
        int query = QUERY_START;
        boolean flag = true;
        // Each pass rewrites the whole file at the current quality. With step 15 the qualities
        // tried are 95, 80, 65, 50, 35, 20 and 5. The loop stops after the first pass whose file
        // is below maxSize, or after the pass run at quality 15 or less.
        while (flag) {
            FileOutputStream fos = new FileOutputStream(file, false);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, query, fos);
                fos.flush();
                fos.close();
                fileLength = file.length();
                if (query > QUERY_MIN)
                    query -= step;
                else
                    flag = false;
                if (flag && fileLength < maxSize)
                    flag = false;
            } catch (Throwable t) {
                // A failed pass (a full disk, an unwritable path) ends the compression with its
                // error instead of trying again forever.
                throw t;
            }
        }
        // The bitmap is recycled here, so callers must not draw it after this returns.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        return filePath;
    }

    /**
     * Reads the information of ExifInterface and return the angle
     *
     * @param path path of the file to be read
     * @return Returns the angle
     */
    public static int getExifOrientation(String path) {
        ExifInterface exif = null;
        try {
            // An unreadable file is logged and treated as angle 0.
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degree = 0;
        if (exif != null) {
            // Only the three pure rotations map to degrees; normal, undefined, flipped, transposed
            // and transverse orientations all give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (orientation != -1) {
                switch (orientation) {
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
     * Rebuild a Bitmap
     *
     * @param nBitmap Bitmap you want to rebuild
     * @param degree  angle you want to rotate
     * @return Bitmap after transfering
     * @throws LowMemoryException
     */
    public static Bitmap reBuildBitmap(Bitmap nBitmap, int degree) throws LowMemoryException {
        if (nBitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // createBitmap with the rotation matrix and filtering on produces a rotated copy whose
            // width and height swap for 90 or 270 degrees; any failure, including
            // OutOfMemoryError, becomes LowMemoryException.
            nBitmap = Bitmap.createBitmap(nBitmap, 0, 0, nBitmap.getWidth(), nBitmap.getHeight(), matrix, true);
        } catch (Throwable t) {
            nBitmap = null;
            throw new LowMemoryException();
        }
        return nBitmap;
    }

    /**
     * 尝试 获取一个合适的options
     *
     * @param nOptions
     * @param path
     * @return
     * @throws LowMemoryException
     */
    public static Bitmap tryNewOptions(BitmapFactory.Options nOptions, String path) throws LowMemoryException {
        Bitmap temp = null;
        int size;
        // 如果是0，取2
        size = (nOptions.inSampleSize == 0) ? MIN_SAMPLE_SIZE : 2 * nOptions.inSampleSize;
        nOptions.inSampleSize = size;
        do {
            if (nOptions.inSampleSize >= MAX_IN_SAMPLE_SIZE) {
                return null;
            }
            try {
                temp = BitmapFactory.decodeFile(path, nOptions);
            } catch (Throwable t) {
                nOptions.inSampleSize *= 2;
            }
        } while (temp == null);
        return temp;
    }

    /**
     * 将Bitmap对象转化为byte[]
     *
     * @param bitmap
     * @return
     * @throws IOException
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream baos = null;
        byte[] retBytes = null;
        try {
            baos = new ByteArrayOutputStream();
            // Any Throwable here, such as OutOfMemoryError on a large bitmap, yields null so that
            // callers can fall back.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            retBytes = baos.toByteArray();
        } catch (Throwable t) {
            retBytes = null;
            if (baos != null) {
                baos.close();
                baos = null;
            }
        } finally {
            if (baos != null) {
                baos.close();
                baos = null;
            }
        }
        return retBytes;
    }

    /**
     * 将Bitmap写入临时文件，获得压缩后的文件大小
     *
     * @param bitmap
     * @return
     */
    @SuppressWarnings("resource")
    private float getBitmapLength(Bitmap bitmap) {
        // Measures the quality-100 JPEG size on disk instead of in memory; the temp file is
        // deleted in finally, and 0 means the size could not be measured.
        File file = PathUtil.getTempPath();
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file.getPath());
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Throwable t) {
                return 0;
            }
            // file.length() is evaluated before the finally block deletes the file.
            return file.length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                file.delete();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 判断是否为标准jpeg图片
     *
     * @param path
     * @return
     */
    private static boolean checkIsJpeg(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String filePath = path.toLowerCase();
        boolean isNameRe = false;
        boolean isExtentRe = false;
        // The lowercased name suffix or the extension must say jpg or jpeg, and then
        // FileTypeCheck.isJpgFile must accept the content; photo.png fails without its content
        // being read.
        if (filePath.endsWith(END_JPG) || filePath.endsWith(END_JPEG)) {
            isNameRe = true;
        }
        if (extension != null) {
            if (extension.equals(JPEG) || extension.equals(JPG)) {
                isExtentRe = true;
            }
        }
        if (isNameRe || isExtentRe) {
            if (!FileTypeCheck.isJpgFile(path)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 最小压缩尺寸
     *
     * @param activity
     * @param fileSize
     * @return
     * @throws LowMemoryException
     */
    private static int getMinSize(Activity activity, long fileSize) throws LowMemoryException {
        // Target side length is 1080 normally, 720 when MemoryCheck reports low memory for this
        // size, and 640 when the heap limit is below half the file size; below a quarter, a GC is
        // requested and LowMemoryException thrown.
        int minLength = MIN_LENGTH;
        MemoryCheck mc = new MemoryCheck(activity);
        if (mc.isLowMemory(fileSize)) {
            minLength = MIN_LENGTH2;
            if (mc.isLittleMemory(fileSize)) {
                minLength = MIN_LENGTH3;
            }
            if (mc.isNoMemory(fileSize)) {
                /* 触发GC */
                System.gc();
                /* 抛出内存不足异常 */
                throw new LowMemoryException();
            }
        }
        return minLength;
    }

    private static boolean isBad(Activity activity) {
        MemoryCheck mc = new MemoryCheck(activity);
        if (mc.isBadPhone()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查长宽
     *
     * @param width
     * @param height
     * @param length
     * @return
     */
    private static boolean checkBitmapNeedChange(int width, int height, int length) {
        // Both sides must reach length; a 4000x900 image with length 1080 needs no change.
        if (width >= length && height >= length) {
            return true;
        }
        return false;
    }

    /**
     * 检查文件大小
     *
     * @param fileSize
     * @return
     */
    private static boolean checkFileNeedChange(long fileSize) {
        // The threshold is 307200 bytes, and a file of exactly that size is compressed.
        if (fileSize >= MAX_FLIE_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * 计算步进
     *
     * @param fileSize
     * @return
     */
    private static int computStep(float fileSize) {
        // KB
        float flieSize = fileSize / 1024;
        // MB
        float flieSize2 = flieSize / (1024);
        // Example: 307200 bytes is 300 KB and about 0.29 MB, which is above 0, so the step is 15;
        // only a size of 0 or less reaches the KB branch and gets 5.
        int step = 5;
        if (flieSize2 > 0) {
            step = 15;
        } else {
            if (flieSize > 500) {
                step = 10;
            } else {
                step = 5;
            }
        }
        return step;
    }
}
