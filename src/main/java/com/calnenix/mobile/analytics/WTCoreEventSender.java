package com.calnenix.mobile.analytics;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// This class handles all the scheduling of a WTCoreEventSendTask
// which sends previously stored events to the dcs server.
class WTCoreEventSender {

    /**
     * A single thread means scheduled and on-demand send tasks never overlap.
     */
    private final ScheduledExecutorService sendQueue = Executors.newSingleThreadScheduledExecutor();
    private final WTConfig config;
    private final Context context;
    private final WTCoreEventStore eventStore;
    private final WTCoreSendHealthStatus sendHealth;
    private ScheduledFuture scheduledSendFuture;
    private int autoSendEventCount;
    private int sendIntervalMillis;
    private boolean paused;
    private WTDataCollector wtdc;

    protected WTCoreEventSender(WTDataCollector wtdc, WTCoreSendHealthStatus sendHealth) {
        this.wtdc = wtdc;
        this.config = wtdc.getConfig();
        this.context = wtdc.getContext();
        this.eventStore = wtdc.getEventStore();
        this.sendHealth = sendHealth;

        // This will initialize autoSendEventCount and sendIntervalMillis
        updateConfig();

        // Add observer to register for changes in config values
        config.addObserver(new Observer() {
            @Override
            public void update(Observable arg0, Object arg1) {
                WTCoreConfigSetting configSetting = (WTCoreConfigSetting) arg1;
                if (configSetting == WTCoreConfigSetting.MAX_PERSISTED_EVENTS
                        || configSetting == WTCoreConfigSetting.AUTO_SEND_THRESHOLD_PERCENT
                        || configSetting == WTCoreConfigSetting.SEND_INTERVAL_MILLIS) {

                    // Update the autoSendEventCount and sendIntervalMillis
                    updateConfig();

                    // Cancel and start send job
                    if (scheduledSendFuture != null) {
                        scheduledSendFuture.cancel(false);
                    }
                    // A new schedule with the updated interval replaces the old one. cancel(false)
                    // lets a run already in progress finish.
                    scheduledSendFuture = sendQueue.scheduleAtFixedRate(new WTCoreEventSendTask(false,
                                    wtdc,
                                    WTCoreEventSender.this),
                            0L,
                            sendIntervalMillis,
                            TimeUnit.MILLISECONDS);
                }
            }
        });

        // Add observer to register for insert into the event store
        eventStore.addObserver(new Observer() {
            @Override
            public void update(Observable arg0, Object arg1) {
                // Runs on the inserting thread, so every insert at or above the threshold submits
                // another send task.
                if (eventStore.getEventCount() >= autoSendEventCount) {
                    // Tell the send queue to send the events, passing in false so they are
                    // sent one at a time instead of all at once
                    startSend(false);
                }
            }
        });

        // Start the send job
        scheduledSendFuture = sendQueue.scheduleAtFixedRate(new WTCoreEventSendTask(false,
                        this.wtdc,
                        WTCoreEventSender.this),
                0L,
                sendIntervalMillis,
                TimeUnit.MILLISECONDS);
    }

    protected boolean isPaused() {
        return paused;
    }

    private void updateConfig() {
        // Store the number of events to queue up when the auto send threshold has been reached
        autoSendEventCount = (int) ((Integer) WTCoreConfigSetting.MAX_PERSISTED_EVENTS.getParsedValue() *
                (Double) WTCoreConfigSetting.AUTO_SEND_THRESHOLD_PERCENT.getParsedValue());

        // Init/set send event interval time
        sendIntervalMillis = (Integer) WTCoreConfigSetting.SEND_INTERVAL_MILLIS.getParsedValue();
    }

    protected void startSend(boolean sendAll) {
        // The cast picks the submit(Callable) overload.
        sendQueue.submit((Callable<Void>) new WTCoreEventSendTask(sendAll, wtdc, this));
    }

    /**
     * Pause send task
     */
    protected void pauseSend() {
        paused = true;
    }

    /**
     * Resume send task
     */
    protected void resumeSend() {
        paused = false;
    }

    protected WTCoreSendHealthStatus getSendHealth() {
        return sendHealth;
    }

    protected WTCoreEventStore getEventStore() {
        return eventStore;
    }

    protected Context getContext() {
        return context;
    }
}
