/*
 * Reply of eventList, holding one page of events read by Gson.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class EventList extends BaseObject {
	private List<Event> events;

	public List<Event> getEvents() {
		return events;
	}
}
