/*
 * Reply carrying a token string; getToken, exchangeGoods, openTaskSubmit and uploadTaskImg all use
 * it.
 */
package com.ralvotix.app.bean;

public class UserToken extends BaseObject {
	private String token;

	public String getToken() {
		return token;
	}
}
