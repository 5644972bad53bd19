/*
 * A serializable holder for an action's id, name and picture, set only through the constructor
 * since there are no setters. The no-arg constructor leaves the id at 0 and both strings null.
 */
package com.ralvotix.app.bean;

import java.io.Serializable;

public class ActionType implements Serializable {
	private int aid;
	private String aName;
	private String aPic;

	public ActionType() {
	}

	public ActionType(int aid, String aName, String aPic) {
		this.aid = aid;
		this.aName = aName;
		this.aPic = aPic;
	}

	public int getAid() {
		return aid;
	}

	public String getaName() {
		return aName;
	}

	public String getaPic() {
		return aPic;
	}
}
