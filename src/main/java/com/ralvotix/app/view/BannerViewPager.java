/*
 * A ViewPager subclass that adds only the two-argument inflation constructor, so layouts can
 * declare it.
 */
package com.ralvotix.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The welfare tab's banner pager.
 */
public class BannerViewPager extends ViewPager {
	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
