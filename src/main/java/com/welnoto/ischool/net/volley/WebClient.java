/*
 * Performs blocking HTTP GET downloads and form POST uploads over HttpURLConnection, keeping
 * cookies between calls in its own CookieManager. Each public call builds a connection in
 * getRequestObject (custom headers, Referer, User-Agent, stored cookies), sends it in sendRequest
 * (writing a WebFormData body for POST), and copies the body out in receiveResponse.
 * receiveResponse also records the status code and final URL and stores returned cookies.
 * Encoding, timeout, proxy and headers are instance settings read by every request, and
 * connections are disconnected in finally blocks.
 */
package com.welnoto.ischool.net.volley;

import android.os.Build;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.StringHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 简易HTTP访问工具，自带CookieManager，具备保存和发送cookie的功能
 */
public class WebClient {

    public static final String TAG = "WebClient";

    /**
     * Finds the charset token after "charset" and optional spaces around "=", ignoring case; for
     * "text/html; Charset = GBK" the match is "GBK".
     */
    private static final Pattern mPatternCharset = Pattern.compile("(?<=charset\\s{0,10}=\\s{0,10})[\\w\\-]+",
            Pattern.CASE_INSENSITIVE);

    static {
        // Android 2.2以前的系统上关闭HTTP Keep-alive
        if (Build.VERSION.SDK_INT < 8) {
            // The property is JVM-wide, so keep-alive is turned off for every HttpURLConnection in
            // the process, not just this client's.
            System.setProperty("http.keepAlive", "false");
        }
    }

    private String mUserAgent;
    /**
     * Used to decode string results, to seed a form's encoding, and as the fallback charset when a
     * response declares none.
     */
    private String mEncoding = "utf-8";
    /**
     * Milliseconds, applied only as the connect timeout in getRequestObject.
     */
    private int mTimeout = 100000;
    private String mReferer;
    /**
     * Null means connections are opened without a proxy.
     */
    private Proxy mProxy = null;
    /**
     * Shared by all requests of this instance; store reads and writes below lock on this object.
     */
    private CookieManager mCookieMgr = new CookieManager();
    /**
     * Copied onto every connection before Referer and User-Agent, so those two replace same-named
     * entries set here.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>(); // 自定义头信息

    /**
     * Keeps its previous value when a request throws before its response is read.
     */
    private int mStatusCode; // 状态码
    private String mResponseUri; // 请求的地址可能被重定向过

    /**
     * 创建模拟网页访问
     */
    public WebClient() {
        // These defaults live in mHeaders, so setHeader can replace them and getHeader can read
        // them.
        setHeader("Accept", "*/*");
        setHeader("Accept-Langauge", "zh-CN,zh;q=0.8");
        setHeader("Accept-Charset", "utf-8,GBK;q=0.7,*;q=0.3");
        mUserAgent = AppService.getUA();
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String encoding) {
        this.mEncoding = encoding;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    public String getReferer() {
        return mReferer;
    }

    public void setReferer(String referer) {
        this.mReferer = referer;
    }

    /**
     * 获取代理，在默认情况下，访问Internet的方式为直接访问
     *
     * @return 代理信息
     */
    public Proxy getProxy() {
        return mProxy;
    }

    /**
     * 设置代理，在默认情况下，访问Internet的方式为直接访问
     *
     * @param value 代理信息
     */
    public void setProxy(Proxy value) {
        mProxy = value;
    }

    /**
     * 设置代理
     *
     * @param host 主机
     * @param port 端口
     */
    public void setProxy(String host, int port) {
        // Always builds an HTTP-type proxy; other proxy types need setProxy(Proxy).
        setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
    }

    /**
     * 获取响应后的Uri
     */
    public String getResponseUri() {
        return mResponseUri;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getHeader(String key) {
        return mHeaders.get(key);
    }

    public void setHeader(String key, String value) {
        // A later call with the same key replaces the earlier value.
        mHeaders.put(key, value);
    }

    public CookieStore getCookieStore() {
        // Returns the live store that requests send from and write to, not a copy.
        return mCookieMgr.getCookieStore();
    }

    private void releaseConnection(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * 创建一个WebFormData，用于表单参数发送
     */
    public WebFormData createWebFormData() {
        // Requires a non-empty client encoding, because the form uses it to URL-encode values and
        // encode multipart headers.
        if (StringHelper.isNullOrEmpty(mEncoding)) {
            throw new RuntimeException("encoding is null");
        }

        return new WebFormData(mEncoding);
    }

    // #region download

    /**
     * 下载将网页资料写入流，默认使用GET方式下载
     *
     * @param url
     * @param outStream
     * @throws IOException
     */
    public void downloadForStream(String url, OutputStream outStream) throws IOException {
        downloadForStream(url, outStream, null);
    }

    /**
     * 下载将网页资料写入流，默认使用GET方式下载
     *
     * @param url
     * @param outStream
     * @param callback
     * @throws IOException
     */
    public void downloadForStream(String url, OutputStream outStream, IProgressChanged callback) throws IOException {
        // No body is passed to sendRequest, so the request method stays at HttpURLConnection's
        // default GET.
        HttpURLConnection webRequest = getRequestObject(url);

        try {
            sendRequest(webRequest, null, null);
            receiveResponse(webRequest, outStream, callback);
        } finally {
            // Disconnect runs even when sending or reading throws.
            releaseConnection(webRequest);
        }
    }

    /**
     * 下载将网页资料写入流，默认使用GET方式下载
     *
     * @param url
     * @param outStream
     * @param callback
     * @param loginToken
     * @throws IOException
     */
    public void downloadForStream(String url, OutputStream outStream, IProgressChanged callback, CookieStore loginToken)
            throws IOException {
        // loginToken cookies are sent only when the client's own store has none for this URL.
        HttpURLConnection webRequest = getRequestObject(url, loginToken);

        try {
            sendRequest(webRequest, null, null);
            receiveResponse(webRequest, outStream, callback);
        } finally {
            releaseConnection(webRequest);
        }
    }

    /**
     * 下载网络资料，返回byte[]，默认使用GET方式下载
     *
     * @param url
     * @return data
     * @throws IOException
     */
    public byte[] downloadForData(String url) throws IOException {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();

        try {
            downloadForStream(url, ms);
            // The bytes are taken before the finally block closes the buffer; closing a
            // ByteArrayOutputStream does not discard its contents.
            return ms.toByteArray();
        } finally {
            CoderHelper.close(ms);
        }
    }

    /**
     * 下载网络资料，返回string，默认使用GET方式下载
     *
     * @param url
     * @return html
     * @throws IOException
     */
    public String downloadForString(String url) throws IOException {
        byte[] data = downloadForData(url);
        // Decodes with the client's configured encoding, not the charset the response declares.
        return new String(data, getEncoding());
    }

    /**
     * 下载网络资料，将网页资料写入文件，默认使用GET方式下载
     *
     * @param url
     * @param fileName
     * @throws IOException
     */
    public void downloadForFile(String url, File fileName) throws IOException {
        downloadForFile(url, fileName, null);
    }

    /**
     * 下载网络资料，将网页资料写入文件，默认使用GET方式下载
     *
     * @param url
     * @param fileName
     * @param callback
     * @throws IOException
     */
    public void downloadForFile(String url, File fileName, IProgressChanged callback) throws IOException {
        // The file is created or truncated before the request is made, so a failed download leaves
        // it empty or partly written.
        FileOutputStream fs = new FileOutputStream(fileName);

        try {
            downloadForStream(url, fs, callback);
        } finally {
            CoderHelper.close(fs);
        }
    }

    /**
     * 下载网络资料，将网页资料写入文件，默认使用GET方式下载
     *
     * @param url
     * @param fileName
     * @param callback
     * @param loginToken
     * @throws IOException
     */
    public void downloadForFile(String url, File fileName, IProgressChanged callback, CookieStore loginToken)
            throws IOException {
        FileOutputStream fs = new FileOutputStream(fileName);

        try {
            downloadForStream(url, fs, callback, loginToken);
        } finally {
            CoderHelper.close(fs);
        }
    }

    // #endregion

    // #region upload

    /**
     * 使用POST方式上传资料，默认使用Content-Type=application/x-www-form-urlencoded
     *
     * @param url
     * @param webData
     * @param outStream
     * @throws IOException
     */
    public void uploadForStream(String url, WebFormData webData, OutputStream outStream) throws IOException {
        // The form takes the client's encoding only when its own is empty; a form from
        // createWebFormData already carries it.
        if (StringHelper.isNullOrEmpty(webData.getEncoding())) {
            webData.setEncoding(getEncoding());
        }

        HttpURLConnection webRequest = getRequestObject(url);

        try {
            // A null contentType lets sendRequest use the form's own: multipart when any field
            // holds a File, URL-encoded otherwise.
            sendRequest(webRequest, webData, null);
            receiveResponse(webRequest, outStream);
        } finally {
            releaseConnection(webRequest);
        }
    }

    /**
     * 使用POST方式上传资料，默认使用Content-Type=application/x-www-form-urlencoded
     *
     * @param url
     * @param webData
     * @return
     * @throws IOException
     */
    public byte[] uploadForData(String url, WebFormData webData) throws IOException {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();

        try {
            uploadForStream(url, webData, ms);
            return ms.toByteArray();
        } finally {
            CoderHelper.close(ms);
        }
    }

    /**
     * 使用POST方式上传资料，默认使用Content-Type=application/x-www-form-urlencoded
     *
     * @param url
     * @param webData
     * @return
     * @throws IOException
     */
    public String uploadForString(String url, WebFormData webData) throws IOException {
        byte[] data = uploadForData(url, webData);

        return new String(data, getEncoding());
    }

    public void uploadForFile(String url, WebFormData webData, File fileName) throws IOException {
        FileOutputStream fs = new FileOutputStream(fileName);

        try {
            uploadForStream(url, webData, fs);
        } finally {
            CoderHelper.close(fs);
        }
    }

    // #endregion

    // #region helper

    private HttpURLConnection getRequestObject(String url) throws IOException {
        return getRequestObject(url, null);
    }

    /**
     * Headers go on in a fixed order: custom headers, then Referer and User-Agent, then Cookie, so
     * the later ones win over same-named custom headers.
     */
    private HttpURLConnection getRequestObject(String url, CookieStore loginToken) throws IOException {
        URL object = new URL(url);
        // This only creates the connection object; nothing is sent yet, so request properties can
        // still be set.
        HttpURLConnection conn = (HttpURLConnection) (mProxy != null ? object.openConnection(mProxy) : object
                .openConnection());

        // set extensible headers
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        conn.setConnectTimeout(mTimeout);

        // set referer
        if (getReferer() != null) {
            conn.setRequestProperty("Referer", getReferer());
        }

        // set user agent
        conn.setRequestProperty("User-Agent", getUserAgent());

        // set cookies
        onSendingCookies(conn, loginToken);

        return conn;
    }

    /**
     * For GET (webData null) this only connects. For POST the body is streamed in chunked mode, so
     * no Content-Length is needed up front, and the output stream is closed before connect;
     * getOutputStream has already connected by then, so the final connect has no further effect.
     */
    private void sendRequest(HttpURLConnection conn, WebFormData webData, String contentType) throws IOException {
        if (webData != null) {
            if (contentType == null) {
                contentType = webData.getContentType();
            }

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size.
            conn.setChunkedStreamingMode(0);

            OutputStream outStream = conn.getOutputStream();
            try {
                webData.writeToStream(outStream);
            } finally {
                CoderHelper.close(outStream);
            }
        }

        conn.connect();
    }

    private void receiveResponse(HttpURLConnection conn, Object outStream) throws IOException {
        receiveResponse(conn, outStream, null);
    }

    /**
     * Accepts an OutputStream, which receives raw bytes with optional progress reporting, or a
     * StringBuilder, which receives text decoded with the response charset; any other target
     * throws InvalidParameterException. Status code, final URL and cookies are recorded only after
     * the whole body has been read.
     */
    private void receiveResponse(HttpURLConnection conn, Object outData, IProgressChanged callback) throws IOException {
        // For HTTP error statuses HttpURLConnection throws here, so mStatusCode, mResponseUri and
        // cookies are not updated for such responses.
        InputStream inStream = conn.getInputStream();

        try {
            OutputStream outStream = null;
            StringBuilder html = null;

            if (outData instanceof OutputStream) {
                outStream = (OutputStream) outData;
            } else if (outData instanceof StringBuilder) {
                html = (StringBuilder) outData;
            } else {
                throw new InvalidParameterException("outStream type error");
            }

            if (html == null) {
                // 将网页资料写入Stream
                int len = conn.getContentLength();

                // 通知下载最大值
                if (callback != null) {
                    // With a known length the callback range is 0 to 100 percent; -1 tells it the
                    // size is unknown, as when there is no Content-Length.
                    callback.onMaxValue(len > 0 ? 100 : -1);
                }

                byte buffer[] = new byte[4096];
                int dataLength;
                int readLength = 0;
                int progress = 0;
                int tempProgress;

                // read returns -1 at end of stream; the loop also stops on a read of 0 bytes.
                while ((dataLength = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, dataLength);

                    if (len > 0) {
                        readLength += dataLength;
                        // The percentage truncates: 250 of 1000 bytes gives 25, 999 of 1000 gives
                        // 99, and the callback fires only when this integer changes, so it runs at
                        // most about 100 times.
                        tempProgress = (int) ((double) readLength / len * 100);

                        if (callback != null && tempProgress != progress) {
                            progress = tempProgress;
                            callback.onValueChanged(progress);
                        }
                    }
                }
            } else {
                // 把网页资料写入StringBuilder
                String charset = getResponseEncoding(conn);
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new InputStreamReader(inStream, charset));
                    String str;

                    // readLine drops line terminators, so the lines are joined without newlines.
                    while ((str = reader.readLine()) != null) {
                        html.append(str);
                    }
                } finally {
                    CoderHelper.close(reader);
                }
            }

            mStatusCode = conn.getResponseCode();
            mResponseUri = conn.getURL().toString();

            Map<String, List<String>> headerFields = conn.getHeaderFields();
            List<String> cookies = null;
            List<String> cookies2 = null;

            // Stops as soon as both cookie header kinds are found; the null key holds the status
            // line and is skipped.
            for (Map.Entry<String, List<String>> a : headerFields.entrySet()) {
                if (a.getKey() == null) {
                    continue;
                }

                // Header names are compared ignoring case, so a server sending "set-cookie" is
                // matched too.
                if (a.getKey().equalsIgnoreCase("Set-Cookie")) {
                    cookies = a.getValue();
                } else if (a.getKey().equalsIgnoreCase("Set-Cookie2")) {
                    cookies2 = a.getValue();
                }

                if (cookies != null && cookies2 != null) {
                    break;
                }
            }

            try {
                // Cookies are stored against the final URL after any redirects, so their default
                // domain and path come from it.
                onReceiveCookies(conn.getURL().toURI(), cookies, cookies2);
            } catch (URISyntaxException e) {
                // 出现URI转换错误则不进行处理
                e.printStackTrace();
            }
        } finally {
            CoderHelper.close(inStream);
        }
    }

    private void onSendingCookies(HttpURLConnection conn) throws IOException {
        onSendingCookies(conn, null);
    }

    /**
     * Builds one Cookie header from the unexpired cookies for this URI; no header is set when none
     * qualify.
     */
    private void onSendingCookies(HttpURLConnection conn, CookieStore loginToken) throws IOException {
        StringBuilder bCookies = new StringBuilder();
        URI uri;

        try {
            uri = conn.getURL().toURI();
        } catch (URISyntaxException e) {
            // 出现URI转换错误，抛出IOException
            throw new IOException(e);
        }

        List<HttpCookie> cookies;

        synchronized (mCookieMgr) {
            // The store returns cookies kept for this URI or whose domain matches its host.
            cookies = mCookieMgr.getCookieStore().get(uri);
        }

        if (cookies == null || cookies.size() == 0) {
            // loginToken is only a fallback, and its getCookies returns all its cookies whatever
            // this URI is.
            if (loginToken != null)
                cookies = loginToken.getCookies();
        }
        for (HttpCookie cookie : cookies) {
            if (cookie.hasExpired()) {
                continue;
            }

            // Cookies sid=9 and lang=en produce "sid=9; lang=en;".
            if (bCookies.length() <= 0) {
                bCookies.append(String.format("%s=%s;", cookie.getName(), cookie.getValue()));
            } else {
                bCookies.append(String.format(" %s=%s;", cookie.getName(), cookie.getValue()));
            }
        }

        if (bCookies.length() > 0) {
            conn.setRequestProperty("Cookie", bCookies.toString());
        }
    }

    /**
     * Runs the Set-Cookie list, then the Set-Cookie2 list, through one loop: t switches to
     * cookies2 after the first pass and the bottom check ends the loop after the second. When both
     * are null, null == null ends it after one empty pass.
     */
    private void onReceiveCookies(URI uri, List<String> cookies, List<String> cookies2) {
        CookieStore cookieStor = mCookieMgr.getCookieStore();
        List<String> t;

        synchronized (mCookieMgr) {
            t = cookies;

            while (true) {
                if (t != null) {
                    for (String cookieString : t) {
                        // One header value may yield several cookies.
                        List<HttpCookie> cookieItems = HttpCookie.parse(cookieString);
                        for (HttpCookie cookieItem : cookieItems) {
                            // Nameless cookies are dropped.
                            if (StringHelper.isNullOrEmpty(cookieItem.getName())) {
                                continue;
                            }

                            // A cookie without Domain defaults to the responding URL's host.
                            if (StringHelper.isNullOrEmpty(cookieItem.getDomain())) {
                                cookieItem.setDomain(uri.getHost());
                            }

                            if (StringHelper.isNullOrEmpty(cookieItem.getPath())) {
                                // A cookie without Path gets one derived from the request path by
                                // StringHelper, or "/" when that result is empty.
                                String path = StringHelper.getLeftStringByLastChar(uri.getPath(), '/');
                                if (StringHelper.isNullOrEmpty(path)) {
                                    path = "/";
                                }
                                cookieItem.setPath(path);
                            }

                            // The store replaces an existing cookie that has the same name, domain
                            // and path.
                            cookieStor.add(uri, cookieItem);
                        }
                    }
                }

                if (t == cookies2) {
                    break;
                }

                t = cookies2;
            }
        }
    }

    /**
     * Falls back to mEncoding when there is no Content-Type or it names no charset.
     */
    private String getResponseEncoding(HttpURLConnection conn) {
        // Content-Type:text/html;charset=utf-8
        String contentType = conn.getContentType();
        String result = mEncoding;

        if (contentType != null) {
            Matcher m = mPatternCharset.matcher(contentType);
            if (m.find()) {
                result = m.group().trim();
            }
        }

        return result;
    }

    // #endregion
}
