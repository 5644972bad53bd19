/*
 * Shows a server event list filtered by gender and game, in a ListView built in code. Every load
 * goes through refreshFilterListData, which remembers the filter and replaces mEvents when the
 * response arrives. loadData and the refresh methods re-request page 0 with the remembered filter.
 * resetFilterCondition only clears the remembered filter, and the list changes at the next load.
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

import com.ralvotix.app.bean.Event;
import com.ralvotix.app.bean.EventList;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the events from the server, filtered by the author's gender and the game (0 means
 * any); a row opens the event.
 */
public class HomePageFragment extends Fragment {
	/**
	 * Null until onCreateView runs. listViewToTop throws NullPointerException if it is called
	 * before then.
	 */
	private ListView mListView;
	private List<Event> mEvents = new ArrayList<Event>();
	private EventAdapter mAdapter = new EventAdapter();
	private int mGender = 0;
	private int mGame = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), EventInfoActivity.class);
				// There is no header here, so position indexes mEvents directly.
				intent.putExtra("eid", mEvents.get(position).getEid());
				intent.putExtra("sex", mEvents.get(position).getSex());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		loadData();
		return mListView;
	}

	public void loadData() {
		// Always page 0. The page argument of refreshFilterListData is not remembered.
		refreshFilterListData(0, mGender, mGame);
	}

	public void refreshFilterListData(int page, int gender, int game) {
		// The filter is stored before the request, so it changes even if the request fails.
		mGender = gender;
		mGame = game;
		HttpRequest.eventList(page, gender, game, new ResponseXListener<EventList>() {
			@Override
			public void onSuccess(EventList data) {
				// Replaces rather than appends, so asking for page 1 shows only that page's
				// events.
				mEvents.clear();
				mEvents.addAll(data.getEvents());
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(EventList data) {
				ToastHelper.showShortError(data.errmsg);
			}

			@Override
			public void onFail(EventList data) {
				ToastHelper.showShortError(data.errmsg);
			}
		});
	}

	public void resetFilterCondition() {
		mGender = 0;
		mGame = 0;
	}

	public void getActivityListRefresh() {
		loadData();
	}

	public void listViewToTop() {
		mListView.setSelection(0);
	}

	public void resetSendHeartStatu() {
		// Only reloads page 0 with the current filter.
		loadData();
	}

	private class EventAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mEvents.size();
		}

		@Override
		public Object getItem(int position) {
			return mEvents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
			}
			Event e = mEvents.get(position);
			((TextView) view.findViewById(R.id.tv_title)).setText(e.getTitle());
			((TextView) view.findViewById(R.id.classname)).setText(e.getClassName());
			((TextView) view.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(e.getName()) ? e.getUserName() : e.getName());
			((TextView) view.findViewById(R.id.gift_count)).setText(e.getDatalineStr());
			return view;
		}
	}
}
