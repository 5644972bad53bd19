/*
 * Fills the inherited id and name lists from the given gender codes, naming each code through
 * NAMES.
 */
package com.ralvotix.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows of the filter popup for the gender: 0 全部, 1 男, 2 女.
 */
public class FilterGenderAdapter extends FilterGameAdapter {
	private static final String[] NAMES = { "全部", "男", "女" };

	public FilterGenderAdapter(Context context, List<Integer> genders) {
		super(context);
		for (int gender : genders) {
			mIds.add(gender);
			// The code indexes NAMES, so a gender outside 0 to 2 throws
			// ArrayIndexOutOfBoundsException.
			mNames.add(NAMES[gender]);
		}
	}
}
