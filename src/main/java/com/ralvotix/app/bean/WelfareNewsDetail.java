/*
 * One serializable news entry holding a content string.
 */
package com.ralvotix.app.bean;

import java.io.Serializable;

public class WelfareNewsDetail implements Serializable {
	private String content;

	public String getContent() {
		return content;
	}
}
