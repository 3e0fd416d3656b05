package com.welnoto.ischool.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

/**
 * Clears what the app's web pages left behind: the cache, the cookies (the page sessions) and the
 * pages' local storage.
 */
public class SchoolWebViewHelper {
    public static void clearWebViewCache(Context context) {
        // The cache is cleared through a view, so a throwaway view is made and destroyed.
        SchoolWebView webView = new SchoolWebView(context);
        webView.clearCache(true);
        webView.destroy();
        // The null callback means nobody waits for the cookies to go.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
