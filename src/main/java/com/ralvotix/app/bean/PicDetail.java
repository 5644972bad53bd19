/*
 * Serializable holder for a single pic string.
 */
package com.ralvotix.app.bean;

import java.io.Serializable;

public class PicDetail implements Serializable {
	private String pic;

	public String getPic() {
		return pic;
	}
}
