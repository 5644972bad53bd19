/*
 * Reply of eventCatList; the categories arrive in the JSON field doings.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class EventCatStatus extends BaseObject {
	private List<EventCat> doings;

	public List<EventCat> getDoings() {
		return doings;
	}
}
