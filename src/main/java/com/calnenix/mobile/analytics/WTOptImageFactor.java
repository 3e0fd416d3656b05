/*
 * An image factor whose raw value is a remote URL string. Constructing one starts at most one
 * download per URL and cache status, tracked in the store's downloaded-image map. The factor is
 * ready once the cached file for its status decodes as a bitmap. Constructors given no cacheStatus
 * use "current".
 */
package com.calnenix.mobile.analytics;

import java.net.URL;
import java.util.HashMap;

public class WTOptImageFactor extends WTOptFactor {

    /**
     * Every constructor ends in setup, so creating a factor can start a download.
     */
    protected WTOptImageFactor(String remoteURL, String identifier, String wtIdentifier) {
        this.rawValue = remoteURL;
        this.identifier = identifier;
        this.wtIdentifier = wtIdentifier;
        this.cacheStatus = "current";
        setup();
    }

    WTOptImageFactor(String remoteURL, String identifier, String wtIdentifier, String cacheStatus) {
        this.rawValue = remoteURL;
        this.identifier = identifier;
        this.wtIdentifier = wtIdentifier;
        this.cacheStatus = cacheStatus;
        setup();
    }

    protected WTOptImageFactor(String remoteURL, String identifier, long testIdentifier, String wtIdentifier) {
        this.rawValue = remoteURL;
        this.identifier = identifier;
        this.testIdentifier = testIdentifier;
        this.wtIdentifier = wtIdentifier;
        this.cacheStatus = "current";
        setup();
    }

    WTOptImageFactor(String remoteURL, String identifier, long testIdentifier, String wtIdentifier, String cacheStatus) {
        this.rawValue = remoteURL;
        this.identifier = identifier;
        this.testIdentifier = testIdentifier;
        this.wtIdentifier = wtIdentifier;
        this.cacheStatus = cacheStatus;
        setup();
    }

    protected URL remoteURL() {
        // A non-String rawValue yields null; a malformed URL string is caught and logged, and also
        // yields null.
        if (!(rawValue instanceof String))
            return null;

        try {
            return new URL((String) rawValue);
        } catch (Exception e) {
            WTCoreLog.e("remoteURL exception:" + e.getMessage());
        }
        return null;
    }

    @Override
    protected boolean isReady() {
        // Temp factors check the suffixed file, all others the plain one, matching where
        // downloadImageWithURL writes for that status.
        return cacheStatus.equals("temp") ? WTOptImageCache.tempCacheHitForURL(remoteURL()) : WTOptImageCache.cacheHitForURL(remoteURL());
    }

    protected void setup() {
        // Skips caching when rawValue is not a well-formed URL string, because
        // remoteURL then returns null.
        URL url = remoteURL();
        if (url == null) {
            return;
        }
        String key = url.toString();
        // Makes sure we only process an image once
        WTOptStore store = WTOptimizeManager.sharedManager().getStore();

        // The store maps each cacheStatus to a map whose keys are URLs already queued; the
        // empty-string value only marks presence. A URL is marked before its download starts, so a
        // second factor with the same URL and status returns early.
        HashMap<String, String> cacheMap = (HashMap) store.getDownloadedImageCacheMap().get(cacheStatus);
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
            cacheMap.put(key, "");
            store.getDownloadedImageCacheMap().put(cacheStatus, cacheMap);
        } else {
            String obj = (String) cacheMap.get(key);
            if (obj != null) {
                return;
            }
            HashMap<String, String> map = (HashMap) store.getDownloadedImageCacheMap().get(cacheStatus);
            map.put(key, "");
        }

        // Update local cache with new image
        WTOptImageCache.downloadImageWithURL(remoteURL(), cacheStatus, (WTOptImageCache.IDownloadCompletionCallback) null);
    }
}
