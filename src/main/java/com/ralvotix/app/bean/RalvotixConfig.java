/*
 * Reply of getConfig: int flags isShowDashenList and sendHeart, the sendhearttips text, a poll
 * interval in minutes, a phone string and treasureurl, each filled by Gson by field name.
 */
package com.ralvotix.app.bean;

public class RalvotixConfig extends BaseObject {
	private int isShowDashenList;
	private int sendHeart;
	private String sendhearttips;
	private int pollMinutes;
	private String phone;
	private String treasureurl;

	public int getIsShowDashenList() {
		return isShowDashenList;
	}

	public int getSendHeart() {
		return sendHeart;
	}

	public String getSendhearttips() {
		return sendhearttips;
	}

	public int getPollMinutes() {
		return pollMinutes;
	}

	public String getPhone() {
		return phone;
	}

	public String getTreasureurl() {
		return treasureurl;
	}
}
