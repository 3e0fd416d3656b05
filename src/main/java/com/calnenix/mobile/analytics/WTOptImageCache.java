/*
 * Caches images on disk in the app cache directory. Each file is named by the MD5 hex of its URL,
 * with a "temp" suffix for the temp cache. A lookup counts as a hit when the file exists and
 * decodes as a bitmap. Downloads go through the optimize manager; the callback writes the image as
 * PNG, registers the path in the store and then reports the result to the caller's callback.
 */
package com.calnenix.mobile.analytics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class WTOptImageCache {

    /**
     * A null URL gives null. Each digest byte is masked to 0..255 and written by
     * Integer.toHexString without padding, so byte 0x0A adds "a" and 0xFF adds "ff".
     */
    protected static String hashForURL(URL url) {
        if (url == null) {
            return null;
        }

        byte[] data = url.toString().getBytes();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] digest = md5.digest();

            if (digest.length == 0) {
                return null;
            }

            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                String temp = Integer.toHexString(0xFF & aDigest);
                hexString.append(temp);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            WTCoreLog.e("hashForURL exception:" + e.getMessage());
        } catch (NullPointerException e) {
            WTCoreLog.e("hashForURL exception:" + e.getMessage());
        }

        return null;
    }


    protected static String imageCacheDirectory() {
        // Resolved through the manager's context on every call.
        return WTOptimizeManager.getContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Files sit directly in the cache directory, named only by the hash.
     */
    protected static String pathForURL(URL url) {
        return imageCacheDirectory() + "/" + hashForURL(url);
    }

    static boolean cacheHitForURL(URL aURL, String cacheStatus) {
        //Check to see if we already have the file
        String fullPath = pathForURL(aURL);
        // cacheStatus must be non-null; "temp" checks the suffixed file, and every other status
        // checks the plain one.
        if (cacheStatus.equals("temp")) fullPath = fullPath + "temp";
        File file = new File(fullPath);
        // A hit needs a regular file that BitmapFactory can decode, so a truncated or non-image
        // file counts as a miss; each check decodes the whole file.
        return !file.isDirectory() && file.exists() && BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options()) != null;
    }

    protected static boolean cacheHitForURL(URL url) {
        return cacheHitForURL(url, "current");
    }

    static boolean tempCacheHitForURL(URL aURL)
    {
        return cacheHitForURL(aURL,"temp");
    }

    /**
     * Reads only the unsuffixed file, so an image held only in the temp cache is not returned; an
     * undecodable file yields null from decodeFile.
     */
    protected static Bitmap imageForURL(URL url) {
        String fullPath = pathForURL(url);
        File file = new File(fullPath);

        if (!file.exists())
        {
            return null;
        }

        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
        return bm;
    }

    protected static Bitmap imageWithURL(URL url) {
        return imageForURL(url);
    }

    protected interface ICompletionCallback {
        void completeBlock(Bitmap image);
    }

    /**
     * Declared as an inner, non-static class, so each instance needs an enclosing WTOptImageCache
     * instance.
     */
    protected abstract class IDownloadCompletionCallback {

        protected Object userParams; // Some user-defined parameters.
        protected IDownloadCompletionCallback(Object userParams) {
            this.userParams = userParams;
        }

        public abstract void completeBlock(boolean success);
    }

    /**
     * Carries the unsuffixed path and the caller's callback into the download callback.
     */
    private static final class ImageParams {
        String fullPath;
        IDownloadCompletionCallback completionBlock;
    }

    protected static void downloadImageWithURL(URL url, IDownloadCompletionCallback userCallback) {
        // This overload defaults to the temp cache, unlike cacheHitForURL(URL), which checks
        // "current".
        downloadImageWithURL(url, "temp", userCallback);
    }

    static void downloadImageWithURL(final URL url, final String cacheStatus, final IDownloadCompletionCallback completeCallback) {

        String directoryPath = imageCacheDirectory();
        File cacheDirectory = new File(directoryPath);

        String fullPath = pathForURL(url);

        // The "temp" suffix is appended again when the downloaded image is written
        String filePath = "temp".equals(cacheStatus) ? fullPath + "temp" : fullPath;
        File file = new File(filePath);

        // If the directory and the target file both exist, the callback reports success at once
        // and no download starts; when the directory is missing it is created and the download
        // runs.
        boolean update = true;
        if (cacheDirectory.exists()) {
            if (file.exists()) {
                update = false;
                if (completeCallback != null) completeCallback.completeBlock(true);
            }
        } else {
            cacheDirectory.mkdir();
        }

        if (update) {
            // Create callback block
            final ImageParams userParams = new ImageParams();
            userParams.fullPath = fullPath;
            userParams.completionBlock = completeCallback;

            WTOptTaskDownloadImage downloadImage = new WTOptTaskDownloadImage();
            // The result comes back through completeBlock of this WTOptTaskDownloadImage callback,
            // which receives the ImageParams as userParams.
            WTOptimizeManager.sharedManager().downloadImageURL(url, downloadImage.new ICompletionCallback(userParams) {
                @Override
                protected void completeBlock(Bitmap image) {
                    IDownloadCompletionCallback completionBlock = (userParams != null && ((ImageParams)userParams).completionBlock != null) ? ((ImageParams) userParams).completionBlock : null;

                    // A null image means the download failed: the caller hears false, and nothing
                    // is written or registered.
                    if (image == null) {
                        if (completionBlock != null) completionBlock.completeBlock(false);
                        return;
                    }

                    String fullPath = ((ImageParams)userParams).fullPath;
                    FileOutputStream out = null;

                    try {
                        if ("temp".equals(cacheStatus)) {
                            fullPath = fullPath + "temp";
                        }
                        out = new FileOutputStream(fullPath);
                        image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        WTCoreLog.e("downloadImageWithURL exception:" + e.getMessage());
                    } finally {
                        // Sits in finally, so the URL and path are added to the store for this
                        // status whether or not the write succeeded.
                        WTOptimizeManager.sharedManager().getStore().addImageCache(cacheStatus, url.toString(), fullPath);

                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            // Suppress
                        }
                    }

                    // The image is non-null here, so this reports true.
                    if (completionBlock != null) {
                        completionBlock.completeBlock(image != null);
                    }
                }
            });
        }
    }
}
