/*
 * Downloads one image in the background step of an AsyncTask and hands the decoded bitmap, or
 * null, to an optional callback. Callers set imageURL and completionBlock before execution. The
 * callback runs on the background thread. When the optimize manager is disabled, no request is
 * made and the callback gets null.
 */
package com.calnenix.mobile.analytics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

class WTOptTaskDownloadImage extends AsyncTask<Void, Void, Void> {

    /**
     * Subclasses override completeBlock; userParams carries caller data through to it.
     */
    protected class ICompletionCallback {
        protected Object userParams;

        protected ICompletionCallback(Object oParams) {
            this.userParams = oParams;
        }

        // Use a block to handle the completion with the downloaded data.
        protected void completeBlock(Bitmap downloadedImage) {
        }
    }

    protected URL imageURL;
    protected ICompletionCallback completionBlock;

    @Override
    protected Void doInBackground(Void... arg0) {
        if (WTOptimizeManager.isEnabled()) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            main();
        } else if (completionBlock != null) {
            completionBlock.completeBlock((Bitmap) null);
        }

        return null;
    }

    protected void main() {

        try {

            // Open up a connection to the given URL.
            HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection(Proxy.NO_PROXY);
            connection.setDoInput(true);
            connection.connect();

            // Decode the connections input stream.
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());

            // decodeStream returns null for data it cannot decode, so the callback can get null
            // here too.
            if (completionBlock != null) {
                this.completionBlock.completeBlock(bitmap);
            }

        } catch (IOException exception) {
            // On an IO failure the error is logged and the callback gets null; runtime exceptions
            // are not caught.
            WTCoreLog.e("WTOptTaskDownloadImage url:" + imageURL.toString() + ", exception:" + exception.getMessage());

            if (completionBlock != null) {
                this.completionBlock.completeBlock((Bitmap) null);
            }
        }

    }

}
