/*
 * Read-only bean for one event, filled by Gson inside getEvent and eventList replies and in a
 * User's events: poster fields, title and content, category name, picture, credit, friend flag and
 * contact fields.
 */
package com.ralvotix.app.bean;

public class Event {
	private int eid;
	private int sex;
	private int uId;
	private String title;
	private String content;
	private String name;
	private String userName;
	private String avatar;
	private String datalineStr;
	/**
	 * dateline is the raw long and datalineStr a separate string; nothing here derives one from
	 * the other.
	 */
	private long dateline;
	private String className;
	private String pic;
	private int credit;
	private int isFriend;
	private String qq;
	private String wx;

	public int getEid() {
		return eid;
	}

	public int getSex() {
		return sex;
	}

	public int getuId() {
		return uId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDatalineStr() {
		return datalineStr;
	}

	public long getDateline() {
		return dateline;
	}

	public String getClassName() {
		return className;
	}

	public String getPic() {
		return pic;
	}

	public int getCredit() {
		return credit;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public String getQq() {
		return qq;
	}

	public String getWx() {
		return wx;
	}
}
