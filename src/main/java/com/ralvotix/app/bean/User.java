/*
 * Reply of getInfo and element of FriendList: a user's id, sex, names, credit and avatar, with
 * their event categories, their events and a long dateline, all set by Gson.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class User extends BaseObject {
	private int uid;
	private int sex;
	private String name;
	private String userName;
	private int credit;
	private String avatar;
	private List<EventCat> eventClasses;
	private List<Event> events;
	private long dateline;

	public int getUid() {
		return uid;
	}

	public int getSex() {
		return sex;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	public int getCredit() {
		return credit;
	}

	public String getAvatar() {
		return avatar;
	}

	public List<EventCat> getEventClasses() {
		return eventClasses;
	}

	public List<Event> getEvents() {
		return events;
	}

	public long getDateline() {
		return dateline;
	}
}
