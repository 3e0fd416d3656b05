/*
 * Replaces the current session's visitor id, last event time and session start with the values in
 * a map keyed wt_vtid, wt_vt_f_tlh and wt_vtvs, the same keys WTTaskAppendSessionInfoToUrl writes.
 */
package com.calnenix.mobile.analytics;

import java.util.Map;

class WTTaskSetSessionInfo extends WTTask<Void> {
    private final WTDataCollector wtdc;
    private final Map<String, Object> sessionInfo;

    protected WTTaskSetSessionInfo(WTDataCollector wtdc, Map<String, Object> sessionInfo) {
        this.wtdc = wtdc;
        this.sessionInfo = sessionInfo;
    }
    
    @Override
    protected Void runTask() throws Exception {
        WTCoreSession wtCoreSession = this.wtdc.getSession();

        // If a key is missing, get returns null and toString throws; a non-numeric time makes
        // Long.valueOf throw. execute catches and logs either case, and the session stays
        // unchanged.
        String wt_vtvid = this.sessionInfo.get("wt_vtid".trim()).toString();
        long lastEventTime = Long.valueOf(this.sessionInfo.get("wt_vt_f_tlh").toString());
        long sessionStartTime = Long.valueOf(this.sessionInfo.get("wt_vtvs").toString());

        // Values below 10^12 are taken as seconds, so 1400000000 becomes 1400000000000
        // milliseconds.
        if (lastEventTime < 1000000000000L) {
            // Event time is not in milliseconds
            lastEventTime *= 1000L;
        }

        if (sessionStartTime < 1000000000000L) {
            // Session start time is not in milliseconds
            sessionStartTime *= 1000L;
        }

        // Are the values valid?
        boolean valid = (wt_vtvid.length() > 0);
        // Is lastEvent timestamp non-negative?
        valid = valid & lastEventTime >= 0;
        // Is sessionStart timestamp non-negative?
        valid = valid & sessionStartTime >= 0;

        // All three fields are set together, and only when the id is non-empty and both times are
        // non-negative; otherwise nothing changes.
        if (valid) {
            wtCoreSession.setLastEvent(lastEventTime);
            wtCoreSession.setVisitorId(wt_vtvid);
            wtCoreSession.setSessionStart(sessionStartTime);
        }

        return null;
    }

    @Override
    protected WTDebugHook.WTDebugEventType getTaskType() {
        return WTDebugHook.WTDebugEventType.SET_SESSION_INFO;
    }
}
