/*
 * One welfare entry from getWelfareListData, read by Gson. moneytypeid and moneytypecategory are
 * strings like the two arguments of signWelfare; taskcount is kept as a string too, and
 * taskcategory is an int while getTaskList takes its category as a string.
 */
package com.ralvotix.app.bean;

public class WelfareDataDetail {
	private String moneytypeid;
	private String moneytypecategory;
	private String moneytypename;
	private String moneytypedes;
	private String moneytypeiconurl;
	private String moneytypestatustip;
	private String taskcount;
	private int taskcategory;

	public String getMoneytypeid() {
		return moneytypeid;
	}

	public String getMoneytypecategory() {
		return moneytypecategory;
	}

	public String getMoneytypename() {
		return moneytypename;
	}

	public String getMoneytypedes() {
		return moneytypedes;
	}

	public String getMoneytypeiconurl() {
		return moneytypeiconurl;
	}

	public String getMoneytypestatustip() {
		return moneytypestatustip;
	}

	public String getTaskcount() {
		return taskcount;
	}

	public int getTaskcategory() {
		return taskcategory;
	}
}
