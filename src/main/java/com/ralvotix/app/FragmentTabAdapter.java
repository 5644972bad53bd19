/*
 * Switches which fragment is visible in one container when a RadioGroup button is checked. The
 * constructor shows fragment 0 at once, then listens to the group. onCheckedChanged turns the
 * checked id into a fragment index, calls show, and then tells the optional extra listener. show
 * adds each fragment lazily on first use and afterwards only hides and shows it, so the fragments
 * keep their views and state across tab switches.
 */
package com.ralvotix.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Bottom tabs: the RadioButtons of the group, in order, show the fragments of the list in the
 * container (a child that is no RadioButton takes no fragment).
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private FragmentActivity mActivity;
	private List<Fragment> mFragments;
	private int mContainerId;
	private OnRgsExtraCheckedChangedListener mListener;
	/**
	 * mAdded[i] becomes true once fragment i is added, which keeps show from adding the same
	 * fragment twice.
	 */
	private boolean[] mAdded;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments,
			int containerId, RadioGroup rgs, View toTop) {
		mActivity = activity;
		mFragments = fragments;
		mContainerId = containerId;
		mAdded = new boolean[fragments.size()];
		show(0);
		rgs.setOnCheckedChangeListener(this);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = 0;
		// Example: children [RadioButton A, divider View, RadioButton B]. Checking B walks past A
		// (index becomes 1) and the divider (still 1), so fragment 1 is shown.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getId() == checkedId) {
				show(index);
				if (mListener != null) {
					mListener.OnRgsExtraCheckedChanged(group, checkedId, index);
				}
				return;
			}
			if (child instanceof RadioButton) {
				index++;
			}
		}
	}

	private void show(int index) {
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			// Fragments never selected are neither added nor hidden. Only the chosen one is shown.
			if (i == index && !mAdded[i]) {
				ft.add(mContainerId, fragment);
				mAdded[i] = true;
			}
			if (i == index) {
				ft.show(fragment);
			} else if (mAdded[i]) {
				ft.hide(fragment);
			}
		}
		// Lets a switch made after the activity saved its state go through instead of throwing.
		// That switch may be lost on restore.
		ft.commitAllowingStateLoss();
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
