package com.calnenix.mobile.analytics;

import android.content.Context;

/**
 * This task is responsible to check if the referrer needs to be send for
 * processing in the datacollector pipeline.
 * 
 */
class WTTaskReferrerCheck extends WTTask<String> {
    private final WTDataCollector wtdc;
    private final Context context;

    /**
     * Retrieves the referrer in the background and, if it was not sent yet,
     * sends it as an event
     */
    protected WTTaskReferrerCheck(WTDataCollector dc) {
        this.wtdc = dc;
        this.context = dc.getContext();
    }

    /**
     * This method is responsible for checking if a promotion referrer was
     * received when the app had started and whether it was already sent.
     * If the referrer wasn't received the referrer will be set to "unknown"
     */
    @Override
    protected String runTask() {
        // The referrer is read from this store, where it is expected to be placed elsewhere.
        WTCoreKvpStore store = new WTCoreKvpStore("WTReferrerStore", this.context);

        this.waitForReferrer(store);

        // After the wait, a missing referrer is stored as "unknown", which is never sent.
        if (!store.contains("referrer")) {
            // No referrer arrived in time, nothing to send
            store.set("referrer", "unknown");
        } else {
            // The referrer was received, check if it was sent already
            String referrer = store.get("referrer");
            String lastReferrerSent = store.get("lastReferrerSent");

            // The same referrer is sent only once; lastReferrerSent remembers the last one sent.
            if (!referrer.equals("unknown") && !referrer.equals(lastReferrerSent)) {
                sendReferrerEvent(referrer);
                store.set("lastReferrerSent", referrer);
            }
        }

        return store.get("referrer");
    }

    /**
     * Wait for referrer is a method that checks if the referrer is set and if
     * not, wait.
     */
    private void waitForReferrer(WTCoreKvpStore store) {
        // Polls every 10 ms. A timeout of 100 gives retries 11, and the post-decrement test allows
        // 12 sleeps, about 120 ms.
        int delay = 10;
        int timeout = (Integer) WTCoreConfigSetting.REFERRER_CHECK_TIMEOUT_MILLIS.getParsedValue();
        int retries = timeout / delay + 1; // timeout of 0 will still get a run through below with this
        // Returns early once the referrer appears.
        while (!store.contains("referrer") && retries-- >= 0) {
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
                WTCoreLog.e("Error when Thread sleep in waitForReferrer", e);
            }
        }
    }

    private void sendReferrerEvent(String referrer) {
        WTCoreKeyValuePairs commonParams = new WTCoreKeyValuePairs();
        // Add the referrer's query parameters
        commonParams.addQueryString(referrer);

        // The referrer's own query parameters go in first, so these fixed keys are set after them.
        commonParams.put("WT.dl", "61");
        commonParams.put("WT.sys", "referrer");
        commonParams.put("dcsref", referrer);
        commonParams.put("WT.fr", referrer);

        this.wtdc.onCustomEvent("/CampaignReferrer", "Campaign Referrer", commonParams);
    }

    @Override
    protected WTDebugHook.WTDebugEventType getTaskType() {
        return WTDebugHook.WTDebugEventType.REFERRER_CHECK;
    }

    @Override
    protected boolean canBeDisabled() {
        // Skip the referrer check while tracking is disabled
        return true;
    }
}
