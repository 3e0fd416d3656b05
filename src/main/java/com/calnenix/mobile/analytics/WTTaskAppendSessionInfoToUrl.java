/*
 * Returns a copy of the URL with the current session's visitor id, last event time and session
 * start appended as wt_vtid, wt_vt_f_tlh and wt_vtvs, the same keys WTTaskSetSessionInfo reads
 * back. execute reports the result as an APPEND_SESSION_INFO debug event.
 */
package com.calnenix.mobile.analytics;

/**
 * This task is responsible for putting the session information on a URL.
 * 
 */
class WTTaskAppendSessionInfoToUrl extends WTTask<String> {
    private final WTDataCollector wtdc;
    private String urlString;

    protected WTTaskAppendSessionInfoToUrl(WTDataCollector dc, String url) {
        this.wtdc = dc;
        this.urlString = url;
    }

    @Override
    protected String runTask() throws Exception {
        WTCoreSession wtCoreSession = this.wtdc.getSession();

        WTCoreKeyValuePairs qsParams = new WTCoreKeyValuePairs();

        qsParams.put("wt_vtid", wtCoreSession.getVisitorId());
        qsParams.put("wt_vt_f_tlh", String.valueOf(wtCoreSession.getLastEvent()));
        qsParams.put("wt_vtvs", String.valueOf(wtCoreSession.getSessionStart()));

        return WTTaskAppendSessionInfoToUrl.appendQueryString(this.urlString, qsParams);
    }

    @Override
    protected WTDebugHook.WTDebugEventType getTaskType() {
        return WTDebugHook.WTDebugEventType.APPEND_SESSION_INFO;
    }

    /**
     * Appends the parameters to the URL, adding "?" or "&" as needed
     */
    protected static String appendQueryString(String url, WTCoreKeyValuePairs qsParams) {
        url = url.trim();

        String[] urlComp = url.split("\\?", 2);

        if (urlComp.length == 1) {
            url += "?";
        } else if (urlComp.length == 2 && (urlComp[1].length() > 0 && !urlComp[1].endsWith("&"))) {
            url += "&";
        }

        return url + qsParams.asQueryString();
    }
}
