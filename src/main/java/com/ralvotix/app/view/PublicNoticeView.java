/*
 * Shows its items one at a time by running a Runnable that posts itself again on the view's
 * message queue every three seconds.
 */
package com.ralvotix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvotix.app.bean.WelfareNewsDetail;

import java.util.LinkedList;

/**
 * A notice line that shows its items in turn, three seconds each.
 */
public class PublicNoticeView extends TextView {
	private LinkedList<WelfareNewsDetail> mItems = new LinkedList<WelfareNewsDetail>();
	private int mIndex;

	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	public void setData(LinkedList<WelfareNewsDetail> items) {
		mItems = items;
		mIndex = 0;
		// Removing pending posts first keeps only one loop running; without it each setData would
		// start another three-second chain.
		removeCallbacks(mNext);
		mNext.run();
	}

	private Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mItems.isEmpty()) {
				setText("");
				return;
			}
			// The modulo wraps the index: with 3 items the indices 0, 1, 2, 3 show items 0, 1, 2,
			// 0.
			setText(mItems.get(mIndex++ % mItems.size()).getContent());
			// A single item is shown once and not reposted.
			if (mItems.size() > 1) {
				postDelayed(this, 3000);
			}
		}
	};
}
