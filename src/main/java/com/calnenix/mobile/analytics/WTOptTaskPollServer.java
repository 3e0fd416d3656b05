/*
 * Polls the Optimize server for project definitions and hands each result to a completion
 * callback. runTask checks the send-health status and, if it is OK, runs main on a new thread, so
 * the network call and every success or error callback happen off the caller's thread. main builds
 * a JSON payload from configuration and projectLocation and posts it to the domain's control URL.
 * It passes each response object that has a body to handleOneObject, which either reports a server
 * error or stores the project. errorReported is shared by main and handleOneObject so that the
 * final empty completion is not sent after a server error.
 */
package com.calnenix.mobile.analytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WTOptTaskPollServer extends WTTask<Void> {
    private boolean isCancelled = false;
    private WTCoreSendHealthStatus healthStatus = null;
    private WTCoreHttpClient httpClient = null;
    /**
     * Sent as the url entry of the payload and passed to the store with each project.
     */
    protected String projectLocation = null;
    protected WTCoreKeyValuePairs customData = null;
    protected ICompletionCallback taskCompletionBlock = null;
    boolean isManualCall = false;
    /**
     * Key of the downloaded-image cache map entry cleared at the start of main, and the cache
     * status under which projects are stored.
     */
    String _cacheStatus = "current";
    /**
     * Reset at the start of each main run and set by handleOneObject when the server returns a
     * positive errorCode.
     */
    private boolean errorReported = false;

    /**
     * Error strings passed as the last argument take the form code:message. A null project with a
     * null error marks the end of a single-object response.
     */
    protected interface ICompletionCallback {
        void allProjectsCompleted(WTOptTaskPollServer wTOptTaskPollServer, List<WTOptProject> list, String str);

        void singleProjectCompleted(WTOptTaskPollServer wTOptTaskPollServer, WTOptProject wTOptProject, String str);
    }

    @Override
    protected boolean canBeDisabled() {
        return true;
    }

    protected WTOptTaskPollServer(WTOptimizeManager optimizeManager) {
        // The health status and HTTP client are taken once here, while main reads the store and
        // config from the shared manager on every run.
        this.healthStatus = optimizeManager.getCollector().getEventSender().getSendHealth();
        this.httpClient = optimizeManager.getHttpClient();
    }

    @Override
    protected Void runTask() throws Exception {
        // Cancellation is checked only here, so a poll already started on its thread runs to
        // completion.
        if (this.isCancelled) {
            return null;
        }
        // The poll runs on a fresh thread, so runTask returns null at once and callbacks arrive on
        // that thread.
        if (this.healthStatus.isOk()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WTOptTaskPollServer.this.main();
                }
            }).start();
        } else {
            WTCoreLog.i("Skipping send window due to no events, low battery, or no network connection");
            if (this.taskCompletionBlock != null) {
                // The error follows the same code:message form that handleOneObject builds, and
                // only singleProjectCompleted is called on this path.
                this.taskCompletionBlock.singleProjectCompleted(this, null, "666:Skipping send window due to no events, low battery, or no network connection");
            }
        }
        return null;
    }

    @Override
    protected void cancelTask() {
        super.cancelTask();
        this.isCancelled = true;
    }

    /**
     * On success the callbacks fire per project; for a single-object response they fire again with
     * nulls at the end of this method.
     */
    private void main() {
        // Returns without any callback when Optimize is disabled.
        if (!WTOptimizeManager.isEnabled()) {
            return;
        }
        this.errorReported = false;
        WTOptimizeManager optimizeManager = WTOptimizeManager.sharedManager();
        WTOptStore store = optimizeManager.getStore();
        WTConfig config = optimizeManager.getConfig();
        // Empties the downloaded-image cache entry for _cacheStatus, if one exists, before the new
        // poll.
        if (store.getDownloadedImageCacheMap().get(this._cacheStatus) != null) {
            store.getDownloadedImageCacheMap().get(this._cacheStatus).clear();
        }
        // Both config values are stored as strings and parsed here. A missing or non-numeric value
        // throws before the try block, so no error callback is sent.
        long requestTimeoutMillis = Long.valueOf((String) config.getOptimizeValueForKey("wt_opt_request_timeout_millis")).longValue();
        long domainId = Long.valueOf((String) config.getOptimizeValueForKey("wt_opt_domain_id")).longValue();
        JSONObject payload = WTCoreMapToJsonHelper.mapToJson(payload());
        WTCoreLog.d("payload put data :" + payload.toString());
        URL requestURL = baseURLWithDomainId(domainId);
        try {
            // Posts the payload as UTF-8 JSON with the configured timeout narrowed to int. Any
            // exception from the request or from the parsing below lands in the catch and is
            // reported to both callbacks.
            String response = this.httpClient.getURLByPost(requestURL, payload.toString().getBytes("UTF-8"), "application/json", false, (int) requestTimeoutMillis);
            // A response starting with [ is an array of projects, and anything else is parsed as a
            // single JSON object.
            if (response.startsWith("[")) {
                if (!response.startsWith("[")) {
                    if (this.taskCompletionBlock != null) {
                        String errorMessage = "Error parsing response from the Optimize server. :Malformed JSON payload returned from the Optimize server.";
                        this.taskCompletionBlock.singleProjectCompleted(this, null, errorMessage);
                        this.taskCompletionBlock.allProjectsCompleted(this, null, errorMessage);
                        return;
                    }
                    return;
                }
                JSONArray array = new JSONArray(response);
                LinkedList<WTOptProject> linkedList = new LinkedList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Entries without a body are skipped. For each stored project,
                    // singleProjectCompleted fires and the project joins the list.
                    if (object != null && object.has("body")) {
                        WTOptProject project = handleOneObject(object, domainId, this._cacheStatus);
                        if (project != null && this.taskCompletionBlock != null) {
                            this.taskCompletionBlock.singleProjectCompleted(this, project, null);
                            linkedList.add(project);
                        }
                    }
                }
                // The array path returns here with the collected list, so the trailing null
                // callbacks below are not sent. A server error in one entry still lets this call
                // run with the other projects.
                this.taskCompletionBlock.allProjectsCompleted(this, linkedList, null);
                return;
            } else {
                // For a single object, success calls singleProjectCompleted once and then falls
                // through to the final callbacks.
                JSONObject object2 = new JSONObject(response);
                if (object2.has("body")) {
                    WTOptProject project2 = handleOneObject(object2, domainId, this._cacheStatus);
                    if (project2 != null && this.taskCompletionBlock != null) {
                        this.taskCompletionBlock.singleProjectCompleted(this, project2, null);
                    }
                }
            }
        } catch (Exception exc) {
            if (this.taskCompletionBlock != null) {
                // For example, a timeout is reported as getURLByPost exception: followed by the
                // exception's message.
                String errorMessage2 = "getURLByPost exception:" + exc.getMessage();
                this.taskCompletionBlock.singleProjectCompleted(this, null, errorMessage2);
                this.taskCompletionBlock.allProjectsCompleted(this, null, errorMessage2);
            }
            return;
        }
        // Reached only for a single-object response, and skipped when handleOneObject has already
        // reported an error to both callbacks.
        if (this.taskCompletionBlock != null && !this.errorReported) {
            this.taskCompletionBlock.singleProjectCompleted(this, null, null);
            this.taskCompletionBlock.allProjectsCompleted(this, null, null);
        }
    }

    /**
     * A body.message with an errorCode above zero is an error: it is reported as
     * errorCode:errorMessage to both callbacks and null is returned. For example, errorCode 3 with
     * errorMessage Bad key gives 3:Bad key, and a missing errorMessage gives 3:null. An errorCode
     * of 0 or no errorCode falls through to storage.
     */
    private WTOptProject handleOneObject(JSONObject responseObject, long domainId, String cacheStatus) throws JSONException {
        JSONObject body = responseObject.getJSONObject("body");
        if (body != null && body.has("message")) {
            JSONObject error = body.getJSONObject("message");
            if (error != null) {
                int errorCode = 0;
                if (error.has("errorCode")) {
                    errorCode = error.getInt("errorCode");
                }
                String errorMessage = null;
                if (error.has("errorMessage")) {
                    errorMessage = error.getString("errorMessage");
                }
                if (errorCode > 0) {
                    this.errorReported = true;
                    if (this.taskCompletionBlock != null) {
                        this.taskCompletionBlock.singleProjectCompleted(this, null, errorCode + ":" + errorMessage);
                        this.taskCompletionBlock.allProjectsCompleted(this, null, errorCode + ":" + errorMessage);
                        return null;
                    }
                    return null;
                }
            }
        }
        // The whole response object, body included, is serialized with the platform default
        // charset and handed to the store with the domain, projectLocation and cache status. The
        // store's result is returned as the project.
        return WTOptimizeManager.sharedManager().getStore().storeProjectWithData(responseObject.toString().getBytes(), domainId, this.projectLocation, cacheStatus);
    }

    /**
     * Appends control/ and the domain id to the configured base, so a base ending in / with id 42
     * gives base plus control/42. A malformed result is logged and null is returned.
     */
    private URL baseURLWithDomainId(long domainId) {
        WTConfig config = WTOptimizeManager.sharedManager().getConfig();
        String baseURL = ((String) config.getOptimizeValueForKey("wt_opt_url_base")) + String.format("control/%d", Long.valueOf(domainId));
        URL url = null;
        try {
            url = new URL(baseURL);
        } catch (MalformedURLException exc) {
            WTCoreLog.e("baseURLWithDomainId id:" + domainId + ", exception:" + exc.getMessage());
        }
        return url;
    }

    /**
     * Builds the request body from the key token, the mode, projectLocation as url, the store's
     * active cookies, the encrypted flag as the string true, and customData under data. s_mode is
     * staging when the staging flag parses as true; any other value, including null, gives active.
     */
    protected Map<String, Object> payload() {
        WTOptimizeManager optimizeManager = WTOptimizeManager.sharedManager();
        WTConfig configManager = optimizeManager.getConfig();
        String domainKey = (String) configManager.getOptimizeValueForKey("wt_opt_key_token");
        boolean stagingMode = Boolean.valueOf((String) configManager.getOptimizeValueForKey("wt_opt_staging_mode")).booleanValue();
        Map<String, Object> toReturn = new HashMap<>();
        toReturn.put("keyToken", domainKey);
        toReturn.put("s_mode", stagingMode ? "staging" : "active");
        toReturn.put("url", this.projectLocation);
        toReturn.put("cookies", optimizeManager.getStore().activeCookieDictionary());
        toReturn.put("_WT.encrypted", "true");
        Map<String, String> optData = WTOptProtectedImportClientInfo.getDeviceInfo();
        // customData is created empty when null. Device info is merged into it only when it
        // already exists and the device info is non-null.
        if (customData == null) {
            customData = new WTCoreKeyValuePairs();
        } else if (optData != null) {
            customData.putAll(optData);
        }
        toReturn.put("data", customData);
        return toReturn;
    }
}
