/*
 * Keeps parallel id and name lists, filled from EventCat by updateDataView or by a subclass.
 * getView builds a padded TextView per row and marks the row whose id equals mSelected with a
 * check and another color. mSelected holds an id, not a position.
 */
package com.ralvotix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvotix.app.bean.EventCat;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the filter popup: one per game (cid 0 is 全部); the selected row is marked.
 */
public class FilterGameAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The same index in mIds and mNames is one row; both are protected so subclasses can fill
	 * them.
	 */
	protected List<Integer> mIds = new ArrayList<Integer>();
	protected List<String> mNames = new ArrayList<String>();
	/**
	 * -1 matches no row until setSelected is called.
	 */
	private int mSelected = -1;

	public FilterGameAdapter(Context context) {
		mContext = context;
	}

	public void updateDataView(List<EventCat> cats) {
		// Both lists are cleared together so they keep the same length.
		mIds.clear();
		mNames.clear();
		for (EventCat cat : cats) {
			mIds.add(cat.getCid());
			mNames.add(cat.getCid() == 0 ? "全部" : cat.getcName());
		}
		notifyDataSetChanged();
	}

	public void setSelected(int id) {
		mSelected = id;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return mSelected;
	}

	@Override
	public int getCount() {
		return mIds.size();
	}

	@Override
	public Object getItem(int position) {
		return mIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView != null ? (TextView) convertView : new TextView(mContext);
		// Converts 12 density-independent pixels to pixels, e.g. density 2.0 gives 24 px.
		int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		// The stored Integer is unboxed and compared with the int id by value.
		boolean selected = mIds.get(position) == mSelected;
		view.setText(mNames.get(position) + (selected ? "  ✓" : ""));
		view.setTextColor(selected ? 0xFFFF4F8B : 0xFF333333);
		return view;
	}
}
