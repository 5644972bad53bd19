/*
 * Reply of getWelfareListData: a tip string and the list of welfare entries.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class WelfareData extends BaseObject {
	private String tip;
	private List<WelfareDataDetail> dataDetails;

	public String getTip() {
		return tip;
	}

	public List<WelfareDataDetail> getDataDetails() {
		return dataDetails;
	}
}
