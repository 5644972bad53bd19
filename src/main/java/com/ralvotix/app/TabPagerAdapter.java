package com.ralvotix.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;
	private int mCount;

	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
		mCount = fragments.size();
	}

	/**
	 * MainActivity fills the list after handing it over: the pager is told before it next reads
	 * the count.
	 */
	@Override
	public void startUpdate(ViewGroup container) {
		if (mCount != mFragments.size()) {
			mCount = mFragments.size();
			notifyDataSetChanged();
		}
		super.startUpdate(container);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
