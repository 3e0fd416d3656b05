package com.calnenix.mobile.analytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// This class sends a bulk of the previously stored analytic
// events to the dcs server using one of the supported API versions.
class WTCoreEventSendTask extends WTTask<Void> {
    private final WTCoreEventSender eventSender;
    private final WTConfig config;
    private final boolean sendAll;
    private final WTCoreEventStore store;
    private final WTCoreSendHealthStatus sendHealth;
    private final WTDataCollector wtdc;

    /**
     * Picks up the store and health objects from the sender so the task shares their state.
     */
    protected WTCoreEventSendTask(boolean sendAll, WTDataCollector wtdc, WTCoreEventSender eventSender) {
        this.wtdc = wtdc;
        this.sendAll = sendAll;
        this.eventSender = eventSender;

        store = this.eventSender.getEventStore();
        sendHealth = this.eventSender.getSendHealth();
        config = wtdc.getConfig();
    }

    @Override
    public Void runTask() {
        // Do not send anything if sender is paused
        if (eventSender.isPaused()) {
            return null;
        }

        // Don't send events if the send health is an error.
        if (store.getEventCount() > 0 && sendHealth.isOk()) {
            sendEvents();
        } else {
            WTCoreLog.i("Skipping send window due to no events, low battery, or no network connection");
        }
        return null;
    }

    private void sendEvents() {
        final int dcApiVersion = config.getDcApiVersion();
        int eventsLeft;
        int eventsPerSend;

        // When sendAll is false, one run sends at most one EVENTS_PER_SEND-sized chunk.
        if (sendAll)
            eventsLeft = store.getEventCount();
        else
            eventsLeft = (Integer) WTCoreConfigSetting.EVENTS_PER_SEND.getParsedValue();

        eventsPerSend = (Integer) WTCoreConfigSetting.EVENTS_PER_SEND.getParsedValue();

        // Batches may only have a single event for API version 1, so account for this when 
        // calculating the number of events per payload 
        int eventsPerBatch = dcApiVersion == 1 ? 1 : (Integer) WTCoreConfigSetting.MAX_EVENTS_PER_REQUEST.getParsedValue();

        // Retrieve a collection of event parameters kept locally
        // and batch them up to the server
        while (eventsLeft > 0) {
            WTCoreEventBatch eventBatch = store.getEvents(Math.min(eventsLeft, eventsPerSend));

            // Check to make sure there are actually events
            if (eventBatch.size() == 0) return;

            while (eventBatch.size() > 0) {
                WTCoreEventBatch batch = eventBatch.extractBatch(eventsPerBatch);
                // The last request is sent without the keep-alive flag, because the flag passed to
                // post is !isLastBatch.
                boolean isLastBatch = eventsLeft - batch.size() == 0;
                try {
                    switch (dcApiVersion) {
                        case 1:
                            sendV1(batch, isLastBatch);
                            break;
                        case 2:
                            sendV2(batch, isLastBatch);
                            break;
                        case 3:
                            sendV3(batch, isLastBatch);
                            break;
                        default:
                            throw new RuntimeException("Unsupported DC API version: " + dcApiVersion);
                    }
                    // Events are removed only after a successful post. A failed send keeps them
                    // for a later run.
                    store.removeEventBatch(batch);
                    eventsLeft -= batch.size();
                } catch (WTCoreEventSendDataException de) {
                    // Bad data was found in the batch, drop it and keep sending the rest of the events
                    store.removeEventBatch(batch);
                    eventsLeft -= batch.size();
                    WTCoreLog
                            .e("Bad event data found. This event will be dropped but will continue for the next event",
                                    de);
                } catch (WTCoreEventSendException se) {
                    // An unknown exception has been thrown bail
                    WTCoreLog.e("Unknown exception while sending events. Bailing out", se);
                    return;
                } catch (Exception ex) {
                    WTCoreLog.e("Unknown exception while sending event data. Bailing out", ex);
                    return;
                }
            }
        }
    }

    // Sends the batch to the DCS using v1 of the collection API
    private void sendV1(WTCoreEventBatch batch, boolean isLastBatch) {
        byte[] payload = batch.getPayloadV1();
        URL url = config.getCollectionUrl();

        wtdc.getHttpClient().post(url, payload, "application/x-www-form-urlencoded", !isLastBatch);
    }

    private void sendV2(WTCoreEventBatch batch, boolean isLastBatch) {
        byte[] payload = batch.getPayloadV2();
        URL url = config.getCollectionUrl();

        wtdc.getHttpClient().post(url, payload, "application/json", !isLastBatch);
    }

    private void sendV3(WTCoreEventBatch batch, boolean isLastBatch) throws MalformedURLException, JSONException {
        WTCoreLog.d("Sending event via Api 3" + batch.getEventIds());

        List<JSONObject> jsonObjects = batch.getPayloadV3();
        URL baseUrl = config.getCollectionUrl();
        for (JSONObject jsonObject : jsonObjects) {
            String json = jsonObject.toString();
            byte[] payload = json.getBytes(Charset.forName("UTF-8"));
            if (jsonObject.has("eventHost")) {
                // The base URL is expected to end in '/', since "track/" is appended directly to
                // it.
                String tmpStr = String.format("%strack/%s", baseUrl, jsonObject.get("eventHost"));
                URL url = new URL(tmpStr);
                wtdc.getHttpClient().post(url, payload, "application/json", !isLastBatch);
            } else {
                // An object with no eventHost is skipped and only logged, but it is still removed
                // with its batch by the caller.
                WTCoreLog.d(String.format("API 3 isn\u2019t supported for the event: %s", jsonObject));
            }

        }
    }

    @Override
    protected boolean canBeDisabled() {
        return true;
    }

}
