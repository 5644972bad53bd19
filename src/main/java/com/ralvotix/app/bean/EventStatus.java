/*
 * Reply of getEvent, wrapping the single event asked for by eid.
 */
package com.ralvotix.app.bean;

public class EventStatus extends BaseObject {
	private Event event;

	public Event getEvent() {
		return event;
	}
}
