/*
 * Sends the slide page's requests to the WIS service over HTTP and hands the answers back on the
 * main thread. Init and InitAccess fill static state that each do_* call reads, so they must run
 * before any request for the answer to reach a view and carry the access fields. Each do_* call
 * names an action and its fields and passes them to request, which builds the JSON body on the
 * caller's thread and posts it from a new thread through post. The answer or failure then goes to
 * the view on the main looper.
 */
package com.draremex.wislib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draremex.wislib.view.WISView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests of the slide (WIS) page: each do_* call posts its arguments as JSON, with the
 * access id and key, to "&lt;api&gt;/&lt;action&gt;" of the WIS service (its address is the system
 * property "wis.api"). The answer goes back to the page script as window.__onResponse(id, body),
 * a document list to the view's callback, a failure to notify_HttpResponseError.
 */
public class JSRequest {
    public static final String API_PROPERTY = "wis.api";
    private static final String TAG = "JSRequest";

    /**
     * Read once per request into a local, so an answer goes to the view that was set when the
     * request was made, even if Init runs again meanwhile.
     */
    private static WISView sView;
    /**
     * Read when a body is built; while unset they are null, and org.json drops a key put with a
     * null value, so the body then lacks access_id and access_key.
     */
    private static String sAccessId;
    private static String sAccessKey;
    /**
     * Results are posted here because the view, a web view, is only touched on the main thread.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public static void Init(Context context, WISView view) {
        sView = view;
    }

    public static void InitAccess(String accessId, String accessKey) {
        sAccessId = accessId;
        sAccessKey = accessKey;
    }

    /**
     * DocList passes no id: its answer goes to setDocList rather than to the page script.
     */
    public static void do_DocList(int page, int pageSize) {
        request("DocList", null, "page", page, "pagesize", pageSize);
    }

    public static void do_ChoseDoc(String wisId, String docId) {
        request("ChoseDoc", null, "wisId", wisId, "docId", docId);
    }

    /**
     * id is the page script's own request id, echoed back to window.__onResponse so the script can
     * match the answer; a null id means the answer is dropped.
     */
    public static void do_PageInfo(String docId, int page, String wisId, String id) {
        request("PageInfo", id, "docId", docId, "page", page, "wisId", wisId);
    }

    public static void do_History(String wisId, String id) {
        request("History", id, "wisId", wisId);
    }

    public static void do_DocInfo(String docId, String id) {
        request("DocInfo", id, "docId", docId);
    }

    public static void do_WisInfo(String wisId, String id) {
        request("WisInfo", id, "wisId", wisId);
    }

    public static void do_SyncDraw(String wisId, String content, String id) {
        request("SyncDraw", id, "wisId", wisId, "content", content);
    }

    public static void do_SyncPage(String wisId, int page, String id) {
        request("SyncPage", id, "wisId", wisId, "page", page);
    }

    /** keyValues: name, value, name, value... */
    private static void request(final String action, final String id, Object... keyValues) {
        final WISView view = sView;
        final JSONObject body = new JSONObject();
        try {
            body.put("access_id", sAccessId);
            body.put("access_key", sAccessKey);
            // Pairs are read two at a time, and a trailing name without a value is skipped: ("a",
            // 1, "b") puts only "a".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException here means nothing is sent and the view hears of no error.
            return;
        }
        // One thread per request, so answers of concurrent requests may come back in any order.
        new Thread(() -> {
            // The property is read on each request, not at Init, so it may be set any time before
            // a call.
            String api = System.getProperty(API_PROPERTY);
            try {
                if (api == null) {
                    throw new IllegalStateException("no WIS api: set -D" + API_PROPERTY);
                }
                // The URL is the property value, a slash and the action name, so the property
                // should not end in a slash.
                final String answer = post(api + "/" + action, body.toString());
                sMain.post(() -> {
                    if (view == null) return;
                    if ("DocList".equals(action)) {
                        view.setDocList(answer);
                    } else if (id != null) {
                        // JSONObject.quote turns both the id and the body into JavaScript string
                        // literals, escaping quotes and line breaks, so any answer text can be
                        // passed as an argument.
                        view.evaluateJavascript("javascript:window.__onResponse(" + JSONObject.quote(id)
                                + "," + JSONObject.quote(answer) + ")", null);
                    }
                });
            } catch (final Exception e) {
                Log.e(TAG, action + ": " + e);
                sMain.post(() -> {
                    // For a server error the message reads, for example, "PageInfo: HTTP 500".
                    if (view != null) view.notify_HttpResponseError(action + ": " + e.getMessage());
                });
            }
        }).start();
    }

    private static String post(String url, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        // Codes of 400 and up are read from the error stream, which may be null when the server
        // sent no body.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
        }
        // The error body has been read but is not passed on; only the code goes into the
        // exception.
        if (code >= 400) {
            throw new IllegalStateException("HTTP " + code);
        }
        // The body is decoded as UTF-8 whatever charset the response declares.
        return buf.toString("UTF-8");
    }
}
