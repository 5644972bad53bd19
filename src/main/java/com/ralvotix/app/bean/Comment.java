/*
 * Holds one comment from a getComment reply: its id, author fields, message and reply fields. Gson
 * fills it by field name, so renaming a field stops that value from being read; every field except
 * cid can also be changed through a setter.
 */
package com.ralvotix.app.bean;

public class Comment {
	private int cid;
	private String author;
	private int authorid;
	private String avatarfile;
	private String message;
	private String replyname;
	private int replyid;

	public int getCid() {
		return cid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public String getAvatarfile() {
		return avatarfile;
	}

	public void setAvatarfile(String avatarfile) {
		this.avatarfile = avatarfile;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReplyname() {
		return replyname;
	}

	public void setReplyname(String replyname) {
		this.replyname = replyname;
	}

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}
}
