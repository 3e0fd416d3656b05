/*
 * Stores string and long values under fixed keys in the config file "cache_config" through
 * ConfigFileBase. It is a lazily created singleton. It holds three cached payloads (banner, ad,
 * service) and the launch-ad fields (URL, expiry, id, local image path, title). Every getter
 * passes a fallback value, an empty string for text or 0L for numbers.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.base.ConfigFileBase;

public class CacheUtil extends ConfigFileBase {
    /**
     * Holds the one instance built by the first getInstance call and reused by every later call.
     */
    public static CacheUtil mInstance;

    public static CacheUtil getInstance() {
        if (mInstance == null)
            mInstance = new CacheUtil();
        return mInstance;
    }

    private CacheUtil() {
        // ConfigFileBase.init() runs once here, when the single instance is built, before any
        // getter or setter can be reached.
        init();
    }

    @Override
    protected String getConfigFilePath() {
        // Names the one backing file shared by every key in this class.
        return "cache_config";
    }

    /**
     * Each key name here and below must stay stable, because renaming one makes values written
     * under the old name unreachable.
     */
    public static final String BANNER_CACHE_KEY = "banner_key";
    public static final String AD_CACHE_KEY = "ad_key";
    public static final String SERVICE_CACHE_KEY = "service_key";

    public void setBannerCache(String bannerCache) {
        setProperty(BANNER_CACHE_KEY, bannerCache);
    }

    public String getBannerCache() {
        return getProperty(BANNER_CACHE_KEY, "");
    }

    public void setAdCache(String adCache) {
        setProperty(AD_CACHE_KEY, adCache);
    }

    public String getAdCache() {
        return getProperty(AD_CACHE_KEY, "");
    }

    public void setServiceCache(String serviceCache) {
        setProperty(SERVICE_CACHE_KEY, serviceCache);
    }

    public String getServiceCache() {
        return getProperty(SERVICE_CACHE_KEY, "");
    }

    /**
     * 广告图缓存到的本地路径
     */
    private static final String AD_PATH = "ad_path";

    /**
     * 启动广告——广告Url
     */
    private static final String AD_URL = "ad_url";

    /**
     * 启动广告——广告过期时间
     */
    private static final String AD_IMAGE_EXPIRETS = "ad_image_expireTs";

    /**
     * 启动广告——缓存广告ID
     */
    private static final String AD_ID = "ad_id";

    /**
     * 启动广告——广告标题
     */
    private static final String AD_TITLE = "ad_title";

    public void setAdUrl(String url) {
        setProperty(AD_URL, url);
    }

    public String getAdUrl() {
        return getProperty(AD_URL, "");
    }

    public void setAdExpireTs(long expire) {
        // Stored as a long under its own key, separate from the ad image path and URL.
        setProperty(AD_IMAGE_EXPIRETS, expire);
    }

    public long getAdExpireTs() {
        // The 0L fallback is what a caller sees before any expiry has been saved.
        return getProperty(AD_IMAGE_EXPIRETS, 0L);
    }

    public void setAdId(long id) {
        // The ad id is a long, read back with a 0L fallback when unset.
        setProperty(AD_ID, id);
    }

    public long getAdId() {
        return getProperty(AD_ID, 0L);
    }

    public void setAdImagePath(String path) {
        setProperty(AD_PATH, path);
    }

    public String getAdImagePath() {
        return getProperty(AD_PATH, "");
    }

    public void setAdTitle(String title) {
        setProperty(AD_TITLE, title);
    }

    public String getAdTitle() {
        return getProperty(AD_TITLE, "");
    }
}
