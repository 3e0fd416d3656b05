/*
 * Builds the key/value payloads for analytics events. Each build method starts from a base map of
 * config-driven settings, copies the caller's attributes on top, then writes its own fixed keys
 * such as URI, title and system type, so fixed keys win over attributes and attributes win over
 * config. A second group turns the optimize manager's nested test map into test-view data: either
 * one summary event of comma-joined ID lists, or one page-view body per stored test. Both return
 * null when every ID is zero. The page-view bodies, also used for conversions, embed user, mode
 * and control cookie maps built from the test, the session visitor id and the optimize config.
 */
package com.calnenix.mobile.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All members are static and the class keeps no state of its own; every call reads config and
 * session through the shared singletons at call time.
 */
class WTCoreEventBuilder {

    /**
     * Reuses the optimize page-view body with type id "0" for the conversion's test, then adds the
     * conversion point. Config here comes from the data collector, not the optimize manager.
     */
    protected static WTCoreKeyValuePairs eventForConversion(WTOptConversion conversion) {
        WTConfig config = WTDataCollector.getInstance().getConfig();
        WTCoreKeyValuePairs pageview = createPageViewEventBody(conversion.test, config, "0");
        pageview.put("conversionPoint", conversion.conversionPoint);
        return pageview;
    }

    protected static WTCoreKeyValuePairs buildButtonClick(String uri, String name, String event, Map<String, String> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        // Attributes are copied after the base settings, so a caller key can replace dcsipa or a
        // config extra param, but the puts below then overwrite any attribute with the same name.
        params.putAll(attrs);

        // The base map already holds WT.ets; it is stamped again after the attributes so the
        // caller cannot supply the event time.
        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        // A null uri falls back to "/button"; the page title and page id both carry the name.
        params.put("dcsuri", (uri == null) ? "/button" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.ev", event);
        params.put("WT.sys", "button");
        params.put("WT.dl", "60");

        return params;
    }

    /**
     * Same layering as the button builder, but attributes are Object-valued and WT.ev is not set,
     * so any WT.ev in attrs passes through unchanged.
     */
    protected static WTCoreKeyValuePairs buildCustomEvent(String uri, String name, Map<String, Object> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", (uri == null) ? "/custom" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.dl", "0");
        params.put("WT.sys", "custom");

        return params;
    }

    /**
     * The lifecycle builders from here through buildActivityEnd take no uri: dcsuri is fixed per
     * event, the version or name fills both title keys, WT.dl is "61" in each, and only WT.sys and
     * the path differ.
     */
    protected static WTCoreKeyValuePairs buildApplicationStart(String version, Map<String, String> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", "/application/start");
        params.put("WT.ti", version);
        params.put("WT.pi", version);
        params.put("WT.sys", "startup");
        params.put("WT.dl", "61");

        return params;
    }

    /**
     * Same shape as application start; the "/application/error" path and the "error" system value
     * are what tell the two apart.
     */
    protected static WTCoreKeyValuePairs buildApplicationError(String version, Map<String, String> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", "/application/error");
        params.put("WT.ti", version);
        params.put("WT.pi", version);
        params.put("WT.sys", "error");
        params.put("WT.dl", "61");

        return params;
    }

    protected static WTCoreKeyValuePairs buildApplicationTerminate(String version, Map<String, String> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", "/application/terminate");
        params.put("WT.ti", version);
        params.put("WT.pi", version);
        params.put("WT.sys", "exit");
        params.put("WT.dl", "61");

        return params;
    }

    /**
     * Activity events put the activity name, not a version, into WT.ti and WT.pi.
     */
    protected static WTCoreKeyValuePairs buildActivityStart(String name, Map<String, String> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", "/activity/start");
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.sys", "start");
        params.put("WT.dl", "61");

        return params;
    }

    protected static WTCoreKeyValuePairs buildActivityResume(String name, Map<String, String> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", "/activity/resume");
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.sys", "resume");
        params.put("WT.dl", "61");

        return params;
    }

    protected static WTCoreKeyValuePairs buildActivityPause(String name, Map<String, String> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", "/activity/pause");
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.sys", "pause");
        params.put("WT.dl", "61");

        return params;
    }

    protected static WTCoreKeyValuePairs buildActivityEnd(String name, Map<String, String> attrs) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", "/activity/end");
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.sys", "end");
        params.put("WT.dl", "61");

        return params;
    }

    /**
     * A click counts as one: WT.a_ac is fixed at "1", WT.a_an holds the single ad name, and dcsuri
     * defaults to "/ad/click".
     */
    protected static WTCoreKeyValuePairs buildAdClickEvent(String uri, String name, String event, Map<String, String> attrs, String adName) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", (uri == null) ? "/ad/click" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.ev", event);
        params.put("WT.sys", "adclick");
        params.put("WT.dl", "60");
        params.put("WT.a_an", adName);
        params.put("WT.a_ac", "1");

        return params;
    }

    protected static WTCoreKeyValuePairs buildAdImpressionEvent(String uri, String name, String event, Map<String, String> attrs, String[] adNames) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", (uri == null) ? "/ad/impression" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.ev", event);
        params.put("WT.sys", "adimpression");
        params.put("WT.dl", "60");

        // When adNames is null both ad keys are skipped, leaving whatever attrs supplied for them.
        // Otherwise the names are joined with ';' and the repeat call gets the array length, so
        // the second value is built from the same count as the names.
        if (adNames != null) {
            params.put("WT.a_an", WTCoreUtils.join(adNames, ';'));
            params.put("WT.a_ai", WTCoreUtils.repeat("1", adNames.length, ';'));
        }

        return params;
    }

    /**
     * Conversion events set WT.dl to "0", store the group and conversion names, and fix WT.si_cs
     * at "1".
     */
    protected static  WTCoreKeyValuePairs buildConversionEvent(String uri, String name, String event, Map<String, String> attrs, String conversionGroup, String conversionEvent) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", (uri == null) ? "/conversion" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.ev", event);
        params.put("WT.sys", "conversion");
        params.put("WT.dl", "0");
        params.put("WT.cg_n", conversionGroup);
        params.put("WT.conv", conversionEvent);
        params.put("WT.si_cs", "1");

        return params;
    }

    /**
     * Media events map stage to WT.clip_ev, contentId to WT.clip_n and offset to WT.clip_t; the
     * offset is copied as a string without parsing.
     */
    protected static WTCoreKeyValuePairs buildMediaEvent(String uri, String name, String event, Map<String, String> attrs, String contentGroup, String contentId, String offset, String stage) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", (uri == null) ? "/media" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.ev", event);
        params.put("WT.sys", "media");
        params.put("WT.dl", "60");
        params.put("WT.cg_n", contentGroup);
        params.put("WT.clip_ev", stage);
        params.put("WT.clip_n", contentId);
        params.put("WT.clip_t", offset);

        return params;
    }

    /**
     * The category goes to WT.cg_n, the same key the screen and media builders use for their
     * content group.
     */
    protected static WTCoreKeyValuePairs buildProductView(String uri, String name, String event, Map<String, String> attrs, String category, String productId, String sku) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", (uri == null) ? "/product/view" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.ev", event);
        params.put("WT.sys", "product");
        params.put("WT.dl", "0");
        params.put("WT.cg_n", category);
        params.put("WT.pn_id", productId);
        params.put("WT.pn_sku", sku);

        return params;
    }

    protected static WTCoreKeyValuePairs buildScreenView(String uri, String name, String event, Map<String, String> attrs, String contentGroup) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", (uri == null) ? "/screen/view" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.ev", event);
        params.put("WT.sys", "screen");
        params.put("WT.dl", "0");
        params.put("WT.cg_n", contentGroup);

        return params;
    }

    /**
     * numResults arrives as a string and is copied into WT.oss_r as is.
     */
    protected static WTCoreKeyValuePairs buildSearchEvent(String uri, String name, String event, Map<String, String> attrs, String keyword, String numResults) {
        WTCoreKeyValuePairs params = buildBaseEventFromConfigSettings();
        params.putAll(attrs);

        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        params.put("dcsuri", (uri == null) ? "/search" : uri);
        params.put("WT.ti", name);
        params.put("WT.pi", name);
        params.put("WT.ev", event);
        params.put("WT.sys", "search");
        params.put("WT.dl", "0");
        params.put("WT.oss", keyword);
        params.put("WT.oss_r", numResults);

        return params;
    }

    /**
     * Shared starting map for every builder and for the optimize summary event. If the config is
     * null only the timestamp is set; otherwise the mask flag must be stored as a Boolean because
     * it is unboxed directly.
     */
    protected static WTCoreKeyValuePairs buildBaseEventFromConfigSettings() {
        WTCoreKeyValuePairs params = new WTCoreKeyValuePairs();

        WTConfig config = WTDataCollector.getInstance().getConfig();
        if (config != null) {
            if ((Boolean) config.getConfigValue("wt_dc_mask_ip_enabled")) {
                params.put("dcsipa", "1");
            }

            // Extra params come from a raw HashMap and are copied whole, so their keys can collide
            // with event keys; the builders' later puts take precedence.
            HashMap extraParams = (HashMap) config.getConfigValue("wt_dc_extra_params");
            if ((extraParams != null) && (extraParams.size() > 0)) {
                params.putAll(extraParams);
            }
        }
        params.put("WT.ets", String.valueOf(System.currentTimeMillis()));

        return params;
    }

    /**
     * Summarizes every optimize test in the manager's map as one event. The map is nested: outer
     * key, then inner key, then a property map holding testID and the related IDs.
     */
    public static WTCoreKeyValuePairs eventForPageWithOptimizeTests() {
        ArrayList<Object> allTestIDs = new ArrayList<>();
        ArrayList<Object> allProjectIDs = new ArrayList<>();
        ArrayList<Object> allProjectTypeIDs = new ArrayList<>();
        ArrayList<Object> allExperimentIDs = new ArrayList<>();
        ArrayList<Object> allModes = new ArrayList<>();

        Map<String, Map<String, Map<String, Object>>> tcrInfo = WTOptimizeManager.sharedManager().getTcrInfoMap();
        // The staging flag is read through toString and Boolean.valueOf, so a Boolean true or the
        // string "true" in any case selects staging, and anything else gives normal.
        String mode = Boolean.valueOf(WTOptimizeManager.sharedManager().getConfig().getOptimizeValueForKey("wt_opt_staging_mode").toString()) ? "staging" : "normal";

        for (String key : tcrInfo.keySet()) {
            Map<String, Map<String, Object>> tcrInfoMap = tcrInfo.get(key);

            for (String k : tcrInfoMap.keySet()) {
                // Tests are deduplicated by testID with List.contains. The first entry met for a
                // test supplies its project, type and experiment IDs, keeping the five lists
                // aligned by index. Example: entries for tests 7, 7 and 9 give the test list [7,
                // 9] with one mode per test.
                if (!allTestIDs.contains(tcrInfoMap.get(k).get("testID"))) {
                    allTestIDs.add(tcrInfoMap.get(k).get("testID"));
                    allProjectIDs.add(tcrInfoMap.get(k).get("projectID"));
                    allProjectTypeIDs.add(tcrInfoMap.get(k).get("projectTypeID"));
                    allExperimentIDs.add(tcrInfoMap.get(k).get("experimentID"));
                    allModes.add(mode);
                }
            }
        }

        // If all values are "0", do not send the "zero" event.
        boolean stop = (areAllValuesZero(allProjectIDs) && areAllValuesZero(allTestIDs) 
                        && areAllValuesZero(allProjectTypeIDs) && areAllValuesZero(allExperimentIDs));
        // An empty map gives empty lists, which areAllValuesZero reports as all zero, so the
        // method returns null before any join sees an empty list.
        if (stop) {
            return null;
        }

        // Base settings go into a separate map that is merged last. A config extra param with the
        // same key as an optimize field therefore replaces it, and WT.ets comes only from here.
        WTCoreKeyValuePairs config = buildBaseEventFromConfigSettings();

        WTCoreKeyValuePairs event = new WTCoreKeyValuePairs();
        event.put("dcsuri", "/optimize/page/view");
        event.put("opt.project_type_id", WTCoreEventBuilder.arrayComponentsJoinedByString(allProjectTypeIDs, ","));
        event.put("opt.project_id", WTCoreEventBuilder.arrayComponentsJoinedByString(allProjectIDs, ","));
        event.put("opt.test_id", WTCoreEventBuilder.arrayComponentsJoinedByString(allTestIDs, ","));
        event.put("opt.experiment_id", WTCoreEventBuilder.arrayComponentsJoinedByString(allExperimentIDs, ","));
        event.put("opt.mode", WTCoreEventBuilder.arrayComponentsJoinedByString(allModes, ","));
        // opt.tcr is built in the same order as allTestIDs, so its comma-separated groups line up
        // with the entries of opt.test_id.
        event.put("opt.tcr", createTcrInfoForTestIds(tcrInfo, allTestIDs));
        event.put("WT.dl", "0");
        event.put("WT.sys", "testview");
        event.putAll(config);

        WTCoreLog.d("=====> " + event);
        return event;
    }

    /**
     * Example: test 7 with factors f1 and f2 and test 9 with factor f3 give
     * "f1:p:w;f2:p:w,f3:q:v", one semicolon group per test in list order.
     */
    private static String createTcrInfoForTestIds(Map<String, Map<String, Map<String, Object>>> tcrInfo, ArrayList<Object> testIDs) {
        ArrayList<Object> tcrCompleteInfo = new ArrayList<>();

        for (Object testID : testIDs) {
            ArrayList<Object> info = new ArrayList<>();
            for (String key : tcrInfo.keySet()) {
                WTCoreEventBuilder.collectTcrInfo(tcrInfo.get(key), info, testID);
            }
            //after collecting all tcr info for one test, join by ";" and push the string to the list
            tcrCompleteInfo.add(WTCoreEventBuilder.arrayComponentsJoinedByString(info, ";"));
        }
        //after collecting tcr infos for all test ids, join them by "," to form one large tcr string
        return WTCoreEventBuilder.arrayComponentsJoinedByString(tcrCompleteInfo, ",");
    }

    /**
     * Scans one inner map and appends a factorID:property:wtIdentifier string for each entry whose
     * testID equals the given one. Matching uses equals, so an Integer 7 does not match a String
     * "7". Duplicates are dropped, so a factor seen under several outer keys appears once.
     */
    private static void collectTcrInfo(Map<String, Map<String, Object>>tcrInfo, ArrayList<Object> info, Object testID) {
        for (String key : tcrInfo.keySet()) {
            if (testID.equals(tcrInfo.get(key).get("testID"))) {
                String singleInfo = String.format("%s:%s:%s", tcrInfo.get(key).get("factorID"), tcrInfo.get(key).get("property"), tcrInfo.get(key).get("wtIdentifier"));
                if (!info.contains(singleInfo)) {
                    info.add(singleInfo);
                }
            }
        }

    }

    /**
     * Appends each element with String.valueOf, so null becomes "null", then removes one trailing
     * character, which fits single-character joiners such as the ',' and ';' used here. Example:
     * [1, 2] with "," builds "1,2," and returns "1,2". With an empty list there is nothing to
     * delete and deleteCharAt throws StringIndexOutOfBoundsException.
     */
    private static String arrayComponentsJoinedByString(ArrayList<Object> arr, String joiner) {

        StringBuilder str = new StringBuilder();

        for (Object obj : arr) {
            str.append(String.valueOf(obj));
            str.append(joiner);
        }

        str.deleteCharAt(str.length()-1);

        return str.toString();
    }

    /**
     * Compares each element's toString to "0", so Integer 0 and "0" both count as zero; an empty
     * list returns true.
     */
    private static boolean areAllValuesZero(ArrayList<Object> arr) {
        for(Object obj : arr) {
            if(!"0".equals(obj.toString())){
               return false;
            }
        }
        return true;
    }

    /**
     * Gathers test IDs exactly as eventForPageWithOptimizeTests does, but returns one page-view
     * body per test, each with type id "5", instead of one summary event. When all IDs are zero it
     * returns null, not an empty list.
     */
    public static List<WTCoreKeyValuePairs> eventForPageViewWithOptimizeTests() {

        ArrayList<Object> allTestIDs = new ArrayList<>();
        ArrayList<Object> allProjectIDs = new ArrayList<>();
        ArrayList<Object> allProjectTypeIDs = new ArrayList<>();
        ArrayList<Object> allExperimentIDs = new ArrayList<>();
        ArrayList<Object> allModes = new ArrayList<>();

        Map<String, Map<String, Map<String, Object>>> tcrInfo = WTOptimizeManager.sharedManager().getTcrInfoMap();
        String mode = Boolean.valueOf(WTOptimizeManager.sharedManager().getConfig().getOptimizeValueForKey("wt_opt_staging_mode").toString()) ? "staging" : "normal";

        for (String key : tcrInfo.keySet()) {
            Map<String, Map<String, Object>> tcrInfoMap = tcrInfo.get(key);

            for (String k : tcrInfoMap.keySet()) {
                if (!allTestIDs.contains(tcrInfoMap.get(k).get("testID"))) {
                    allTestIDs.add(tcrInfoMap.get(k).get("testID"));
                    allProjectIDs.add(tcrInfoMap.get(k).get("projectID"));
                    allProjectTypeIDs.add(tcrInfoMap.get(k).get("projectTypeID"));
                    allExperimentIDs.add(tcrInfoMap.get(k).get("experimentID"));
                    allModes.add(mode);
                }
            }
        }

        // If all values are "0", do not send the "zero" event.
        boolean stop = (areAllValuesZero(allProjectIDs) && areAllValuesZero(allTestIDs) 
                        && areAllValuesZero(allProjectTypeIDs) && areAllValuesZero(allExperimentIDs));
        if (stop) {
            return null;
        }

        List<WTCoreKeyValuePairs> events = new ArrayList<>();
        // This path reads config from the optimize manager, whereas eventForConversion uses the
        // data collector's config.
        WTConfig config = WTOptimizeManager.sharedManager().getConfig();

        // The loop runs over what the database lookup returns, so the number of events follows
        // that result rather than the size of allTestIDs.
        for (WTOptTest test : WTOptimizeManager.sharedManager().getStore().getOptimizeDatabase().getTestForTestIds(allTestIDs)) {
            events.add(createPageViewEventBody(test, config, "5"));
        }
        return events;

    }

    // typeId = "5" if test view, "0" if conversion
    private static WTCoreKeyValuePairs createPageViewEventBody(WTOptTest test, WTConfig config, String typeId) {

        // The domain id goes through String.valueOf, so a numeric value is accepted. The key token
        // and locations are cast to String, and the staging flag must be a Boolean.
        String domainId = String.valueOf(config.getConfigValue("wt_opt_domain_id"));
        String keyToken = (String) config.getConfigValue("wt_opt_key_token");
        String projectLocations = (String) config.getConfigValue("wt_opt_project_locations");
        String mode = ((Boolean) config.getConfigValue("wt_opt_staging_mode")) ? "staging" : "normal";

        WTCoreKeyValuePairs eventBody = new WTCoreKeyValuePairs();
        eventBody.put("keyToken", keyToken);
        eventBody.put("s_mode", mode);
        eventBody.put("url", projectLocations);
        eventBody.put("testGroup", "default");
        eventBody.put("_WT.encrypted", "false");
        // The nested cookie pairs are turned into one string with toString and stored in a single
        // field.
        eventBody.put("cookies", createCookiesForTest(test, config, typeId).toString());
        // eventHost joins domain id and test alias with a dash; for example, domain 42 and alias
        // home give "42-home".
        eventBody.put("eventHost", String.format("%s-%s", domainId, test.testAlias));

        return eventBody;
    }

    /**
     * Builds three cookies under domain-scoped keys. With domain 42 and alias home the keys are
     * _WT.user-42, _WT.control-42-home and _WT.mode-42, so only the control cookie is keyed per
     * test.
     */
    private static WTCoreKeyValuePairs createCookiesForTest(WTOptTest test, WTConfig config, String typeId) {

        WTCoreKeyValuePairs controlCookie = createControlCookieForTest(test, typeId);
        // The test's guid is passed in as the user cookie's currentPath.
        WTCoreKeyValuePairs userCookie = createUserCookieForTest(test.guid);
        WTCoreKeyValuePairs modeCookie = createModeCookieForTest(config);

        String domainId = String.valueOf(config.getConfigValue("wt_opt_domain_id"));
        String userCookieKey = String.format("%s-%s", "_WT.user", domainId);
        String modeCookieKey = String.format("%s-%s", "_WT.mode", domainId);
        String controlCookieKey = String.format("%s-%s-%s", "_WT.control", domainId, test.testAlias);

        WTCoreKeyValuePairs cookies = new WTCoreKeyValuePairs();
        cookies.put(userCookieKey, userCookie);
        cookies.put(controlCookieKey, controlCookie);
        cookies.put(modeCookieKey, modeCookie);

        return cookies;

    }

    private static WTCoreKeyValuePairs createControlCookieForTest(WTOptTest test, String typeId) {

        // Milliseconds are scaled by 1,000,000, so 1234 ms gives "1234000000"; the same string
        // fills both throttle version fields.
        String throttleRunVersion = String.valueOf(System.currentTimeMillis() * 1000000);

        WTCoreKeyValuePairs controlCookie = new WTCoreKeyValuePairs();
        controlCookie.put("personalizedid", test.personalizedId);
        // runid carries the test's testId and testid carries its projectId.
        controlCookie.put("runid", String.valueOf(test.testId));
        controlCookie.put("testid", String.valueOf(test.projectId));
        controlCookie.put("throttleResult", "IN");
        controlCookie.put("throttleRunVersion", throttleRunVersion);
        controlCookie.put("throttleTestVersion", throttleRunVersion);
        controlCookie.put("trackid", "NOTRACKID");
        controlCookie.put("typeid", typeId);
        controlCookie.put("pageTrack", "true");


        WTCoreKeyValuePairs targetData = new WTCoreKeyValuePairs();

        // personalizedId is split on a literal dot. For "seg.abc" the targetData key is seg
        // wrapped in double-quote characters and the value is "abc". Parts after the second are
        // ignored, and an id without a dot leaves targetData empty.
        if (test.personalizedId.split("\\.").length >= 2) {
            String personalizedIDCollection = test.personalizedId.split("\\.")[0];
            String personalizedIDKey = test.personalizedId.split("\\.")[1];
            targetData.put(String.format("\"%s\"",personalizedIDCollection), String.valueOf(personalizedIDKey));
        }

        controlCookie.put("targetData", targetData);

        return controlCookie;
    }

    private static WTCoreKeyValuePairs createUserCookieForTest(String currentPath) {

        // visitorId is read fresh on each call. An empty one is replaced by a random UUID only in
        // this local variable, so two cookies built while the session id is empty get different
        // uids.
        String visitorId = WTDataCollector.getInstance().getSession().getVisitorId();
        
        if(visitorId.isEmpty()) {
            visitorId = UUID.randomUUID().toString();
        }

        // Two separate clock reads are scaled by 1,000 and 1,000,000 and joined by a dash, so 5 ms
        // gives "5000-5000000"; the two reads can differ by a millisecond.
        String userSession = String.format("%s-%s", String.valueOf(System.currentTimeMillis() * 1000), String.valueOf(System.currentTimeMillis() * 1000000));

        WTCoreKeyValuePairs userCookie = new WTCoreKeyValuePairs();
        userCookie.put("currentPath",currentPath);
        userCookie.put("uid",visitorId);
        userCookie.put("userSession",userSession);

        return userCookie;
    }

    /**
     * Holds only the mode, derived from the staging flag the same way as in
     * createPageViewEventBody.
     */
    private static WTCoreKeyValuePairs createModeCookieForTest(WTConfig config) {

        String mode = ((Boolean)config.getConfigValue("wt_opt_staging_mode")) ? "staging" : "normal";

        WTCoreKeyValuePairs modeCookie = new WTCoreKeyValuePairs();
        modeCookie.put("value", mode);

        return modeCookie;
    }
}
