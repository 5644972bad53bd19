/*
 * Reply of getExchangeGoodsDetail: a good's fields plus its note text.
 */
package com.ralvotix.app.bean;

public class ExchangeGoodsDetail extends ExchangeGoods {
	private String note;

	public String getNote() {
		return note;
	}
}
