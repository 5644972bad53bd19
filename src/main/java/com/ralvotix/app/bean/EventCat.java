/*
 * Game category with id, name and picture; DBManager builds these from event_cat rows through the
 * setters, and Gson fills them in EventCatStatus and User.
 */
package com.ralvotix.app.bean;

public class EventCat {
	private int cid;
	private String cName;
	private String cPic;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getcPic() {
		return cPic;
	}

	public void setcPic(String cPic) {
		this.cPic = cPic;
	}
}
