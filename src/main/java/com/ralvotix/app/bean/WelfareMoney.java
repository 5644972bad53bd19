/*
 * Reply of getWelfareMoneyData: total, real and verifying money amounts, each a float.
 */
package com.ralvotix.app.bean;

public class WelfareMoney extends BaseObject {
	private float totalmoney;
	private float realmoney;
	private float verifyingmoney;

	public float getTotalmoney() {
		return totalmoney;
	}

	public float getRealmoney() {
		return realmoney;
	}

	public float getVerifyingmoney() {
		return verifyingmoney;
	}
}
