/*
 * Reply of getVersion: the newest version code and its download url, which AppIfUpdate reads.
 */
package com.ralvotix.app.bean;

public class AppVersion extends BaseObject {
	private int versionCode;
	private String url;

	public int getVersionCode() {
		return versionCode;
	}

	public String getUrl() {
		return url;
	}
}
