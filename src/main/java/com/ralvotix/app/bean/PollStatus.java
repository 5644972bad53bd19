/*
 * Read by Gson from poll's JSON reply. Each number sits beside its text, request with requestNote
 * and notice with noticeContent, and noticeDateline is an int, the same type HttpRequest.poll
 * sends.
 */
package com.ralvotix.app.bean;

/**
 * The poll's reply: pending friend requests, and the notices after the dateline asked about.
 */
public class PollStatus extends BaseObject {
	private int request;
	private String requestNote;
	private int notice;
	private String noticeContent;
	private int noticeDateline;

	public int getRequest() {
		return request;
	}

	public String getRequestNote() {
		return requestNote;
	}

	public int getNotice() {
		return notice;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public int getNoticeDateline() {
		return noticeDateline;
	}
}
