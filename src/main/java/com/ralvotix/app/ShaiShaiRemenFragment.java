/*
 * Fetches a topic's or task's albums into a list and keeps itself in a static field so another
 * screen can raise a row's comment count. onCreateView builds the ListView and starts getAlbumList
 * with the topic sid and the optional arguments. The success callback appends to mAlbums and
 * refreshes the adapter. AlbumAdapter reads mAlbums directly, so the list and the adapter share
 * that one list. A row click passes its position as itemId, and changeData later uses that value
 * to index back into mAlbums of the fragment whose view was created last.
 */
package com.ralvotix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvotix.app.bean.AlbumDetail;
import com.ralvotix.app.bean.AlbumList;
import com.ralvotix.app.bean.Comment;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of topic ShaiShaiTopicActivity.sid or, when its arguments hold them, of the welfare
 * album task (albumType, moneyTypeId). A row opens AlBumCommentDetailsActivity, which counts a
 * comment posted there on the row through changeData.
 */
public class ShaiShaiRemenFragment extends Fragment {
	/** The list last shown, for changeData. */
	private static ShaiShaiRemenFragment mShown;
	private Context mContext;
	/**
	 * Filled only by the onSuccess callback. Indexes here are the row positions and the itemId
	 * values handed to the detail screen.
	 */
	private List<AlbumDetail> mAlbums = new ArrayList<AlbumDetail>();
	private AlbumAdapter mAdapter = new AlbumAdapter();
	/**
	 * Built in onCreateView: one stub image while loading, another for an empty url and another on
	 * failure, with caching in memory and on disk.
	 */
	private DisplayImageOptions mOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// Set on every view creation, so changeData always works on the list of the latest created
		// view.
		mShown = this;
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ListView listView = new ListView(mContext);
		listView.setId(android.R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mAlbums directly because the list has no header rows.
				AlbumDetail album = mAlbums.get(position);
				Intent intent = new Intent(mContext, AlBumCommentDetailsActivity.class);
				// An even isTop opens the album with the keyboard hidden. The album's comments
				// are its post's (pid), so pid is the albumId.
				intent.putExtra("isTop", "0");
				intent.putExtra("pid", "" + album.getAlbumId());
				intent.putExtra("uid", "" + album.getUid());
				intent.putExtra("albumId", "" + album.getAlbumId());
				intent.putExtra("shaishaiTopic", album.getTopic());
				intent.putExtra("albumName", album.getAlbumName());
				intent.putExtra("fragmentFlag", "1");
				// The row position goes as a string, e.g. "3" for the fourth row; it is the index
				// changeData expects back.
				intent.putExtra("itemId", "" + position);
				// Only a snapshot of the count; later increments come through changeData.
				intent.putExtra("commentNum", "" + album.getCommentNum());
				intent.putExtra("ALBUM", album);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		Bundle args = getArguments();
		// Without arguments, as from ShaiShaiTopicActivity, albumType and moneyTypeId both go as
		// null; TaskAlbumActivity passes its extras as the arguments. sid is read at the moment
		// the view is made.
		HttpRequest.getAlbumList(ShaiShaiTopicActivity.sid, args == null ? null : args.getString("albumType"),
				args == null ? null : args.getString("moneyTypeId"), new ResponseXListener<AlbumList>() {
			@Override
			public void onSuccess(AlbumList t) {
				mAlbums.addAll(t.getAlbums());
				// Notifying after the append keeps the adapter's count equal to the list's size.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(AlbumList t) {
				ToastHelper.showLongInfo(t.getErrorMsg());
			}

			@Override
			public void onFail(AlbumList t) {
				ToastHelper.showLongInfo(t.getErrorMsg());
			}
		});
		return listView;
	}

	/** Counts a comment posted on row itemId of the list last shown. */
	public static void changeData(int itemId, Comment comment) {
		// Raises the count in place without reloading from the server; itemId must be a valid
		// index in the list last shown.
		AlbumDetail album = mShown.mAlbums.get(itemId);
		album.setCommentNum(album.getCommentNum() + 1);
		mShown.mAdapter.notifyDataSetChanged();
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAlbums.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);
			}
			// The name line wraps a non-null topic in # marks before the album name, e.g. topic
			// "cat" and name "x" give "#cat#x". The count line joins the picture count, the likes
			// and the comment count.
			AlbumDetail album = mAlbums.get(position);
			// Only the first picture is shown as the cover, so picList needs at least one entry.
			ImageLoader.getInstance().displayImage(album.getPicList().get(0).getPic(),
					(ImageView) convertView.findViewById(R.id.iv_album_pic), mOptions);
			((TextView) convertView.findViewById(R.id.tv_album_author)).setText(album.getUserinfo().getName());
			((TextView) convertView.findViewById(R.id.tv_album_name)).setText(
					(album.getTopic() == null ? "" : "#" + album.getTopic() + "#") + album.getAlbumName());
			((TextView) convertView.findViewById(R.id.tv_album_count)).setText(
					album.getPicNum() + "张图  赞 " + album.getAlbumClick() + "  评论 " + album.getCommentNum());
			return convertView;
		}
	}
}
