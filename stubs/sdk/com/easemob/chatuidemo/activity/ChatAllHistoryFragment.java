// Stand-in for the Easemob demo UI's conversation list: a connection banner, the new-friend and
// notice rows (from Preferences) and the conversations, all built in code.
package com.easemob.chatuidemo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralvotix.app.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ChatAllHistoryFragment extends Fragment {
	public View errorItem;
	public TextView errorText;
	private TextView mNewFriendText;
	private TextView mNoticeText;
	private List<EMConversation> mConversations = new ArrayList<EMConversation>();

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView != null ? (TextView) convertView : row(parent);
			EMConversation conversation = mConversations.get(position);
			EMMessage last = conversation.getLastMessage();
			String text = last != null && last.getBody() instanceof TextMessageBody
					? ((TextMessageBody) last.getBody()).getMessage() : "";
			int unread = conversation.getUnreadMsgCount();
			view.setText(conversation.getUserName() + (unread > 0 ? "（" + unread + "）" : "")
					+ "\n" + text);
			return view;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout banner = new LinearLayout(getActivity());
		banner.setBackgroundColor(Color.rgb(255, 224, 224));
		errorText = row(banner);
		banner.addView(errorText);
		banner.setVisibility(View.GONE);
		errorItem = banner;
		mNewFriendText = row(root);
		mNoticeText = row(root);
		ListView listView = new ListView(getActivity());
		listView.setAdapter(mAdapter);
		root.addView(errorItem);
		root.addView(mNewFriendText);
		root.addView(mNoticeText);
		root.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		updateNewFriend();
		updateNotice();
		refresh();
		return root;
	}

	private TextView row(ViewGroup parent) {
		TextView view = new TextView(parent.getContext());
		int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			refresh();
		}
	}

	public void refresh() {
		mConversations.clear();
		// The list is left unsorted, in the Hashtable's order. The demo lists conversations with
		// the newest message first.
		mConversations.addAll(EMChatManager.getInstance().getAllConversations());
		mAdapter.notifyDataSetChanged();
	}

	public void updateNewFriend() {
		if (mNewFriendText != null) {
			Preferences pref = Preferences.getInstance();
			mNewFriendText.setText(rowText("新朋友", pref.getRequestFriend(), pref.getFriendRequestNote()));
		}
	}

	public void updateNotice() {
		if (mNoticeText != null) {
			Preferences pref = Preferences.getInstance();
			mNoticeText.setText(rowText("通知", pref.getNotice(), pref.getNoticeContent()));
		}
	}

	private String rowText(String title, int count, String note) {
		return title + (count > 0 ? "（" + count + "）" : "") + "\n" + note;
	}
}
