/*
 * Shows a grid of event categories fetched from the server, lets the user pick one, and posts a
 * title and message under the picked category's cid. onCreate wires the views and calls
 * loadEventCat. Its success callback fills mListCat and installs ImageAdapter, whose getView reads
 * mListCat and mCheckedPosition to draw the check mark. The send button runs addDoing, which shows
 * DialogHelper's loading dialog before the request. Every outcome of that request removes the
 * dialog, and success finishes the screen. Home, the back key and a successful post all leave with
 * the same slide-right animation.
 */
package com.ralvotix.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralvotix.app.bean.BaseObject;
import com.ralvotix.app.bean.EventCat;
import com.ralvotix.app.bean.EventCatStatus;
import com.ralvotix.app.net.HttpRequest;
import com.ralvotix.app.net.ResponseXListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists event categories as an image grid with one selected cell. The selection is
 * tracked by grid position, and the list is filled only by loadEventCat.
 */
public class AddDoingActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate. Anonymous listeners and addDoing use it where a Context is needed,
	 * since their own this is not the activity.
	 */
	private Context mContext;

	private Button mBtnAdd;
 
	private EditText mEditTitle;
	private EditText mEditMessage;

	private GridView mGridView;

	/**
	 * Backing list for ImageAdapter. getCount, getView and addDoing all index it with the same
	 * grid positions, so its order is the grid's order. It starts empty, which is why addDoing
	 * checks its size.
	 */
	List<EventCat> mListCat = new ArrayList<EventCat>(0);
	/**
	 * A position in mListCat. It starts at 0, so the first cell shows as selected as soon as the
	 * grid is drawn.
	 */
	private int mCheckedPosition = 0;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.add_doing);
		mContext = this; 
		mBtnAdd = (Button) findViewById(R.id.btn_send);
		mBtnAdd.setOnClickListener(this);
		mEditTitle = (EditText) findViewById(R.id.et_title);
		mEditMessage = (EditText) findViewById(R.id.et_content);
		mGridView = (GridView) findViewById(R.id.gv_cat);
		// Called last, after mGridView is found, because the success callback sets the adapter and
		// the click listener on that view.
		loadEventCat();
	}

	private void loadEventCat() {
		// The adapter and the item click listener are attached only on success. Until the response
		// arrives the grid has no adapter, and taps on it do nothing.
		HttpRequest.eventCatList(new ResponseXListener<EventCatStatus>() {
			@Override
			public void onSuccess(EventCatStatus data) {
				// Appends to whatever mListCat already holds, then binds a new adapter over the
				// whole list.
				mListCat.addAll(data.getDoings());
				mGridView.setAdapter(new ImageAdapter());
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Only the index is stored. Redrawing every cell is what moves the check
						// mark off the previous selection.
						mCheckedPosition = position;

						ImageAdapter imageAdapter = (ImageAdapter) mGridView
								.getAdapter();
						imageAdapter.notifyDataSetChanged();

					}
				});
			}

			@Override
			public void onError(EventCatStatus data) {
				// Both failure paths only show the server's errmsg. The grid stays empty, so
				// addDoing returns without posting.
				ToastHelper.showShortError(data.errmsg);
			}

			@Override
			public void onFail(EventCatStatus data) {
				ToastHelper.showShortError(data.errmsg);
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items of its own, so the action bar carries only the up
		// button enabled in onCreate.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true so the home case reports the event as handled. Every other item is left
		// to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Called after finish() so that the exit uses the same slide-right animation as the
			// back key.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			addDoing();
			break;
		default:
			break;
		}
	}

	private void addDoing() {

		// Both fields are trimmed and sent as they are.
		String title = mEditTitle.getText().toString().trim();
		String content = mEditMessage.getText().toString().trim();

		// With no categories, get(mCheckedPosition) would throw IndexOutOfBoundsException even for
		// position 0.
		if (mListCat.size() == 0) {
			return;
		}

		// Example: with three categories and the second cell tapped, mCheckedPosition is 1 and the
		// post goes under mListCat.get(1).getCid().
		EventCat editCat = mListCat.get(mCheckedPosition);
		// Not cancelable, so the dialog stays up until one of the listener callbacks below removes
		// it.
		DialogHelper.loadingDialog(mContext, "正在发布，请稍后", false, null);
		HttpRequest.addDoing(editCat.getCid(), title, content, createAddDoingResponseListener());

	}

	private void toRegister() {
		Intent intent = new Intent(mContext, RegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private ResponseXListener<BaseObject> createAddDoingResponseListener() {
		return new ResponseXListener<BaseObject>() {
			@Override
			public void onSuccess(BaseObject data) {
				// Each callback removes the dialog first, since DialogHelper holds the one dialog
				// in a static field.
				DialogHelper.removeLoadingDialog();

				ToastHelper.showShortCompleted("发布成功");
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

			@Override
			public void onError(BaseObject data) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortError(data.errmsg);
			}

			@Override
			public void onFail(BaseObject data) {
				DialogHelper.removeLoadingDialog();

				ToastHelper.showShortError(data.errmsg);
			}
		};
	}

	/**
	 * Caches the three child views of an item_grid_image cell, so a recycled cell skips
	 * findViewById on every bind.
	 */
	static class ViewHolder {
		ImageView imageView;
		ImageView imageCheckView;
		ProgressBar progressBar;
	}

	/**
	 * Draws one cell per entry of mListCat. A new instance is set on each successful load, and
	 * item clicks reach it again through mGridView.getAdapter() to redraw.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(AddDoingActivity.this);
		}

		@Override
		public int getCount() {
			return mListCat.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are read straight from mListCat by position, so nothing here depends on
			// getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The grid position doubles as the id, matching how mCheckedPosition stores the
			// selection.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// A holder is created only when a cell is inflated. Recycled cells carry theirs in the
			// view tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_grid_image, parent,
						false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.imageCheckView = (ImageView) view
						.findViewById(R.id.image_check);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Set on every bind in both branches, because a recycled cell keeps the check image
			// from the position it last showed.
			if (mCheckedPosition == position) {
				holder.imageCheckView
						.setImageResource(R.drawable.ic_feed_image_selected);
			} else {
				holder.imageCheckView
						.setImageResource(R.drawable.ic_feed_image_unselect);
			}

			// Loads the category picture for this position into the cell. The loading listener
			// resets the bar to 0 and shows it at start, and hides it again on failure or
			// completion.
			ImageLoader.getInstance().displayImage(
					mListCat.get(position).getcPic(), holder.imageView,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBar.setProgress(0);
							holder.progressBar
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder.progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Example: current 512 of total 2048 gives round(25.0f) = 25. A total
							// of 0 makes the float division yield NaN or Infinity, which round to
							// 0 or Integer.MAX_VALUE.
							holder.progressBar.setProgress(Math
									.round(100.0f * current / total));
						}
					});
			return view;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so the activity finishes once, with the same slide-out as
		// the home button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		// Every other key, and the back key's ACTION_UP, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
