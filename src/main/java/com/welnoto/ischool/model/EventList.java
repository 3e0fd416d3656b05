/*
 * One page of events read from the JSON key "list", next to the server's total record count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class EventList implements IJsonModel {

	public int totalRecordCount;

	@JsonAlias(value = { "list" })
	@JsonList(itemType = EventModel.class)
	public List<EventModel> events;

	/**
	 * Each event's text comes from EventModel.toString through the list.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("EventList{");
		sb.append("totalRecordCount=").append(totalRecordCount);
		sb.append(", events=").append(events);
		sb.append('}');
		return sb.toString();
	}
}
