/*
 * An event parsed from JSON with its name, times, participant count and target URI, and
 * serializable as a whole object.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class EventModel implements IJsonModel, Serializable {

	/**
	 * Named values for the state field: 0 is full, 1 is in process, 2 is finished.
	 */
	public static final int STATE_FULL = 0;
	public static final int STATE_IN_PROCESS = 1;
	public static final int STATE_FINISH = 2;

	public long id;
	public String name;
	public String summary;
	public String banner;
	public long startTime;
	public long endTime;
	public int participateCount;
	public boolean showParticipateCount;
	/**
	 * Expected to hold one of the STATE_ constants; nothing here checks that it does.
	 */
	public int state;
	public String targetUri;

	/**
	 * Lists every field and wraps the string values in single quotes.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("EventModel{");
		sb.append("id=").append(id);
		sb.append(", name='").append(name).append('\'');
		sb.append(", summary='").append(summary).append('\'');
		sb.append(", banner='").append(banner).append('\'');
		sb.append(", startTime=").append(startTime);
		sb.append(", endTime=").append(endTime);
		sb.append(", participateCount=").append(participateCount);
		sb.append(", showParticipateCount=").append(showParticipateCount);
		sb.append(", state=").append(state);
		sb.append(", targetUri='").append(targetUri).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
