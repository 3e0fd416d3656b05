/*
 * Wraps a map from a Long key to a list of Long ids and exposes it through a getter and a setter.
 */
package com.welnoto.ischool.model;

import java.util.HashMap;
import java.util.List;

public class NoticeEvent {
    private HashMap<Long, List<Long>> data;

    /**
     * Stores the caller's map reference as given, so later changes the caller makes to that map
     * show up here.
     */
    public NoticeEvent(HashMap<Long, List<Long>> data) {
        this.data = data;
    }

    public HashMap<Long, List<Long>> getData() {
        return data;
    }

    public void setData(HashMap<Long, List<Long>> data) {
        this.data = data;
    }
}
