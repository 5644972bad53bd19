/*
 * Inflates fragment_my and fills the name, avatar and notice from Preferences through
 * updateNotice. Outside code can call updateNotice again to refresh them.
 */
package com.ralvotix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvotix.app.view.CircleImageView;

/**
 * The my tab: the user's own name and photo, and the latest notice.
 */
public class MyFragment extends Fragment {
	private CircleImageView mAvatarImageView;
	private TextView mTxtName, mTxtNotice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		mAvatarImageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
		mTxtName = (TextView) view.findViewById(R.id.tv_name);
		mTxtNotice = (TextView) view.findViewById(R.id.tv_notice);
		updateNotice();
		return view;
	}

	public void updateNotice() {
		// mTxtNotice guards all three views, which are set together in onCreateView. It is null
		// only before that has run.
		if (mTxtNotice != null) {
			Preferences pref = Preferences.getInstance();
			// The nickname is shown unless it is null or empty, in which case the user name is
			// shown.
			mTxtName.setText(TextUtils.isEmpty(pref.getUserNickName()) ? pref.getUserName() : pref.getUserNickName());
			ImageLoader.getInstance().displayImage(pref.getUserPhoto(), mAvatarImageView);
			mTxtNotice.setText(pref.getNoticeContent());
		}
	}
}
