/*
 * Reply of welfareExchangeList; the goods arrive in the JSON field doings.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class ExchangeGoodsList extends BaseObject {
	private List<ExchangeGoods> doings;

	public List<ExchangeGoods> getDoings() {
		return doings;
	}
}
