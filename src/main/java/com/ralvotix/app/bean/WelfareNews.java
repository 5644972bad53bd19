/*
 * Reply of getExchangeRecordData: a linked list of news entries read by Gson.
 */
package com.ralvotix.app.bean;

import java.util.LinkedList;

public class WelfareNews extends BaseObject {
	private LinkedList<WelfareNewsDetail> newsDetails;

	public LinkedList<WelfareNewsDetail> getNewsDetails() {
		return newsDetails;
	}
}
