/*
 * One exchangeable good as Gson reads it: id, icon, title, price, chance and count. It extends
 * BaseObject so the same fields can also serve as a whole reply, through ExchangeGoodsDetail.
 */
package com.ralvotix.app.bean;

public class ExchangeGoods extends BaseObject {
	private String gid;
	private String icon;
	private String title;
	private float price;
	private int chance;
	private int goodCount;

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

	public int getChance() {
		return chance;
	}

	public int getGoodCount() {
		return goodCount;
	}
}
