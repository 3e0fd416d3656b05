package com.calnenix.mobile.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;

// This class keeps track of all the analytics events while they are
// in the process of being stored on the local device before being sent
// up to the dcs server.
class WTCoreEventStore extends Observable {
    /**
     * Ids are contiguous. eventIdBack is the last removed id and eventIdFront is the last inserted
     * one, so the count is their difference.
     */
    private final WTCoreEventDb db;
    private int maxEvents;

    private long eventIdFront = 0;
    private long eventIdBack = 0;

    protected WTCoreEventStore(Context context, WTConfig config) {
        db = new WTCoreEventDb(context);

        List<Long> eventIdRange = db.getEventIdRange();

        // Get and stash away the maximum number of events to save once for quick retrieval later
        this.maxEvents = (Integer) WTCoreConfigSetting.MAX_PERSISTED_EVENTS.getParsedValue();

        // Check to see if any events are saved
        if (eventIdRange != null) {
            // Grab the first and last event IDs and store them
            eventIdBack = eventIdRange.get(0) - 1;
            eventIdFront = eventIdRange.get(1);
        }

        // Add observer to register for changes in config values
        config.addObserver(new Observer() {
            @Override
            public void update(Observable arg0, Object arg1) {
                if (arg1 == WTCoreConfigSetting.MAX_PERSISTED_EVENTS) {
                    WTCoreEventStore.this.maxEvents = (Integer) WTCoreConfigSetting.MAX_PERSISTED_EVENTS.getParsedValue();
                }
            }
        });
    }

    protected synchronized void insertEvent(WTCoreKeyValuePairs event) {
        // Cap the number of events at the configured amount, if necessary
        if (getEventCount() >= maxEvents) {
            // Makes room for exactly one more event by dropping the oldest ones.
            trimEventStoreTo(maxEvents - 1);
        }

        try {
            // The front id only advances after a committed insert, so a failed insert leaves no
            // gap.
            if (db.insertEvent(event, eventIdFront + 1)) {
                eventIdFront++;
                notifyEventInsert(event);
            }
        } catch (Exception e) {
            WTCoreLog.e(e.getMessage(), e);
        }
    }

    protected synchronized void removeEvent() {
        removeEvents(1);
    }

    // Removes the eventCount oldest events from the store
    protected synchronized void removeEvents(int eventCount) {
        eventCount = Math.min(eventCount, getEventCount());
        long firstEvent, endEvent;

        if (eventCount == 0) {
            return;
        } else {
            firstEvent = eventIdBack + 1;
            endEvent = firstEvent + eventCount - 1;
        }

        // eventIdBack moves only if rows were actually deleted.
        if (db.removeEvents(firstEvent, endEvent)) {
            eventIdBack = endEvent;
        }
    }

    protected synchronized void removeEventBatch(WTCoreEventBatch eventBatch) {
        if (eventBatch == null || eventBatch.size() == 0) return;

        SortedSet<Long> eventIds = eventBatch.getEventIds();

        // Make sure the min and max eventIds are valid
        long firstEvent = Math.max(eventIds.first(), eventIdBack + 1);
        if (firstEvent > eventIdBack + 1) {
            firstEvent = eventIdBack + 1;
        }
        long endEvent = Math.min(eventIds.last(), eventIdFront);

        if (db.removeEvents(firstEvent, endEvent)) {
            // Moves eventIdBack by the width of the id span actually deleted.
            eventIdBack += (endEvent - firstEvent) + 1;
        }
    }

    protected synchronized WTCoreEventBatch getEvent() {
        return getEvents(1);
    }

    // Gets the eventCount oldest events from the store
    protected synchronized WTCoreEventBatch getEvents(int eventCount) {
        eventCount = Math.min(eventCount, getEventCount());
        long firstEvent, endEvent;

        if (eventCount == 0) {
            return new WTCoreEventBatch();
        } else {
            firstEvent = eventIdBack + 1;
            endEvent = firstEvent + eventCount - 1;
        }

        return db.getEvents(firstEvent, endEvent);
    }

    protected synchronized int getEventCount() {
        // Check to see if we have any events to count
        if (eventIdFront == 0) {
            return 0;
        }

        Log.i("getEventCount", String.valueOf(eventIdFront - eventIdBack));

        return (int) (eventIdFront - eventIdBack);
    }

    // Trims the event store to the supplied event count
    // Returns true if any events were removed
    protected synchronized boolean trimEventStoreTo(int targetCount) {
        boolean result = false;
        try {
            // If targetCount is at least the current count, this range is empty and the delete
            // removes nothing.
            int eventCount = getEventCount() - targetCount;
            long firstEvent = eventIdBack + 1;
            long endEvent = firstEvent + eventCount - 1;
            if (db.removeEvents(firstEvent, endEvent)) {
                eventIdBack = endEvent;
                result = true;
            }
        } catch (Exception e) {
            WTCoreLog.e(e.getMessage(), e);
        }
        return result;
    }

    private void notifyEventInsert(WTCoreKeyValuePairs obj) {
        setChanged();
        // Observers run synchronously while the store's lock is held, which can trigger a send
        // submission.
        notifyObservers(obj);
        clearChanged();
    }

    /**
     * Synchronized, like the other mutators.
     */
    protected synchronized void reset() {
        db.reset();
        eventIdBack = 0;
        eventIdFront = 0;
    }
}
