/*
 * Banner data: a type constant, an action string, a title and a thumbnail. DBManager stores
 * banners as table rows and rebuilds each one by passing parse a JSON object with these four keys.
 */
package com.ralvotix.app.bean;

import com.google.gson.Gson;

public class HomeBannerDetailData {
	public static final int TYPE_ACTIVITY = 1;
	public static final int TYPE_WEB = 2;
	public static final int TYPE_GROUP = 3;

	private int type;
	private String action;
	private String title;
	private String thumb;

	/**
	 * The stored intent action is this bean as JSON: {"type":1,"action":"MainActivity","title":"...","thumb":"..."}.
	 */
	public void parse(String json) {
		// Gson builds a temporary instance whose fields are copied into this one; keys missing
		// from json leave 0 or null.
		HomeBannerDetailData data = new Gson().fromJson(json, HomeBannerDetailData.class);
		type = data.type;
		action = data.action;
		title = data.title;
		thumb = data.thumb;
	}

	public int getType() {
		return type;
	}

	public String getAction() {
		return action;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}
}
