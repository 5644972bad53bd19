/*
 * Reply of integral, carrying a single invite string.
 */
package com.ralvotix.app.bean;

public class Integral extends BaseObject {
	private String invite;

	public String getInvite() {
		return invite;
	}
}
