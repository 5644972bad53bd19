/*
 * Reply of initIM, holding a uid and a pwd string.
 */
package com.ralvotix.app.bean;

public class RegisterStatus extends BaseObject {
	private int uid;
	private String pwd;

	public int getUid() {
		return uid;
	}

	public String getPwd() {
		return pwd;
	}
}
