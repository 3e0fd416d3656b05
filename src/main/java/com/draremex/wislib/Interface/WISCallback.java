package com.draremex.wislib.Interface;

/**
 * Receives WISView's events: eventIndex is one of WISView's WIS_* codes, strMessage its detail
 * (an error, a user count, a document id, page info as JSON...).
 */
public interface WISCallback {
    /**
     * One method for every kind of event; eventIndex decides how strMessage is read.
     */
    void onEventCallback(int eventIndex, String strMessage);
}
