/*
 * Sends JSON API calls through one Volley queue that all clients share. getJsonObjectAsync turns
 * the params into a JsonRequest and queues it. On the network thread the request then collects its
 * headers: the client's custom headers, the User-Agent and the matching cookies. It builds its
 * body, and when the reply arrives it stores any Set-Cookie headers before parsing the JSON. Each
 * client keeps its own header map and cookie manager, and each request reads them when it is sent.
 */
package com.welnoto.ischool.net.volley;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 基于Volley的JSON接口客户端。
 * <p>
 * 没有参数时GET该地址；有参数时POST：WebFormData或Map按表单发送（application/x-www-form-urlencoded，
 * 含文件时multipart/form-data），File则以文件内容作为请求体（application/octet-stream）。
 * 自带CookieManager，保存响应的Set-Cookie并在之后的请求中回送；User-Agent为AppService.getUA()。
 * 响应须为JSON对象；非2xx状态、网络错误或无法解析的响应体都经onError交付。回调在主线程上执行。
 */
public class HttpServiceClient {
    /**
     * Socket timeout of one attempt. POSTs are not safe to repeat, so no request is retried.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Static and lazily created, so every HttpServiceClient instance and DataDownloader use the
     * same queue.
     */
    private static RequestQueue mRequestQueue;

    private final String mUserAgent = AppService.getUA();
    /**
     * Read on the network thread by getHeaders and written by setHeader, hence the concurrent map.
     */
    private final Map<String, String> mHeaders = new ConcurrentHashMap<String, String>(); // 自定义头信息
    /**
     * Volatile, so a manager replaced by setCookieStore is seen by requests on network threads;
     * cookies held by the old manager are not carried over.
     */
    private volatile CookieManager mCookieMgr = new CookieManager();

    /**
     * One queue for every client and for DataDownloader, created on first use.
     */
    static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = RequestQueueFactory.newNoCacheRequestQueue(new HurlStack());
        }
        return mRequestQueue;
    }

    /**
     * 设置随每个请求发送的头信息
     */
    protected void setHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * 替换保存cookie的存储，之后的请求从中读取并写入cookie
     */
    protected void setCookieStore(CookieStore cookieStore) {
        // A null policy gives CookieManager's default, which accepts cookies only from the server
        // that sent them.
        mCookieMgr = new CookieManager(cookieStore, null);
    }

    protected void clearCookieStore() {
        // Clears whichever store is installed now; for a PersistentCookieStore this also clears
        // its saved copy.
        mCookieMgr.getCookieStore().removeAll();
    }

    /**
     * 按utf-8进行URL编码，用于拼入查询串；null编码为空串
     */
    protected String getUrlEncoderString(String value) {
        // Null becomes "", so a query gets "key=" rather than the text "null".
        if (value == null) {
            return "";
        }
        try {
            // Spaces become '+' and reserved characters are percent-encoded; for example, "a b&c"
            // becomes "a+b%26c".
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // utf-8 is always supported, so this does not happen in practice.
            throw new RuntimeException(e);
        }
    }

    protected Request<JSONObject> getJsonObjectAsync(String url, IAsyncCallback<JSONObject> callback) {
        return getJsonObjectAsync(url, null, callback);
    }

    /**
     * 请求url并返回JSON对象（异步）
     *
     * @param params null、WebFormData、Map或File
     */
    protected Request<JSONObject> getJsonObjectAsync(String url, Object params, IAsyncCallback<JSONObject> callback) {
        JsonRequest request;
        if (params == null) {
            request = new JsonRequest(Request.Method.GET, url, null, null, callback);
        } else if (params instanceof WebFormData) {
            request = new JsonRequest(Request.Method.POST, url, (WebFormData) params, null, callback);
        } else if (params instanceof Map) {
            // Map entries are copied into a form; keys and non-null values go through their string
            // form, so {id: 5} becomes field "id" = "5".
            WebFormData formData = new WebFormData();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                formData.setField(String.valueOf(entry.getKey()),
                        entry.getValue() == null ? null : entry.getValue().toString());
            }
            request = new JsonRequest(Request.Method.POST, url, formData, null, callback);
        } else if (params instanceof File) {
            request = new JsonRequest(Request.Method.POST, url, null, (File) params, callback);
        } else {
            // Any other type fails on the caller's thread before anything is queued.
            throw new IllegalArgumentException("不支持的参数类型：" + params.getClass().getName());
        }

        request.setShouldCache(false);
        // Zero retries with a backoff of 1 means a single attempt of up to TIMEOUT_MS.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        getRequestQueue().add(request);
        // The returned request is already queued; cancelling it through Volley suppresses its
        // callbacks.
        return request;
    }

    /**
     * Scheme, host, port and path of the url, enough for cookie matching; the query may hold
     * characters that URI rejects, so it is left out.
     */
    private static URI getCookieUri(String url) throws IOException {
        try {
            URL u = new URL(url);
            String path = u.getPath().isEmpty() ? "/" : u.getPath();
            return new URI(u.getProtocol(), null, u.getHost(), u.getPort(), path, null, null);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private class JsonRequest extends Request<JSONObject> {
        private final WebFormData mFormData;
        private final File mBodyFile;
        private final IAsyncCallback<JSONObject> mCallback;

        JsonRequest(int method, String url, WebFormData formData, File bodyFile, IAsyncCallback<JSONObject> callback) {
            super(method, url, null);
            mFormData = formData;
            mBodyFile = bodyFile;
            mCallback = callback;
        }

        /**
         * Cookies go out as "a=1; b=2" whatever their version; those expired, on another path or
         * secure over plain http are left out.
         */
        @Override
        public Map<String, String> getHeaders() {
            // Copying the map keeps User-Agent and Cookie out of the shared mHeaders; a custom
            // "User-Agent" header is overwritten here.
            Map<String, String> headers = new HashMap<String, String>(mHeaders);
            headers.put("User-Agent", mUserAgent);
            try {
                URI uri = getCookieUri(getUrl());
                List<String> cookies = new LinkedList<String>();
                // The store matches on host or domain, while path, expiry and the secure flag are
                // checked below; for example, path "/api" matches "/api/list".
                for (HttpCookie cookie : mCookieMgr.getCookieStore().get(uri)) {
                    String path = cookie.getPath() == null ? "/" : cookie.getPath();
                    if (cookie.hasExpired() || !uri.getPath().startsWith(path)
                            || (cookie.getSecure() && !"https".equalsIgnoreCase(uri.getScheme()))) {
                        continue;
                    }
                    cookies.add(cookie.getName() + "=" + cookie.getValue());
                }
                if (!cookies.isEmpty()) {
                    headers.put("Cookie", TextUtils.join("; ", cookies));
                }
            } catch (IOException e) {
                // 地址无法解析时不带cookie，请求本身随后会失败
                e.printStackTrace();
            }
            return headers;
        }

        @Override
        public String getBodyContentType() {
            if (mFormData != null) {
                return mFormData.getContentType();
            }
            // When there is neither form data nor a file, Volley's default form content type is
            // used.
            return mBodyFile != null ? "application/octet-stream" : super.getBodyContentType();
        }

        /**
         * Built on the network thread, so files are read there; a missing file fails the request
         * through onError.
         */
        @Override
        public byte[] getBody() {
            if (mFormData != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                mFormData.writeToStream(out);
                return out.toByteArray();
            }
            if (mBodyFile != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    FileInputStream in = new FileInputStream(mBodyFile);
                    try {
                        byte[] buffer = new byte[4096];
                        int n;
                        // read returns -1 at end of file, so the loop copies the whole file in 4
                        // KB chunks.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    return out.toByteArray();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            // A GET has no body.
            return null;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // Cookies are saved first, so they are kept even when the body turns out not to be
            // JSON.
            saveCookies(response);
            try {
                String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
                // The charset comes from the Content-Type header and defaults to utf-8; caching is
                // off, so no cache entry is given.
                return Response.success(new JSONObject(new String(response.data, charset)), null);
            } catch (Exception e) {
                // A bad charset or a body that is not a JSON object becomes a ParseError and
                // reaches onError.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError error) {
            // Error responses may set cookies too.
            if (error.networkResponse != null) {
                saveCookies(error.networkResponse);
            }
            return error;
        }

        private void saveCookies(NetworkResponse response) {
            if (response.allHeaders == null) {
                return;
            }
            // Volley lists each header line on its own, so repeated Set-Cookie lines are grouped
            // into the name-to-list map that CookieManager.put expects.
            Map<String, List<String>> headers = new HashMap<String, List<String>>();
            for (Header header : response.allHeaders) {
                List<String> values = headers.get(header.getName());
                if (values == null) {
                    values = new LinkedList<String>();
                    headers.put(header.getName(), values);
                }
                values.add(header.getValue());
            }
            try {
                // CookieManager picks out Set-Cookie and Set-Cookie2 headers, ignoring case, and
                // passes the accepted cookies to the current store.
                mCookieMgr.put(getCookieUri(getUrl()), headers);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // A null callback is allowed; the response is then dropped.
            if (mCallback != null) {
                mCallback.onComplete(response);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            if (mCallback != null) {
                mCallback.onError(new IAsyncCallback.ErrorInfo(error));
            }
        }
    }
}
