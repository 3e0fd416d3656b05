package com.calnenix.mobile.analytics;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds events keyed by event ID; the sorted map keeps every iteration, index lookup and payload
 * in ascending ID order.
 */
class WTCoreEventBatch {

	private final SortedMap<Long, WTCoreKeyValuePairs> _events;

	protected WTCoreEventBatch() {
		_events = new TreeMap<Long, WTCoreKeyValuePairs>();
	}

	/**
	 * Adds the event to the batch
	 * 
	 * @param eventId
	 *            The event's ID
	 * @param event
	 *            The event
	 */
	protected void addEvent(long eventId, WTCoreKeyValuePairs event) {
		// An event added with an ID already present replaces the earlier event.
		_events.put(eventId, event);
	}

	protected int size() {
		return _events.size();
	}
	
	/**
	 * Adds additional data to each event in the batch
	 * 
	 * @param additionalData
	 *            The additional data
	 */
	protected void addAdditionalData(Map<String, String> additionalData) {
		// Each event's own values for keys in additionalData are overwritten by the additional
		// data.
		for (Entry<Long, WTCoreKeyValuePairs> eventEntry : _events.entrySet()) {
			eventEntry.getValue().putAll(additionalData);
		}
	}

	/**
	 * Gets a specific event
	 * 
	 * @param index
	 *            The index of the event to get (base 0)
	 * @return The event at the specified index
	 */
	protected WTCoreKeyValuePairs get(int index) {
		// Index order is ascending event ID; each call copies all values, so a lookup costs time
		// proportional to the batch size.
		List<WTCoreKeyValuePairs> eventsAsList = new LinkedList<WTCoreKeyValuePairs>(_events.values());
		return eventsAsList.get(index);
	}

	/**
	 * Gets all Event IDs present in the batch
	 * 
	 * @return the Current Event IDs
	 */
	protected SortedSet<Long> getEventIds() {
		return new TreeSet<Long>(_events.keySet());
	}

	/**
	 * Creates a new WTCoreEventBatch object containing numEvents
	 * 
	 * @param numEvents
	 *            The number of events to move from this WTCoreEventBatch to the WTCoreEventBatch that is returned
	 * @return The WTCoreEventBatch that was created
	 */
	protected WTCoreEventBatch extractBatch(int numEvents) {
		// A non-positive request or an empty batch yields an empty batch and leaves this one
		// unchanged.
		int numEventsToExtract = Math.min(numEvents, _events.size());
		WTCoreEventBatch extractedBatch = new WTCoreEventBatch();

		if (numEventsToExtract > 0) {
			SortedSet<Long> allEventIds = getEventIds();
			long minimum = allEventIds.first();
			// The cut is by ID value, not by count: it takes the IDs below first ID + numEvents.
			// For example, with IDs 5, 6 and 9 and numEvents 3, the bound is 8, so only 5 and 6
			// move.
			SortedSet<Long> eventsToExtract = allEventIds.headSet(minimum + numEvents);
			for (Long eventToExtract : eventsToExtract) {
				extractedBatch.addEvent(eventToExtract, _events.get(eventToExtract));
				_events.remove(eventToExtract);
			}
		}

		return extractedBatch;
	}

	protected byte[] getPayloadV1() {
		// More than one event throws; an empty batch gives an empty array.
		if (_events.size() > 1) {
			throw new RuntimeException("Only a single event can be represented in the DC API v1 payload");
		} else if (_events.size() == 0) {
			return new byte[0];
		} else {
			WTCoreKeyValuePairs event = _events.get(_events.firstKey());
			return (event != null ? event.asQueryString().getBytes(Charset.forName("UTF-8")) : null);
		}
	}

	protected byte[] getPayloadV2() {
		WTCoreKeyValuePairs staticParams = getStaticParams();
		List<WTCoreKeyValuePairs> events = getTrimmedEvents(staticParams);
		
		JSONObject payload = new JSONObject();
		try {
			JSONObject jsonStaticParams = new JSONObject();
			for (Entry<String, Object> staticEntry : staticParams.entrySet()) {
				jsonStaticParams.put(staticEntry.getKey(), staticEntry.getValue());
			}
			payload.put("static", jsonStaticParams);
			
			JSONArray jsonEvents = new JSONArray();
			for (Map<String, Object> event : events) {
				JSONObject jsonEvent = kvpToJson(event);
				jsonEvents.put(jsonEvent);
			}
			payload.put("events", jsonEvents);
		} catch (Exception e) {
			// On a conversion failure the payload built so far is still serialized and returned.
			WTCoreLog.e("getPayloadV2:Unable to convert events to JSON", e);
		}

		return payload.toString().getBytes(Charset.forName("UTF-8"));
	}
	
	private static JSONObject kvpToJson(Map<String, Object> kvps) {
		JSONObject jsonObject = new JSONObject();
		try {
			for (Entry<String, Object> entry : kvps.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			WTCoreLog.e("kvpToJson: Unable to convert events to JSON", e);
		}
		return jsonObject;
	}

	/**
	 * A key is static only when every event has it and all of its values match by their string
	 * form. For example, with events {a=1, b=2} and {a=1, b=3}, only a=1 is static. An empty batch
	 * gives no static keys.
	 */
	protected WTCoreKeyValuePairs getStaticParams() {
		final Map<String, Set<String>> staticParams = new HashMap<String, Set<String>>();
		final Map<String, Integer> numKvpOccurrences = new HashMap<String, Integer>();
		final WTCoreKeyValuePairs staticParamKvps = new WTCoreKeyValuePairs();

		// Find distinct values for all keys
		for (Entry<Long, WTCoreKeyValuePairs> event : _events.entrySet()) {
			for (final Entry<String, Object> kvp : event.getValue().entrySet()) {
				final String key = kvp.getKey();
				final String value = kvp.getValue().toString();
				if (staticParams.containsKey(key)) {
					staticParams.get(key).add(value);
					numKvpOccurrences.put(key, numKvpOccurrences.get(key) + 1);
				} else {
					staticParams.put(key, new HashSet<String>() {
						{
							add(value);
						}
					});
					numKvpOccurrences.put(key, 1);
				}
			}
		}

		// Loop through and find keys with a single value and capture that value
		for (final Entry<String, Set<String>> entry : staticParams.entrySet()) {
			Set<String> values = staticParams.get(entry.getKey());
			String key = entry.getKey();
			// An occurrence count equal to the event count means the key appears in every event,
			// because a key occurs at most once per event.
			if (values.size() == 1 && numKvpOccurrences.get(key) == _events.size()) {
				// This means we have a single value for a static parameter
				staticParamKvps.put(entry.getKey(), (String) values.toArray()[0]);
			}
		}

		return staticParamKvps;
	}

	protected List<WTCoreKeyValuePairs> getTrimmedEvents(WTCoreKeyValuePairs staticParams) {
		List<WTCoreKeyValuePairs> newEvents = new ArrayList<WTCoreKeyValuePairs>();

		for (Entry<Long, WTCoreKeyValuePairs> event : _events.entrySet()) {
			// Keys are removed from a clone so the stored events keep their full data for later
			// payloads.
			WTCoreKeyValuePairs newEvent = (WTCoreKeyValuePairs) event.getValue().clone();
			
			for (Entry<String, Object> staticParam : staticParams.entrySet()) {
				newEvent.remove(staticParam.getKey());
			}
			
			newEvents.add(newEvent);
		}

		return newEvents;
	}
	
	/**
	 * Each event becomes its own JSON object with no static-parameter split. If a conversion
	 * fails, the list holds only the events converted before the failure.
	 */
	protected List<JSONObject> getPayloadV3() {
		List<JSONObject> jsonEvents = new ArrayList<JSONObject>();
		
		try {
			for (Entry<Long, WTCoreKeyValuePairs> event : _events.entrySet()) {
				JSONObject jsonEvent = new JSONObject();
				for (Entry<String, Object> entry : event.getValue().entrySet()) {
					jsonEvent.put(entry.getKey(), entry.getValue());
				}
				jsonEvents.add(jsonEvent);
			}
		} catch (JSONException e) {
			WTCoreLog.e("getPayloadV3: Unable to convert events to JSON", e);
		}
		
		return jsonEvents;
	}

}
