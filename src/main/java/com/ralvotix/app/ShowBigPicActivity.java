/*
 * Pages through the pictures of a serialized AlbumDetail passed as "data". An inline PagerAdapter
 * makes one ImageView per page on demand. The page listener and the starting index both go through
 * showTitle, so the title follows the page shown. The pager count and the title both read mAlbum's
 * picList, which must be present.
 */
package com.ralvotix.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvotix.app.bean.AlbumDetail;

/**
 * The pictures of album "data", one a page, opened at picture "ID"; the title shows "n/total".
 */
public class ShowBigPicActivity extends Activity {
	private AlbumDetail mAlbum;
	private TextView mTitle;
	/**
	 * Shared by every page; caching means swiping back to a page does not fetch its image again.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_loading).showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_pic);
		// Must be set before the adapter is attached, because getCount reads it.
		mAlbum = (AlbumDetail) getIntent().getSerializableExtra("data");
		mTitle = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.vp_big_pic);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mAlbum.getPicList().size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own ImageView, so a page matches its view by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page gets a fresh ImageView, and destroyItem removes it from the container
				// when the pager lets it go.
				ImageView imageView = new ImageView(ShowBigPicActivity.this);
				ImageLoader.getInstance().displayImage(mAlbum.getPicList().get(position).getPic(), imageView, mOptions);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// Defaults to the first picture when "ID" is missing.
		int id = getIntent().getIntExtra("ID", 0);
		
		pager.setCurrentItem(id);
		// The title is set here as well as in the listener, so it shows before any swipe.
		showTitle(id);
	}

	private void showTitle(int position) {
		// Positions start at 0 and the title at 1, e.g. position 2 of 5 pictures shows "3/5".
		mTitle.setText((position + 1) + "/" + mAlbum.getPicList().size());
	}
}
