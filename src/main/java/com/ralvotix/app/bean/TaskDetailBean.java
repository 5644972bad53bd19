package com.ralvotix.app.bean;

import java.io.Serializable;

public class TaskDetailBean implements Serializable {
	private String gid;
	private String title;
	private String note;
	private String icon;
	private String image;
	private String myImage;
	private int status;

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
}
