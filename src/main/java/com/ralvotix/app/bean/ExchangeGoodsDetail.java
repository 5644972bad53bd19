package com.ralvotix.app.bean;

public class ExchangeGoodsDetail extends BaseObject {
	private String gid;
	private String icon;
	private String title;
	private float price;
	private String note;

	public String getGid() {
		return gid;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public float getPrice() {
		return price;
	}

	public String getNote() {
		return note;
	}
}
