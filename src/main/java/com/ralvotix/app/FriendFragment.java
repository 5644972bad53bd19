/*
 * Builds its ListView in code. A header TextView shows the friend request count and note from
 * Preferences, followed by one row per friend from the server. onCreateView fills the header and
 * starts the friend request. The callback then replaces mFriends and notifies mAdapter. Outside
 * code can call updateRequest to redraw the header, or refresh to refetch the list.
 */
package com.ralvotix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotix.app.bean.FriendList;
import com.ralvotix.app.bean.User;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend tab: a header row with the friend requests, then the friends; a row opens the
 * friend's profile.
 */
public class FriendFragment extends Fragment {
	private TextView mTxtRequest;
	private List<User> mFriends = new ArrayList<User>();
	/**
	 * Created with the fragment rather than its view, so the list and the adapter outlive a
	 * rebuilt view.
	 */
	private FriendAdapter mAdapter = new FriendAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Inflated with the ListView as parent but not attached, so the header gets list layout
		// parameters.
		mTxtRequest = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, listView, false);
		mTxtRequest.setBackgroundColor(0xFFF2F2F2);
		// The header is added as not selectable, so it takes no clicks, but it shifts list
		// positions by one.
		listView.addHeaderView(mTxtRequest, null, false);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for the header, so position 1 gives mFriends.get(0).
				// Indexing mFriends with position directly would be off by one.
				User friend = (User) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
				intent.putExtra("uid", friend.getUid());
				intent.putExtra("sex", friend.getSex());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		updateRequest();
		updateFriendList();
		return listView;
	}

	public void updateRequest() {
		// mTxtRequest is null until onCreateView has run, so calls made before then do nothing.
		if (mTxtRequest != null) {
			Preferences pref = Preferences.getInstance();
			mTxtRequest.setText("好友请求（" + pref.getRequestFriend() + "）  " + pref.getFriendRequestNote());
		}
	}

	public void updateFriendList() {
		HttpRequest.friendList(new ResponseXListener<FriendList>() {
			@Override
			public void onSuccess(FriendList data) {
				// Cleared before adding, so a refresh replaces the list rather than appending to
				// it.
				mFriends.clear();
				mFriends.addAll(data.getFriends());
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(FriendList data) {
				ToastHelper.showShortError(data.errmsg);
			}

			@Override
			public void onFail(FriendList data) {
				ToastHelper.showShortError(data.errmsg);
			}
		});
	}

	public void refresh() {
		updateFriendList();
	}

	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				view = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			User friend = mFriends.get(position);
			// Falls back to the user name when the name is null or empty.
			view.setText(TextUtils.isEmpty(friend.getName()) ? friend.getUserName() : friend.getName());
			return view;
		}
	}
}
