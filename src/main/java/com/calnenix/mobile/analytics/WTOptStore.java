/*
 * Keeps the client-side cache of optimization projects, tests and factors, delegating storage to a
 * database singleton and attaching related objects to each other as they are read. Factors can be
 * seeded from a raw JSON resource and are kept under a cache status of "current" or "temp";
 * readiness checks load every factor, attach its test and ask the test whether it is ready.
 * updateOptimizeTestCacheStatuses deletes the "current" data, copies "temp" image files to their
 * "current" paths and then has the database update cache statuses. Server cookies are split by
 * name: "_WT.control" cookies wait in memory per key until saveControlCookieForTestAlias moves
 * them to the persistent store, and all others are stored at once.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WTOptStore {

    /**
     * Every persistent cookie is added and read back under this one URI, so the add and get calls
     * must keep using the same value.
     */
    private static final URI ourURI = URI.create(
        "http://sdc.customer.example");
    private WTOptDatabase optimizeDatabase;
    private Context context = null;
    private WTPersistentCookieStore persistentCookieStore = null;
    // Storage for temporary "_WT.control" cookies
    private HashMap<String, WTPersistentCookieStore.SerializableCookie> temporaryControlCookieStorage;
    /**
     * Outer key is the cache stage ("temp" or "current" here); inner map goes from image URL to
     * local file path.
     */
    private HashMap<String, HashMap<String, String>> downloadedImageCacheMap = new HashMap<String, HashMap<String, String>>();

    protected interface Completion {
        public abstract void completion(WTOptProject project);
    }

    protected WTOptStore(Context context) {
        this.context = context;
        this.persistentCookieStore = new WTPersistentCookieStore(this.context);
        this.optimizeDatabase = WTOptDatabase.getInstance(context);
        this.temporaryControlCookieStorage = new HashMap<String, WTPersistentCookieStore.SerializableCookie>();

    }

    protected WTOptDatabase getOptimizeDatabase() {
        return this.optimizeDatabase;
    }

    protected long projectCount() {
        return this.optimizeDatabase.projectCount();
    }

    protected long testCount() {
        return this.optimizeDatabase.testCount();
    }

    protected long factorCount() {
        return this.optimizeDatabase.factorCount();
    }

    // ---------------------------------------------------------------------------------
    // Local Factor Access
    // ---------------------------------------------------------------------------------
    protected ArrayList<WTOptFactor> jsonOptimizeFactorForIdentifier(String wtIdentifier, String optIdentifier) {
        // Defaults the cache status to "current".
        return jsonOptimizeFactorForIdentifier(wtIdentifier, optIdentifier, "current");
    }

    /**
     * Finds a raw resource named after the lower-cased wtIdentifier, reads it as a JSON array and,
     * for each element, saves the optIdentifier value to the database and builds the matching
     * factor. "imageOptimization" gives image factors, "switchingOptimization" or
     * "switchingOptimizationB" give switching factors, and any other name gives multivariate
     * factors. Returns null when there is no resource, the resource is empty, or a JSON or IO
     * error occurs.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    ArrayList<WTOptFactor> jsonOptimizeFactorForIdentifier(String wtIdentifier, String optIdentifier, String cacheStatus) {

        ArrayList<WTOptFactor> factors = new ArrayList<WTOptFactor>();
        try {
            // getIdentifier returns 0 when no resource has that name, e.g. "ImageOptimization" is
            // looked up as "imageoptimization".
            int jsonid = context.getResources().getIdentifier(wtIdentifier.toLowerCase(), "raw", context.getPackageName());

            if (jsonid == 0) {
                return null;
            }

            InputStream inputStream = context.getResources().openRawResource(jsonid);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[inputStream.available()];

            inputStream.read(buffer);
            if (buffer.length == 0) {
                return null;
            }

            String jsonData = new String(buffer);

            JSONArray factorArray = new JSONArray(jsonData);
            // Every factor from this resource is tied to the highest test identifier currently in
            // the database.
            long currentTestID = this.getOptimizeDatabase().getTestsMaxIdentifier();

            // Loop through them and add them to the database as factors (or images).
            if (wtIdentifier.equalsIgnoreCase("imageOptimization")) {

                for (int i = 0; i < factorArray.length(); i++) {
                    // getBytes() with no argument encodes in the platform default charset.
                    getOptimizeDatabase().saveFactorsToDB(WTOptImageFactor.class.getSimpleName(), factorArray.getJSONObject(i).getString(optIdentifier).getBytes(),
                        currentTestID, wtIdentifier, optIdentifier, cacheStatus);
                    WTOptImageFactor imageFactor = new WTOptImageFactor(factorArray.getJSONObject(i).getString(optIdentifier), wtIdentifier, optIdentifier, cacheStatus);
                    factors.add(imageFactor);
                }
            } else if (wtIdentifier.equalsIgnoreCase("switchingOptimization") || wtIdentifier.equalsIgnoreCase("switchingOptimizationB")) {

                for (int i = 0; i < factorArray.length(); i++) {
                    getOptimizeDatabase().saveFactorsToDB(WTOptSwitchingFactor.class.getSimpleName(), factorArray.getJSONObject(i).getString(optIdentifier).getBytes(),
                        currentTestID, wtIdentifier, optIdentifier, cacheStatus);
                    WTOptSwitchingFactor switchingFactor = new WTOptSwitchingFactor(factorArray.getJSONObject(i).getString(optIdentifier), wtIdentifier, optIdentifier);
                    factors.add(switchingFactor);
                }
            } else {

                for (int i = 0; i < factorArray.length(); i++) {
                    getOptimizeDatabase().saveFactorsToDB(WTOptMultivariateFactor.class.getSimpleName(), factorArray.getJSONObject(i).getString(optIdentifier).getBytes(),
                        currentTestID, wtIdentifier, optIdentifier, cacheStatus);
                    // Unlike the other branches, this one requires the value to be a nested JSON
                    // object.
                    WTOptFactor multivariateFactor = new WTOptMultivariateFactor(factorArray.getJSONObject(i).getJSONObject(optIdentifier), wtIdentifier, optIdentifier, cacheStatus);
                    factors.add(multivariateFactor);
                }
            }

            return factors;

        } catch (org.json.JSONException e) {
            // Factors saved before the failing element stay in the database, but the caller gets
            // null.
            e.printStackTrace();
        } catch (java.io.IOException e) {
            WTCoreLog.e("WTOptFactor IOException: " + e.getMessage());
        }

        return null;

    }

    /**
     * Attaches to each stored factor its test and links that test's factors. Null factors and
     * factors without a test are skipped. As soon as one attached test is not ready the whole
     * result is null, so a partly ready list is never returned; an empty result is also reported
     * as null.
     */
    protected ArrayList<WTOptFactor> optimizeFactorsForIdentifier(String wtOptifier) {

        ArrayList<WTOptFactor> testedFactors = new ArrayList<WTOptFactor>();

        for (WTOptFactor factor : this.optimizeDatabase.getFactorsForWtIdentifier(wtOptifier)) {

            if (factor != null) {
                factor.test = this.optimizeTestForIdentifier(factor.testIdentifier);

                if (factor.test != null) {

                    factor.test.linkFactorsWithDatabase(this.optimizeDatabase);

                    if (!factor.test.isReady()) {
                        return null;
                    }

                    testedFactors.add(factor);
                }
            }

        }

        return testedFactors.size() == 0 ? null : testedFactors;
    }

    // ---------------------------------------------------------------------------------
    // Cached Tests and Projects
    // ---------------------------------------------------------------------------------
    protected WTOptTest optimizeTestForIdentifier(long identifier) {
        return this.optimizeDatabase.getTestForIdentifier(identifier);
    }

    protected WTOptTest optimizeTestForAlias(String alias) {
        // The returned test has its project attached under the "current" status.
        WTOptTest test = this.optimizeDatabase.getTestForAlias(alias);

        if (test != null) {
            test.project = optimizeProjectForIdentifier(test.projectIdentifier);
        }

        return test;
    }

    protected WTOptProject optimizeProjectForIdentifier(long identifier) {
        // Defaults the cache status to "current".
        return this.optimizeDatabase.getProjectForIdentifier(identifier, "current");
    }

    WTOptProject optimizeProjectForIdentifier(long identifier, String cacheStatus) {
        return this.optimizeDatabase.getProjectForIdentifier(identifier, cacheStatus);
    }

    protected WTOptProject storeProjectWithData(byte[] data, long domainIdentifier, String responseString) {
        return storeProjectWithData(data, domainIdentifier, responseString, "current");
    }

    /**
     * The project is built from the response, given the domain id and written to the database
     * before it is returned.
     */
    WTOptProject storeProjectWithData(byte[] data, long domainIdentifier, String responseString, String cacheStatus) {
        WTOptProject project = WTOptProject.projectWithResponse(data, responseString, cacheStatus);
        project.setDomainId(domainIdentifier);
        project.saveToDatabase(this.optimizeDatabase);
        return project;
    }

    /**
     * The database result is dereferenced without a null check; its tests are linked first, then
     * each test's factors.
     */
    protected WTOptProject projectWithDomainIdentifier(int identifier) {

        WTOptProject project = this.optimizeDatabase.getProjectsForDomainIdentifier(identifier);
        project.linkTestsWithDatabase(this.optimizeDatabase);

        for (WTOptTest test : project.tests) {
            test.linkFactorsWithDatabase(this.optimizeDatabase);
        }

        return project;
    }

    @SuppressWarnings("unused")
    protected void fetchProjectWithDomainIdentifier(int identifier, Completion completion) {

        WTOptProject project = this.projectWithDomainIdentifier(identifier);

        if (project != null) {
            project.linkTestsWithDatabase(this.optimizeDatabase);
            completion.completion(project);
        } else {
            completion.completion((WTOptProject) null);
        }

    }

    // ---------------------------------------------------------------------------------
    // Cookie Handling
    // ---------------------------------------------------------------------------------
    protected HashMap temporaryControlCookieStorage() {

        if (this.temporaryControlCookieStorage == null) {
            this.temporaryControlCookieStorage = new HashMap<String, WTPersistentCookieStore.SerializableCookie>();
        }

        return this.temporaryControlCookieStorage;
    }

    protected List cachedTestsForLocation(String location) {
        return cachedTestsForLocation(location, "current");
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    List cachedTestsForLocation(String location, String cacheStatus) {

        List tests = (List) this.optimizeDatabase.getTestList(location, cacheStatus);

        for (WTOptTest test : (List<WTOptTest>) tests) {
            test.project = this.optimizeProjectForIdentifier(test.projectIdentifier, cacheStatus);
            if( test.project != null){
                test.project.tests = tests;
            }
            test.linkFactorsWithDatabase(this.optimizeDatabase, cacheStatus);
        }

        return tests;

    }

    /**
     * Each key of the JSON object is a cookie name whose object supplies "timeout", "type" and
     * "value"; any type other than "persisted" marks the cookie as discardable. The path is "/"
     * plus cookieKey, e.g. cookieKey "home" gives "/home". Control cookies are keyed by cookieKey
     * alone, so a later one for the same key replaces the earlier one. A JSON error stops the
     * loop, and cookies already handled stay stored.
     */
    protected void saveCookies(JSONObject cookies, String cookieKey) {

        if (cookies != null) {
            try {
                // Fetch the cookie names.
                Iterator<String> keysIterator = cookies.keys();
                String key;

                while (keysIterator.hasNext()) {
                    key = keysIterator.next();
                    JSONObject cookieProperties = cookies.getJSONObject(key);
                    long timeout = cookieProperties.getLong("timeout");
                    final boolean cookieDiscard = !(cookieProperties.getString("type").equals("persisted"));

                    HttpCookie cookie = new HttpCookie(key, (String) cookieProperties.get("value"));
                    WTPersistentCookieStore.SerializableCookie serializableCookie = this.persistentCookieStore.new SerializableCookie(cookie);
                    serializableCookie.setDomain("ots.optimize.com");
                    serializableCookie.setDiscard(cookieDiscard);
                    serializableCookie.setPath("/" + cookieKey);
                    serializableCookie.setExpire(timeout);

                    if (key.startsWith("_WT.control", 0)) {
                        this.temporaryControlCookieStorage.put(cookieKey, serializableCookie);
                    } else {
                        this.persistentCookieStore.add(ourURI, serializableCookie);
                    }

                }

            } catch (JSONException je) {
                WTCoreLog.e("saveCookies JSONException: " + je.getMessage());
            }
        }

    }

    /**
     * Maps each persistent cookie name to a map with "value" and a "type" of "session" when
     * discard is set or "persisted" otherwise, mirroring the type rule in saveCookies. If two
     * cookies share a name, the later one in the list wins.
     */
    protected Map<String, Object> activeCookieDictionary() {
        Map<String, Object> activeCookies = new HashMap<String, Object>();

        List<WTPersistentCookieStore.SerializableCookie> cookies = this.persistentCookieStore.get(ourURI);

        if ((cookies != null) && (cookies.size() > 0)) {

            for (WTPersistentCookieStore.SerializableCookie cookie : cookies) {

                String cookieType;
                cookieType = cookie.getDiscard() ? "session" : "persisted";

                Map<String, String> cookieDictionary = new HashMap<String, String>();
                cookieDictionary.put("value", cookie.getValue());
                cookieDictionary.put("type", cookieType);

                activeCookies.put(cookie.getName(), cookieDictionary);
            }

        }

        return activeCookies;
    }

    /**
     * Moves the pending control cookie for this alias into the persistent store only once; a
     * second call finds nothing and does nothing.
     */
    protected void saveControlCookieForTestAlias(String testAlias) {

        WTPersistentCookieStore.SerializableCookie cookie = this.temporaryControlCookieStorage.get(testAlias);

        if (cookie != null) {
            this.temporaryControlCookieStorage.remove(testAlias);
            this.persistentCookieStore.add(ourURI, cookie);
        }

    }

    /**
     * Forgets every stage of image paths without deleting the files, empties the whole database
     * and drops pending control cookies.
     */
    protected void flushOptimizeTestCache() {
        this.downloadedImageCacheMap.clear();
        this.optimizeDatabase.deleteData();
        this.temporaryControlCookieStorage.clear();
    }

    void flushOptimizeTestCurrentCache() {
        this.optimizeDatabase.deleteData("current");
        this.temporaryControlCookieStorage.clear();
        // The boolean result is discarded; the call only attaches tests to the remaining factors.
        areAllTestsCached();
    }

    void flushOptimizeTestTempCache() {
        this.optimizeDatabase.deleteData("temp");
        this.temporaryControlCookieStorage.clear();
    }

    /**
     * Order matters: "current" rows are deleted first, then "temp" images are copied and
     * registered under "current", and only then are the database statuses updated.
     */
    void updateOptimizeTestCacheStatuses() {
        flushOptimizeTestCurrentCache();
        updateCachedImages();
        optimizeDatabase.updateCacheStatuses();
    }

    /**
     * Returns false when there are no factors, a factor is null, its test is missing or the test
     * is not ready; it returns true only when every factor's test is ready. Falls back to the
     * context-free getInstance() if the database field is null.
     */
    public boolean areAllTestsCached() {
        if (this.optimizeDatabase == null) {
            this.optimizeDatabase = WTOptDatabase.getInstance();
        }

        ArrayList<WTOptFactor> allFactors = this.optimizeDatabase.getAllFactors();
        if (allFactors.isEmpty()) {
            return false;
        }
        for (WTOptFactor factor : allFactors) {
            if (factor == null) {
                return false;
            }
            factor.test = this.optimizeDatabase.getTestForIdentifier(factor.testIdentifier);

            if (factor.test == null) {
                return false;
            }
            factor.test.linkFactorsWithDatabase(this.optimizeDatabase);
            if (!factor.test.isReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same checks as areAllTestsCached, with every lookup and link restricted to the "temp"
     * status.
     */
    boolean areAllTempTestsCached() {
        if (this.optimizeDatabase == null) {
            this.optimizeDatabase = WTOptDatabase.getInstance();
        }

        ArrayList<WTOptFactor> allFactors = this.optimizeDatabase.getAllFactors("temp");
        if (allFactors.isEmpty()) {
            return false;
        }
        for (WTOptFactor factor : allFactors) {
            if (factor == null) {
                return false;
            }
            factor.test = this.optimizeDatabase.getTestForIdentifier(factor.testIdentifier, "temp");

            if (factor.test == null) {
                return false;
            }
            factor.test.linkFactorsWithDatabase(this.optimizeDatabase, "temp");
            if (!factor.test.isReady()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasTestsUpdateTimeoutPassed() {
        // The domain id is read from config as a String and parsed here, outside the try, so a
        // missing or non-numeric value throws to the caller.
        long domainIdentifier = Long.valueOf((String) WTOptimizeManager.sharedManager().getConfig().getOptimizeValueForKey("wt_opt_domain_id")).longValue();
        boolean hasTestsTimedOut = false;
        try {

            // Goes through the shared manager's store rather than this instance. Any exception in
            // this block, such as no project for the domain, leaves the result false.
            double lastUpdatedTimestamp = WTOptimizeManager.sharedManager().getStore().optimizeDatabase.getProjectsForDomainIdentifier(domainIdentifier).lastUpdated;
            // Compares milliseconds since lastUpdated with the configured timeout, e.g. a timeout
            // of 3600000 and an update 4000000 ms ago gives true.
            if (((Double) WTCoreConfigSetting.OPTIMIZE_TESTS_UPDATE_TIMEOUT_MILLISECONDS.getParsedValue()) < System.currentTimeMillis() - lastUpdatedTimestamp) {
                hasTestsTimedOut = true;
            }
        } catch (Exception ignored) {
        }

        return hasTestsTimedOut;
    }

    /**
     * Enables the manager if needed and flushes every cached stage before building a "current"
     * update task with empty callbacks, marked as a manual call. With background set, the task is
     * queued on the collector; otherwise it runs on the calling thread and any exception is only
     * printed.
     */
    public void updateTestCache(boolean background) {

        if (!WTOptimizeManager.isEnabled()) {
            WTOptimizeManager.enable();
        }

        WTOptimizeManager manager = WTOptimizeManager.sharedManager();

        this.flushOptimizeTestCache();

        WTTaskUpdateTestCache updateTask = new WTTaskUpdateTestCache();
        updateTask.cacheStatus = "current";
        updateTask.complete = new WTTaskUpdateTestCache.ICompletionCallback() {
            @Override
            public void singleProjectCompleted(WTOptTaskPollServer op, WTOptProject project, String cacheStatus) {
            }

            @Override
            public void allProjectsCompleted(WTOptTaskPollServer op, List<WTOptProject> optImageInfos,
                String cacheStatus) {
            }
        };
        updateTask.isManualCall = true;

        if (background) {
            manager.getCollector().addTaskAsync(updateTask);
        } else {
            try {
                updateTask.runTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    HashMap<String, HashMap<String, String>> getDownloadedImageCacheMap() {
        return this.downloadedImageCacheMap;
    }

    /**
     * Keeps the first non-empty path for each URL within a stage, e.g. adding "/a" and then "/b"
     * for the same URL keeps "/a". A null or empty stored path is overwritten.
     */
    void addImageCache(String cacheStage, String imageUrl, String path) {
        HashMap<String, String> tempImageCache = this.downloadedImageCacheMap.get(cacheStage);
        if (tempImageCache != null) {
            String cachedImagePath = tempImageCache.get(imageUrl);
            if (cachedImagePath != null && !cachedImagePath.isEmpty()) {
                return;
            } else {
                this.downloadedImageCacheMap.get(cacheStage).put(imageUrl, path);
            }

        } else {
            tempImageCache = new HashMap<String, String>();
            tempImageCache.put(imageUrl, path);
            this.downloadedImageCacheMap.put(cacheStage, tempImageCache);
        }
    }

    /**
     * Deletes the file for each non-empty path, ignoring the delete result, then empties the
     * stage's map while keeping the stage key.
     */
    void deleteCachedImages(String cacheStage) {
        HashMap<String, String> tempImageCache = this.downloadedImageCacheMap.get(cacheStage);

        if (tempImageCache != null) {
            for (String key : tempImageCache.keySet()) {
                String imagePath = tempImageCache.get(key);
                if (imagePath != null && !imagePath.isEmpty()) {
                    File imageFile = new File(imagePath);
                    imageFile.delete();
                }
            }

            this.downloadedImageCacheMap.get(cacheStage).clear();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and closes both streams even when a copy
     * step throws.
     */
    private static void copyFile(File source, File destination) throws IOException {
        FileInputStream inputStream = new FileInputStream(source);

        try {
            FileOutputStream outputStream = new FileOutputStream(destination);

            try {
                byte[] buffer = new byte[1024];

                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Copies each "temp" image that has a path to its "current" location.
     */
    void updateCachedImages() {
        HashMap<String, String> tempImageCache = this.downloadedImageCacheMap.get("temp");
        if (tempImageCache != null) {
            for (String imageUrl : tempImageCache.keySet()) {
                String imagePath = tempImageCache.get(imageUrl);
                if (imagePath != null && !imagePath.isEmpty()) {
                    replaceCachedImages(imagePath, imageUrl);
                }
            }
        }

    }

    /**
     * The "current" path is the path with every occurrence of "temp" removed, e.g.
     * "/cache/tempimg.png" becomes "/cache/img.png". An existing destination file is kept as is.
     * The path is registered under "current" whenever the source exists, even if the copy failed.
     */
    private void replaceCachedImages(String imagePath, String imageUrl) {
        String newPath = imagePath.replace("temp", "");
        File oldFile = new File(imagePath);
        if (oldFile.exists()) {
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                try {
                    copyFile(oldFile, newFile);
                } catch (IOException e) {
                    WTCoreLog.e("Failed to replace cached images:",e);
                }

            }

            addImageCache("current", imageUrl, newPath);
        }
    }

    protected void cleanExpiredTests() {
        this.optimizeDatabase.cleanExpiredTests();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void collectPageViewInfoWithUniqueValue(Map<String, Map<String, Object>> info, String testAlias, int varientId) {

        if (testAlias.isEmpty() || context == null) return;
        Map tcrInfoMap = WTOptimizeManager.sharedManager().getTcrInfoMap();
        String newKey = testAlias + "-" + varientId;
        tcrInfoMap.put(newKey, info);
        WTOptimizeManager.sharedManager().setTcrInfoMap(tcrInfoMap);
    }

}
