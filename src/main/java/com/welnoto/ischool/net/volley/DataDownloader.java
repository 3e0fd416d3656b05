/*
 * Downloads a url into a given file through the request queue shared with HttpServiceClient.
 * Volley calls parseNetworkResponse on its network thread, which writes the body to disk, and then
 * passes the outcome to the callback.
 */
package com.welnoto.ischool.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.util.CoderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件下载（如语音、图片附件）：GET该地址并把响应体写入指定文件，完成后在主线程回调。
 */
public class DataDownloader {

    /**
     * The file is written on the network thread before onComplete; a non-2xx status or a write
     * failure goes to onError and the file may then be left partial.
     */
    public static void downloadFileAsync(String url, final File file, final IAsyncCallback<Void> callback) {
        Request<Void> request = new Request<Void>(Request.Method.GET, url, null) {
            @Override
            protected Response<Void> parseNetworkResponse(NetworkResponse response) {
                FileOutputStream out = null;
                try {
                    // Opens the file for overwriting, so any earlier contents are replaced by the
                    // whole body, which Volley holds in memory as response.data.
                    out = new FileOutputStream(file);
                    out.write(response.data);
                    out.flush();
                    // The body is already on disk, so the result is null and no cache entry is
                    // supplied.
                    return Response.success(null, null);
                } catch (IOException e) {
                    return Response.error(new VolleyError(e));
                } finally {
                    CoderHelper.close(out);
                }
            }

            @Override
            protected void deliverResponse(Void response) {
                // A null callback is allowed; the download then runs without any notification.
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                if (callback != null) {
                    callback.onError(new IAsyncCallback.ErrorInfo(error));
                }
            }
        };

        // Caching is off, so every call fetches the url again and rewrites the file.
        request.setShouldCache(false);
        HttpServiceClient.getRequestQueue().add(request);
    }
}
