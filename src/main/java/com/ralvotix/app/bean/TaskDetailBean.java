/*
 * Gson fills it from getTaskDetail, and every element of TaskList's tasks has the same type.
 * Besides kind, taskType and status it carries display fields (title, note, icon, image, myImage),
 * a target url, a time string and a float money amount. It has no setters, so values only come
 * from deserialization.
 */
package com.ralvotix.app.bean;

/**
 * A task; also the reply of HttpRequest.getTaskDetail. kind is "web" (taskType 1 browse, 2 share,
 * 3 url) or "picture"; status is the user's: 0 not done, 1 done (a picture: under review), 2 a
 * picture refused.
 */
public class TaskDetailBean extends BaseObject {
	private String gid;
	private String title;
	private String note;
	private String icon;
	private String image;
	private String myImage;
	private int status;
	private String kind;
	private int taskType;
	private String url;
	private String time;
	private float money;

	public String getGid() {
		return gid;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getIcon() {
		return icon;
	}

	public String getImage() {
		return image;
	}

	public String getMyImage() {
		return myImage;
	}

	public int getStatus() {
		return status;
	}

	public String getKind() {
		return kind;
	}

	public int getTaskType() {
		return taskType;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}

	public float getMoney() {
		return money;
	}
}
